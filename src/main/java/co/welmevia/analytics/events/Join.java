/*
 * Names the Join event, with a PhoneNumber key but no enum of values.
 */
package co.welmevia.analytics.events;

public class Join {
    public static String getEventName() {
        return Join.class.getSimpleName();
    }
    public static class PhoneNumber{
        public static String getKey(){return PhoneNumber.class.getSimpleName();}
    }
}
