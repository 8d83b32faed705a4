/*
 * Names the Navigate event with To and From keys, neither of which defines an enum of values.
 */
package co.welmevia.analytics.events;

public class Navigate {
    public static String getEventName() {
        return Navigate.class.getSimpleName();
    }
    public static class To{
        public static String getKey(){return To.class.getSimpleName();}

    }
    public static class From{
        public static String getKey(){return From.class.getSimpleName();}

    }
}
