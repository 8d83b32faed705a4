/*
 * Names the Video event. Action takes Load, Play, Pause, Mute, UnMute or Error, while InView and
 * Value are keys with no enum.
 */
package co.welmevia.analytics.events;

public class Video {
    public static String getEventName() {
        return Video.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {Load, Play, Pause, Mute, UnMute, Error}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }

    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
}
