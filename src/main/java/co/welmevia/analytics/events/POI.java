/*
 * Names the POI event. Action takes Follow or UnFolow, and InView is a key with no value enum.
 */
package co.welmevia.analytics.events;

public class POI {
    public static String getEventName() {
        return POI.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Follow, UnFolow}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }

}
