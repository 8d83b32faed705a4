/*
 * Names the JoinClick event, with a PhoneNumber key and a State key whose values are VALID or
 * INVALID.
 */
package co.welmevia.analytics.events;

public class JoinClick {
    public static String getEventName() {
        return JoinClick.class.getSimpleName();
    }
    public static class PhoneNumber{
        public static String getKey(){return PhoneNumber.class.getSimpleName();}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {VALID, INVALID}
    }
}
