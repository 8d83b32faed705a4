/*
 * Builds and inspects file paths for captured and edited media. Upload and profile images live
 * under a SnapTrail folder on shared external storage, and checkpoint images go under the app's
 * private files directory. Each create method resolves its folder, creating it if absent, and
 * names the file from a prefix, the current timestamp and an extension. Suffix helpers derive
 * sibling paths for compressed and edited copies; the other helpers delete, measure or test files
 * and log errors instead of throwing.
 */
package app.util;

import android.os.Environment;

import co.welmevia.application.WAApplication;

import app.model2.ShareMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFiles {

    /**
     * These paths start with a separator and are resolved against either the external storage root
     * or the private files directory.
     */
    private static String rootFolder = File.separator + "SnapTrail";
    private static String uploadFolder = rootFolder + File.separator + "Upload";
    private static String profileFolder = rootFolder + File.separator + "Profile";
    private static String checkpointFolder = rootFolder + File.separator + "Checkpoint";

    /**
     * Null or empty paths are ignored; the boolean result of delete is discarded, so a missing
     * file passes without notice.
     */
    public static void deleteFile(String TOUCHED_POINT) {
        if (TOUCHED_POINT != null && !TOUCHED_POINT.isEmpty()) {

            try {
                File file = new File(TOUCHED_POINT);
                // noinspection ResultOfMethodCallIgnored
                file.delete();

            } catch (Exception t) {
                timber.log.Timber.e(t, TOUCHED_POINT);
            }
        }
    }

    private static String timestamp() {
        // Locale.US keeps the digits ASCII on any device locale; at one-second resolution, two
        // files with the same prefix and folder created in the same second get the same name.
        return new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US).format(new Date());
    }

    public static String getCompressedPath(ShareMedia main) {
        return appendCompressedSuffix(main.getLocalMediaUrl());
    }

    /**
     * Inserts the suffix before the last dot, e.g. /a/b/clip.mp4 becomes /a/b/clip_compressed.mp4;
     * null or empty input gives null.
     */
    public static String appendCompressedSuffix(String path) {

        if (path != null && !path.isEmpty()) {
            int i = path.lastIndexOf(".");
            return path.substring(0, i) + "_compressed" + path.substring(i);
        }

        return null;
    }

    /**
     * Returns the text after the last dot; no dot, or a dot only at index 0, gives an empty
     * string.
     */
    public static String getFileExtension(String path) {

        String ext = "";

        if (path != null && path.lastIndexOf(".") > 0) {
            ext = path.substring(path.lastIndexOf(".") + 1);
        }

        // Report jpg as jpeg
        return ext.replace("jpg", "jpeg");
    }

    /**
     * Logs and returns null when external storage is not mounted or the folder cannot be created.
     */
    private static File getExternalDir(String dir) {

        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            timber.log.Timber.e(new Throwable("External Storage(" + dir + ") State: " + Environment.getExternalStorageState()));
            return null;
        }

        File externalFolder = new File(Environment.getExternalStorageDirectory(), dir);

        // Create the storage directory if it does not exist
        if (!externalFolder.exists()) {

            if (!externalFolder.mkdirs()) {
                timber.log.Timber.e(new Throwable("External Storage Fail: " + dir));
                return null;
            }
        }

        return externalFolder;
    }

    public static String getEditedPath(ShareMedia main) {
        return appendEditSuffix(main.getLocalMediaUrl());
    }

    /**
     * Same rule as appendCompressedSuffix, e.g. /a/clip.mp4 becomes /a/clip_edit.mp4.
     */
    public static String appendEditSuffix(String editedPath) {

        if (editedPath != null && !editedPath.isEmpty()) {
            int i = editedPath.lastIndexOf(".");
            return editedPath.substring(0, i) + "_edit" + editedPath.substring(i);
        }

        return null;
    }

    /**
     * Keeps the dot and does not rewrite jpg, e.g. clip.mp4 gives .mp4.
     */
    public static String getExtensionWithDot(String path) {

        String ext = "";

        if (path != null && path.lastIndexOf(".") > 0) {
            ext = path.substring(path.lastIndexOf("."));
        }

        return ext;
    }

    private static File createFile(File dir, String prefix, String suffix) {
        return buildFile(dir, prefix, timestamp(), suffix);
    }

    /**
     * e.g. prefix IMG_ and suffix .jpg give IMG_ followed by the timestamp and .jpg inside dir.
     */
    private static File buildFile(File dir, String prefix, String timestamp, String suffix) {
        return new File(dir, prefix + timestamp + suffix);
    }

    public static File createUploadImage() {
        return createFile(getUploadDir(), "IMG_", ".jpg");
    }

    /**
     * Returns 0 for a null or empty path, and also for a missing file, because File.length reports
     * 0 when the file does not exist.
     */
    public static long getFileSize(String file) {

        long fileSize = 0;

        try {
            if (file != null && !file.isEmpty()) {
                File grbFile = new File(file);
                fileSize = grbFile.length();
            }

        } catch (Exception t) {
            timber.log.Timber.e(t, file);
        }

        return fileSize;
    }

    private static File getCheckpointDir() {
        return getPrivateDir(checkpointFolder);
    }

    public static File createCheckpointImage() {
        return createFile(getCheckpointDir(), "IMG_", ".jpg");
    }

    /**
     * Same creation logic as getExternalDir, but under getFilesDir, so it needs no mount check.
     */
    private static File getPrivateDir(String dir) {

        File privateFolder = new File(WAApplication.getAppInstance().getFilesDir(), dir);

        // Create the storage directory if it does not exist
        if (!privateFolder.exists()) {

            if (!privateFolder.mkdirs()) {
                timber.log.Timber.e(new Throwable("Private Storage Fail: " + dir));
                return null;
            }
        }

        return privateFolder;

    }

    private static File getProfileDir() {
        return getExternalDir(profileFolder);
    }

    public static File createProfileImage() {
        return createFile(getProfileDir(), "IMG_", ".jpg");
    }

    private static File getUploadDir() {
        return getExternalDir(uploadFolder);
    }

    public static File createUploadVideo() {
        return createFile(getUploadDir(), "VID_", ".mp4");
    }

    /**
     * False for a null or empty path and when the existence check throws.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;

        try {
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                exists = file.exists();
            }

        } catch (Exception t) {
            timber.log.Timber.e(t, path);
        }

        return exists;
    }

    /*
     *  Media Files enum source
     */
    public enum MediaSource {
        CAMERA, GALLERY
    }
}
