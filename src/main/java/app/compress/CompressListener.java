/*
 * Callback for one compression attempt: success with timing and size, or failure.
 */
package app.compress;

public interface CompressListener {
    void onSuccess(String outputPath, long msTime, CompressPreset compressPreset, ImageSize outputSize);

    void onError(Exception ex);
}
