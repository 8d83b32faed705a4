/*
 * Builds upload descriptors for a media file in three forms: a plain map, a list of S3 tags, or
 * Firebase Storage metadata whose custom entries are copied from that same tag list. Every form
 * records the file size in whole kilobytes, read from disk at call time. Each also records a fixed
 * app version and build number, OS and device strings, and a type-prefixed width x height. The
 * ShareMedia and UploadRequest entry points differ in which of their fields feed the shared tag
 * builder.
 */
package app.image;

import android.os.Build;

import co.welmevia.application.WAApplication;
import co.welmevia.service.upload.UploadRequest;

import com.amazonaws.services.s3.model.Tag;
import com.google.firebase.storage.StorageMetadata;

import app.compress.CompressPreset;

import app.model2.ShareMedia;
import app.model2.ShotType;
import app.model3.UserProfile;
import app.util.MediaFiles;
import app.util.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadMetadata {

    public static HashMap<String, Object> buildMetadataMap(ShareMedia shareMedia) {
        // Any type other than PHOTO_SHOT is labelled as video.
        final String mimeType   = shareMedia.getType() == ShotType.PHOTO_SHOT ? "ShotImage" : "ShotVideo";
        final String versionCode= String.valueOf(304);
        final String osVersion  = Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
        final String deviceType = "Android " + Build.MODEL + " " + Build.MANUFACTURER;
        // Integer division truncates: 1536 bytes gives 1KB, anything under 1024 bytes gives 0KB,
        // and a missing file also reports 0KB.
        String fileSize = "0KB";
        File f = new File(shareMedia.getLocalMediaUrl());
        if (f.exists()) {
            long length = f.length();
            fileSize = (length / 1024L) + "KB";
        }

        final HashMap<String, Object> map = new HashMap<>();
        // Unlike the tag list, the map stores the compression name and time under separate keys,
        // with NONE when no preset is set.
        map.put("compressionOption", shareMedia.getCompressOption() != null ? shareMedia.getCompressOption().getCompressName() : "NONE");
        map.put("compressionTime",   shareMedia.getCompressionTime());
        map.put("extension",         MediaFiles.getExtensionWithDot(shareMedia.getLocalMediaUrl()));
        map.put("localUrl",          shareMedia.getLocalMediaUrl());
        map.put("fileSize",          fileSize);
        map.put("versionName",       "2.3");
        map.put("Android",           "Android");
        map.put("appBuildNumber",    versionCode);
        map.put("osVersion",         osVersion);
        map.put("deviceType",        deviceType);
        // For example, a photo 1080 wide and 1920 high yields ShotImage-1080x1920.
        map.put("wxh",               mimeType + "-" + shareMedia.getOriginalWidth() + "x" + shareMedia.getOriginalHeight());
        map.put("smid",              "" + shareMedia.getShareMediaId());

        return map;
    }

    public static List<Tag> buildTags(ShareMedia shareMedia) {
        final String mimeType = shareMedia.getType() == ShotType.PHOTO_SHOT ? "ShotImage" : "ShotVideo";
        return buildTagList(mimeType, shareMedia.getLocalMediaUrl(), shareMedia.getCompressOption(), shareMedia.getCompressionTime(), shareMedia.getShareMediaId(), shareMedia.getOriginalWidth(), shareMedia.getOriginalHeight());
    }

    public static List<Tag> buildUploadTags(UploadRequest shareMedia) {
        // Maps request fields onto the shared builder by position: the name as the path, the
        // location as the compression preset, the duration as the compression time, and no media
        // id.
        return buildTagList(shareMedia.getMimeType(), shareMedia.getName(), shareMedia.getLocation(), shareMedia.getDuration(), null, shareMedia.getWidth(), shareMedia.getHeight());
    }

    public static List<Tag> buildTagList(String mimeType, String path, CompressPreset compressionOption, long compressionTime, Long sharedMediaId, int width, int height) {
        final String versionCode = String.valueOf(304);
        final String osVersion   = Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
        final String deviceType  = "Android " + Build.MODEL + " " + Build.MANUFACTURER;
        final UserProfile userProfile = PrefsStore.getUser(WAApplication.getAppInstance());

        final File f = new File(path);

        final List<Tag> tags = new ArrayList<>();
        String fileSize = "0KB";
        if (f.exists()) {
            long length = f.length();
            fileSize = (length / 1024L) + "KB";
        }

        tags.add(new Tag("fileSize",       fileSize));
        tags.add(new Tag("versionName",    "2.3"));
        tags.add(new Tag("Android",        "Android"));
        tags.add(new Tag("appBuildNumber", versionCode));
        tags.add(new Tag("osVersion",      osVersion));
        tags.add(new Tag("deviceType",     deviceType));
        tags.add(new Tag("wxh",            mimeType + "-" + width + "x" + height));
        // A null id is concatenated as text, so upload-request tags carry sidnull.
        tags.add(new Tag("fileCS",         "sid" + sharedMediaId));
        // The userID tag is present only when a stored user profile exists.
        if (userProfile != null) {
            tags.add(new Tag("userID", "" + userProfile.getId()));
        }

        if (compressionOption != null) {
            // For example, a preset whose name is P, with a time of 120, gives P-120ms.
            tags.add(new Tag("CompressNameTime", compressionOption.getCompressName() + "-" + compressionTime + "ms"));
        } else {
            tags.add(new Tag("CompressNameTime", "CompressNONE"));
        }

        return tags;
    }

    private static StorageMetadata.Builder buildStorageMetadataBuilder(String mimeType, String path, CompressPreset compressionOption, long compressionTime, Long sharedMediaId, int width, int height) {
        final StorageMetadata.Builder builder = new StorageMetadata.Builder();

        final List<Tag> tags = buildTagList(mimeType, path, compressionOption, compressionTime, sharedMediaId, width, height);

        // Each tag becomes one custom metadata entry; the keys in the list are distinct, so no
        // entry overwrites another.
        for (Tag tag : tags) {
            String key = tag.getKey();
            String value = tag.getValue();
            builder.setCustomMetadata(key, value);
        }

        return builder;
    }

    public static StorageMetadata buildStorageMetadata(ShareMedia shareMedia) {
        final String mimeType = shareMedia.getType() == ShotType.PHOTO_SHOT ? "ShotImage" : "ShotVideo";
        final StorageMetadata.Builder builder = buildStorageMetadataBuilder(mimeType, shareMedia.getLocalMediaUrl(), shareMedia.getCompressOption(), shareMedia.getCompressionTime(), shareMedia.getShareMediaId(), shareMedia.getOriginalWidth(), shareMedia.getOriginalHeight());
        // The content type is image/ or video/ followed by whatever MediaFiles.getFileExtension
        // returns for the local path.
        builder.setContentType((shareMedia.getType() == ShotType.PHOTO_SHOT ? "image/" : "video/") + MediaFiles.getFileExtension(shareMedia.getLocalMediaUrl()));
        return builder.build();
    }

    public static StorageMetadata buildProfileStorageMetadata(UploadRequest request) {
        // Tags are built with the request's name as the file path, while the content type uses
        // getPath. The type label is ProfileImage followed by the request's MIME type.
        final StorageMetadata.Builder builder = buildStorageMetadataBuilder("ProfileImage" + request.getMimeType(), request.getName(), request.getLocation(), request.getDuration(), null, request.getWidth(), request.getHeight());
        builder.setContentType("image/" + MediaFiles.getFileExtension(request.getPath()));
        return builder.build();
    }

}
