package app.model.shot;

/**
 * Gson sends these names as values; renaming one breaks existing JSON.
 */
public enum MediaType {
    /** mediaType of photo */
    PHOTO_SHOT,
    /** mediaType of video */
    VIDEO_SHOT
}
