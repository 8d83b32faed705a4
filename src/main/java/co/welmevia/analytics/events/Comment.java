/*
 * Names the Comment event with Action, State and SubAction keys. Each getKey returns its nested
 * class's simple name, so renaming a class changes its key.
 */
package co.welmevia.analytics.events;

public class Comment {
    public static String getEventName() {
        return Comment.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Send, Edit, Delete,Up}
    }
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {Success, Failed}
    }
    public static class SubAction{
        public static String getKey(){return SubAction.class.getSimpleName();}
        public enum Values {On, Off}
    }
}
