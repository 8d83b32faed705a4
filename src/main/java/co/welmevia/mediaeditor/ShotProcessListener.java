package co.welmevia.mediaeditor;

/**
 * Callback for ShotExporter.export. onSuccess gets the output file path, and onError gets a
 * message that may be null when it comes from an exception without one.
 */
public interface ShotProcessListener {

    void onSuccess(String path);
    void onError(String message);

}
