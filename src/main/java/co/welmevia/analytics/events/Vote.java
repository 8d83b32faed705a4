/*
 * Names the Vote event. Action is Up or Down, SubAction is On or Off, and InView has no value
 * enum.
 */
package co.welmevia.analytics.events;

public class Vote {
    public static String getEventName() {
        return Vote.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Up, Down}
    }
    /**
     * These are the same On and Off values as Comment.SubAction, but in a separate enum type.
     */
    public static class SubAction{
        public static String getKey(){return SubAction.class.getSimpleName();}
        public enum Values {On, Off}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }
}
