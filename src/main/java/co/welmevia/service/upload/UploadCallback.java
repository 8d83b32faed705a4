/*
 * Reports the end of a request-based upload: the request on success, an error text on failure.
 */
package co.welmevia.service.upload;

public interface UploadCallback {

    void onSuccess(UploadRequest requestCallback);

    void onError(String errorMessage);
}
