/*
 * Callback contract that receives either the number of faces detected or the failure.
 */
package app.face;

public interface FaceCallback {
    void onSuccess(int faces);
    void onError(Exception exception);
}
