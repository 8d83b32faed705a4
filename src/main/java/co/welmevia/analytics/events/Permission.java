/*
 * Names the Permission event. Action lists five permission kinds, from Camera to Phone, and State
 * is Allowed or Disallowed.
 */
package co.welmevia.analytics.events;

public class Permission {
    public static String getEventName() {
        return Permission.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Camera, Location, Storage, Microphone, Phone}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {Allowed, Disallowed}
    }
}
