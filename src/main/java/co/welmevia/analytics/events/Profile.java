/*
 * Names the Profile event. Action lists six profile operations, and State is Success, Failed or
 * Cancel, one more value than the Chat and SignIn states.
 */
package co.welmevia.analytics.events;

public class Profile {
    public static String getEventName() {
        return Profile.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {UploadPhoto, SetPhone, SetValidationCode,UpdateEmail,ChangePassword,SendFeedback}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {Success, Failed,Cancel}
    }
}
