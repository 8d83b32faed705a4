/*
 * Mutable holder for a file to upload and its details, filled through setters by the caller. The
 * uploader and the metadata builder read it. The uploader uses the path for both the file and its
 * extension, and on success writes the session public id into the caption.
 */
package co.welmevia.service.upload;

import app.compress.CompressPreset;

public class UploadRequest {
    private String name;
    /**
     * Must be a local file path, because it is wrapped with Uri.fromFile and its extension ends
     * the stored object's name.
     */
    private String path;
    private String mimeType;
    private CompressPreset location;
    private long duration;
    /**
     * After a successful bucket upload, GcsUploader overwrites this with the stored object's
     * public id.
     */
    private String caption;
    private int width;
    private int height;

    public UploadRequest() {
    }

    public String getCaption() {
        return caption;
    }

    public CompressPreset getLocation() {
        return location;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLocation(CompressPreset location) {
        this.location = location;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
