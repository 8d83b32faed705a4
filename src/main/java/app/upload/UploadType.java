/*
 * Kinds of upload: images, videos, profile and checkpoint.
 */
package app.upload;

public enum UploadType {
    IMAGES, VIDEOS, PROFILE, CHECKPOINT;
}
