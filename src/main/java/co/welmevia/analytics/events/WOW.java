/*
 * Names the WOW event. Action is On or Off, and InView is a key with no value enum.
 */
package co.welmevia.analytics.events;

public class WOW {
    public static String getEventName() {
        return WOW.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {On, Off}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }

}
