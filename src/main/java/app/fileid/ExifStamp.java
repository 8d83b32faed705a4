package app.fileid;

import co.welmevia.rqs.LibRqs;

import app.actions.EventLogger;
import app.util.MediaFiles;

import java.util.HashMap;

public class ExifStamp {

    public static void copySoftwareTag(String input, String output) {
        String extension = MediaFiles.getExtensionWithDot(input);

        if (extension.contains("jpg") || extension.contains("jpeg")) {
            h.k.a.a editor;
            try {
                editor = new h.k.a.a(input);
                String software = editor.j("Software");
                String imageId = editor.j("ImageUniqueID");
                u.a.a.a("Copy Soft:" + software + " CalcID:" + imageId + " Input:" + input + " Output:" + output);

                editor = new h.k.a.a(output);
                editor.a0("Software", software);
                editor.a0("ImageUniqueID", imageId);

                editor.W();
            } catch (Exception e) {
                u.a.a.e(e);
                reportExifError("exif", input, "", e.getMessage());
            }

        }
    }

    public static void stampSoftwareTag(String mediaPath, String imageUniqueId) {
        String extension = MediaFiles.getExtensionWithDot(mediaPath);

        if (extension.contains("jpg") || extension.contains("jpeg")) {
            h.k.a.a editor;
            try {
                LibRqs libRqs = new LibRqs();
                String hash = libRqs.hmacSha256Base64(imageUniqueId.getBytes());

                u.a.a.a("Create Soft:Nearcast 2.3-304 ImageUID:" + imageUniqueId + " CalcID:" + hash + " Input:" + mediaPath);

                editor = new h.k.a.a(mediaPath);
                editor.a0("Software", "Nearcast 2.3-304");
                editor.a0("ImageUniqueID", hash);

                editor.W();
            } catch (Exception e) {
                u.a.a.e(e);
                reportExifError("exif", mediaPath, imageUniqueId, e.getMessage());
            }

        }
    }

    private static void reportExifError(String source, String input, String imId, String err) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("input", input);
        params.put("imId", imId);
        params.put("err", err);

        EventLogger.logEventWithData("FckFhdi", params);
    }
}
