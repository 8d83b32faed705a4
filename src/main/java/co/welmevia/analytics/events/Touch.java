/*
 * Names the Touch event and six keys: Action, XCoordinates, YCoordinates, PointerCount, EventTime
 * and DownTime. Each getKey returns its class's simple name, and none defines an enum, so Action
 * here has no fixed list of values, unlike Action in most other events.
 */
package co.welmevia.analytics.events;

public class Touch {
    public static String getEventName() {
        return Touch.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
    }
    public static class XCoordinates{
        public static String getKey(){return XCoordinates.class.getSimpleName();}
    }
    public static class YCoordinates{
        public static String getKey(){return YCoordinates.class.getSimpleName();}
    }
    public static class PointerCount{
        public static String getKey(){return PointerCount.class.getSimpleName();}
    }
    public static class EventTime{
        public static String getKey(){return EventTime.class.getSimpleName();}
    }
    public static class DownTime{
        public static String getKey(){return DownTime.class.getSimpleName();}
    }
}
