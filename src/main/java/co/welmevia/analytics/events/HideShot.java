/*
 * Names the HideShot event. Action takes On, Off or Cancel, Type records Swipe or Menu, and InView
 * has no value enum.
 */
package co.welmevia.analytics.events;

public class HideShot {
    /**
     * The event name is the class's simple name, "HideShot".
     */
    public static String getEventName() {
        return HideShot.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {On, Off, Cancel}
    }
    public static class Type{
        public static String getKey(){return Type.class.getSimpleName();}
        public enum Values {Swipe, Menu}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }

}
