/*
 * Static lookups that pick one URL field from a share object or a profile object according to the
 * requested media kind. A null object, or a kind the method does not handle, returns null.
 */
package app.media.url;

import app.model.MediaKind;
import app.model2.ShareMedia;
import app.model4.ItemInfo;

// helper class that returns media url form ShareMedia object.
public class MediaUrls {
    public static String getMediaUrl(ShareMedia shareMedia, MediaKind mediaKind)
    {
        if (shareMedia == null) {
            return null;
        }
        // A null mediaKind throws a NullPointerException here, because switching on an enum reads
        // its ordinal.
        switch (mediaKind) {
            case FULL_IMAGE:{
                return shareMedia.getUrl();
            }
            case TIMELINE_IMAGE:{
                return shareMedia.getTimelineUrl();
            }
            case THUMBNAIL_IMAGE:{
                return shareMedia.getThumbnailUrl();
            }
            case FULL_VIDEO:{
                return shareMedia.getFullVideoUrl();
            }
        }
        return null;
    }

    public static String getProfileUrl(ItemInfo profileMedia, MediaKind mediaKind)
    {
        if (profileMedia == null) {
            return null;
        }
        // Only the two profile kinds match; image kinds such as FULL_IMAGE fall through to null.
        switch (mediaKind) {
            case FULL_PROFILE:{
                return profileMedia.getImageUrl();
            }
            case THUMBNAIL_PROFILE:{
                return profileMedia.getTitle();
            }
        }
        return null;
    }

}
