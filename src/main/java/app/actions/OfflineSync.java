/*
 * Moves locally stored shots from preference storage into media records ready for upload. Both
 * methods give each share's media an item id and copy onto it the share's location, GPS details,
 * optional checksum and metadata. They differ in where the list is read from, how the media are
 * flagged, and where the result is written.
 */
package app.actions;

import co.welmevia.application.WAApplication;

import app.model2.Share;
import app.model2.ShareMedia;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class OfflineSync {

    public static void syncUnsent() {
        List<Share> unsentShots = PrefsStore.getSavedShots(WAApplication.getAppInstance());
        // With nothing stored there is nothing to write or clear.
        if (unsentShots.isEmpty()) return;
        List<ShareMedia> validMedias = new ArrayList<>();
        for (Share shot : unsentShots) {
            // Prep Media
            ShareMedia media = shot.getMedia();
            MediaManager.ensureItemId(media);
            media.setLocation(shot.getLocation());
            media.setGpsDetails(shot.getGpsDetails());
            if (shot.getFileCS() != null)
                media.addFileCs(shot.getFileCS());
            media.setMetadata(shot.getMetadata());
            media.setFromGallery(true);
            media.setPending(false);
            validMedias.add(media);
        }
        // The media are written before the saved shots are cleared, so the shots leave storage
        // only after their media have been stored.
        PrefsStore.saveSavedShotMedias(validMedias, WAApplication.getAppInstance());
        PrefsStore.clearSavedShots(WAApplication.getAppInstance());
    }

    public static void syncSaved() {
        List<Share> savedList = PrefsStore.getPending(WAApplication.getAppInstance());
        if (savedList.isEmpty()) return;
        for (Share shot : savedList) {
            ShareMedia media = shot.getMedia();
            MediaManager.ensureItemId(media);
            media.setLocation(shot.getLocation());
            media.setGpsDetails(shot.getGpsDetails());
            if (shot.getFileCS() != null)
                media.addFileCs(shot.getFileCS());
            media.setMetadata(shot.getMetadata());
            media.setFromGallery(false);
            media.setPending(true);
            // The updated media is added back to its own share, and the whole list is then written
            // back through savePending.
            shot.addMedia(media);
        }
        PrefsStore.savePending(savedList, WAApplication.getAppInstance());
    }
}
