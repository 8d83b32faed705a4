/*
 * Names the MediaDetail event. Action is Swipe or Zoom, and Value has no enum.
 */
package co.welmevia.analytics.events;

public class MediaDetail {
    public static String getEventName() {
        return MediaDetail.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Swipe, Zoom}
    }
    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
    /**
     * SubAction carries two enums under one key: Values for Left, Right, Up or Down, and Values1
     * for In or Out.
     */
    public static class SubAction{
        public static String getKey(){return SubAction.class.getSimpleName();}
        public static enum Values1{In,Out};
        public static enum Values{Left,Right,Up,Down};
    }
}
