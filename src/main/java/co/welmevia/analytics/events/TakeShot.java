/*
 * Names the TakeShot event, whose MediaType key takes PHOTO_SHOT or VIDEO_SHOT, as PostShot's
 * does.
 */
package co.welmevia.analytics.events;

public class TakeShot {
    public static String getEventName() {
        return TakeShot.class.getSimpleName();
    }
    public static class MediaType{
        public static String getKey(){return MediaType.class.getSimpleName();}
        public enum Values {PHOTO_SHOT, VIDEO_SHOT}
    }
}
