/*
 * Names the PostShot event, whose MediaType key takes PHOTO_SHOT or VIDEO_SHOT, the same values
 * TakeShot uses.
 */
package co.welmevia.analytics.events;

public class PostShot {
    public static String getEventName() {
        return PostShot.class.getSimpleName();
    }
    public static class MediaType{
        public static String getKey(){return MediaType.class.getSimpleName();}
        public enum Values {PHOTO_SHOT, VIDEO_SHOT}
    }
}
