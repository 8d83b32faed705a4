/*
 * Names the Network event, with Type and Class keys and their value enums.
 */
package co.welmevia.analytics.events;

public class Network {
    public static String getEventName() {
        return Network.class.getSimpleName();
    }
    public static class Type{
        public static String getKey(){return Type.class.getSimpleName();}
        public enum Values {Mobile, Wifi, Ethernet, None}
    }
    /**
     * Inside this nested class, Class.class means the class itself, so the key is "Class".
     */
    public static class Class{
        public static String getKey(){return Class.class.getSimpleName();}
        public enum Values {G_2, G_3, G_4}
    }
}
