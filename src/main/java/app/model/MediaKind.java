/*
 * Which image or video variant of a share or profile MediaUrls should return.
 */
package app.model;

public enum MediaKind {

    TIMELINE_IMAGE, FULL_IMAGE, THUMBNAIL_IMAGE, FULL_PROFILE, THUMBNAIL_PROFILE, FULL_VIDEO
}
