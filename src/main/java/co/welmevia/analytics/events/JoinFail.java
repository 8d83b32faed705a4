/*
 * Names the JoinFail event with PhoneNumber and Error keys; neither key defines an enum of values.
 */
package co.welmevia.analytics.events;

public class JoinFail {
    public static String getEventName() {
        return JoinFail.class.getSimpleName();
    }
    public static class PhoneNumber{
        public static String getKey(){return PhoneNumber.class.getSimpleName();}
    }
    public static class Error{
        public static String getKey(){return Error.class.getSimpleName();}
    }
}
