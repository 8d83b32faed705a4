/*
 * Writes the EXIF Software and ImageUniqueID tags on JPEG files. It either copies them from one
 * file to another or stamps a fixed Software value with an ID derived from a given string.
 * Exceptions are caught, logged and reported as an analytics event, and none is thrown to the
 * caller.
 */
package app.fileid;

import co.welmevia.rqs.LibRqs;

import app.actions.EventLogger;
import app.util.MediaFiles;

import java.util.HashMap;

public class ExifStamp {

    public static void copySoftwareTag(String input, String output) {
        String extension = MediaFiles.getExtensionWithDot(input);

        // The test is a substring match on the dotted extension and is case-sensitive, so ".JPG"
        // is skipped without any write.
        if (extension.contains("jpg") || extension.contains("jpeg")) {
            androidx.exifinterface.media.ExifInterface editor;
            try {
                editor = new androidx.exifinterface.media.ExifInterface(input);
                String software = editor.getAttribute("Software");
                String imageId = editor.getAttribute("ImageUniqueID");
                timber.log.Timber.d("Copy Soft:" + software + " CalcID:" + imageId + " Input:" + input + " Output:" + output);

                // The editor is reopened on the output file, and only the two tags are replaced
                // before saveAttributes rewrites it. A tag missing from the input gives null, and
                // ExifInterface then removes that tag from the output.
                editor = new androidx.exifinterface.media.ExifInterface(output);
                editor.setAttribute("Software", software);
                editor.setAttribute("ImageUniqueID", imageId);

                editor.saveAttributes();
            } catch (Exception e) {
                timber.log.Timber.e(e);
                reportExifError("exif", input, "", e.getMessage());
            }

        }
    }

    public static void stampSoftwareTag(String mediaPath, String imageUniqueId) {
        String extension = MediaFiles.getExtensionWithDot(mediaPath);

        if (extension.contains("jpg") || extension.contains("jpeg")) {
            androidx.exifinterface.media.ExifInterface editor;
            try {
                LibRqs libRqs = new LibRqs();
                // The stored ImageUniqueID is the result of LibRqs.hmacSha256Base64 on the id's
                // bytes in the platform default charset, not the id itself.
                String hash = libRqs.hmacSha256Base64(imageUniqueId.getBytes());

                timber.log.Timber.d("Create Soft:Nearcast 2.3-304 ImageUID:" + imageUniqueId + " CalcID:" + hash + " Input:" + mediaPath);

                editor = new androidx.exifinterface.media.ExifInterface(mediaPath);
                // Software gets a fixed string, whatever value the file had before.
                editor.setAttribute("Software", "Nearcast 2.3-304");
                editor.setAttribute("ImageUniqueID", hash);

                editor.saveAttributes();
            } catch (Exception e) {
                timber.log.Timber.e(e);
                reportExifError("exif", mediaPath, imageUniqueId, e.getMessage());
            }

        }
    }

    /**
     * Bundles the source, the file path, the id (empty when copying tags) and the exception
     * message under a single analytics event.
     */
    private static void reportExifError(String source, String input, String imId, String err) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("input", input);
        params.put("imId", imId);
        params.put("err", err);

        EventLogger.logEventWithData("FckFhdi", params);
    }
}
