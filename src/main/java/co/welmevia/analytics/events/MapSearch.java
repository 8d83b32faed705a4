/*
 * Names the MapSearch event. Action is Search or Select, and Value is a key with no enum.
 */
package co.welmevia.analytics.events;

public class MapSearch {
    public static String getEventName() {
        return MapSearch.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Search, Select}
    }

    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
}
