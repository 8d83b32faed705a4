// Stand-in for bravobit FFmpeg's ExecuteBinaryResponseHandler: callbacks of one ffmpeg run, all on the main looper.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {}
    public void onProgress(String message) {}
    public void onSuccess(String message) {}
    public void onFailure(String message) {}
    public void onFinish() {}
}
