/*
 * Names the DeleteShot event. Action holds Deleted or Canceled, and InView is a key with no value
 * enum.
 */
package co.welmevia.analytics.events;

public class DeleteShot {
    public static String getEventName() {
        return DeleteShot.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Deleted, Canceled}
    }
    /**
     * FriendRequest.InView also takes its key from this class.
     */
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }
}
