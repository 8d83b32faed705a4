/*
 * Names the FriendRequest event, with an Action key and its five values, plus an InView key.
 */
package co.welmevia.analytics.events;

public class FriendRequest {
    public static String getEventName() {
        return FriendRequest.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Accept, Reject, SendRequest, RemoveFriendship, CancelRequest}
    }
    public static class InView{
        /**
         * Returns "InView" taken from DeleteShot.InView, so renaming that class changes this key
         * too.
         */
        public static String getKey(){return DeleteShot.InView.class.getSimpleName();}
    }
}
