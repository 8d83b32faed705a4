/*
 * Two kinds of shot: a photo or a video.
 */
package app.model2;

public enum ShotType {

    PHOTO_SHOT,
    VIDEO_SHOT

}
