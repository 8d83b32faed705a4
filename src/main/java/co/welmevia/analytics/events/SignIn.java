/*
 * Names the SignIn event with Method, Error and Email keys, which have no enums, and a State key
 * that is Success or Failed.
 */
package co.welmevia.analytics.events;

public class SignIn {
    /**
     * "SignIn" is distinct from the SignInClicked and SignInOpened event names.
     */
    public static String getEventName() {
        return SignIn.class.getSimpleName();
    }
    public static class Method{
        public static String getKey(){return Method.class.getSimpleName();}
    }
    public static class Error{
        public static String getKey(){return Error.class.getSimpleName();}
    }
    public static class Email{
        public static String getKey(){return Email.class.getSimpleName();}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {Success, Failed}
    }
}
