/*
 * Names the JoinSuccess event, whose only key is PhoneNumber, with no value enum.
 */
package co.welmevia.analytics.events;

public class JoinSuccess {
    public static String getEventName() {
        return JoinSuccess.class.getSimpleName();
    }
    public static class PhoneNumber{
        public static String getKey(){return PhoneNumber.class.getSimpleName();}
    }
}
