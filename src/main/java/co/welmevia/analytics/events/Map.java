/*
 * Names the Map event with State (In, Out), Action (Zoom, Move, CurrentLocation) and a Value key
 * without an enum.
 */
package co.welmevia.analytics.events;

public class Map {
    /**
     * Map.class here is this class, so the event name is "Map".
     */
    public static String getEventName() {
        return Map.class.getSimpleName();
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {In, Out}
    }

    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Zoom, Move,CurrentLocation}
    }
    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
}
