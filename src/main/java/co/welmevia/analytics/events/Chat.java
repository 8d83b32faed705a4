/*
 * Names the Chat event and its Action and State keys. Each string is the simple name of its class,
 * such as "Action".
 */
package co.welmevia.analytics.events;

public class Chat {
    public static String getEventName() {
        return Chat.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Send, Receive}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {Success, Failed}
    }
}
