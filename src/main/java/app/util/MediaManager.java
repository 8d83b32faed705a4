/*
 * Keeps the locally stored lists of shares and their media in step as items are captured, uploaded
 * and removed. Pending shares and loose saved media items are kept in PrefsStore, and the user's
 * own shares and timeline lists in CacheStore. Each method reads a whole list, edits it in memory
 * and writes it back, so matching relies on the equals methods of Share and ShareMedia.
 * findPendingMedia picks the next upload step, updateItem and updateGroupStatus store upload
 * progress, and the async savers run cache writes on AsyncTask's executor.
 */
package app.util;

import android.app.Application;
import android.os.AsyncTask;

import co.welmevia.application.WAApplication;

import co.welmevia.customviews.timeline.TimelineType;

import app.actions.AppActions;
import app.model2.Share;
import app.model2.ShareMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MediaManager {

    /** REMOVE FROM CACHE THE MEDIA ITEMS WHICH ARE YET TO RECEIVE GPS DETAILS (OR LOCATION ADDRESS) */
    public static void removeIncompleteItems() {
        // Keeps only items with both a location and GPS details, and the filtered list replaces
        // the stored one; nothing is written when the cache is empty.
        List<ShareMedia> cached = PrefsStore.getSavedShotMedias(WAApplication.getAppInstance());

        if(!cached.isEmpty()) {
            List<ShareMedia> completed = new ArrayList<>();

            for(ShareMedia s: cached) {
                if(s.getLocation() != null && s.getGpsDetails() != null) {
                    completed.add(s);
                }
            }

            PrefsStore.saveSavedShotMedias(completed, WAApplication.getAppInstance());
        }
    }

    /** FILTER THE CACHED SHOTS BY THE GIVEN ID AND SAVE THE RESULT */
    public static void removeGroupById(Long groupId) {
        List<Share> caches = CacheStore.getMyShots(WAApplication.getAppInstance());
        // Which shares are dropped is decided by AppActions.excludeAuthor; its result overwrites
        // the stored list.
        List<Share> excluded = AppActions.excludeAuthor(groupId, caches);
        CacheStore.saveMyShots(excluded, WAApplication.getAppInstance());
    }

    /** REMOVE A SHARE FROM THE PENDING LIST */
    public static void removeGroup(Share group) {
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppInstance());

        if(pending != null && !pending.isEmpty()) {
            // Matching uses Share.equals; if nothing matches, the unchanged list is still saved.
            pending.remove(group);
            PrefsStore.savePending(pending, WAApplication.getAppInstance());
        }
    }

    /** REMOVE A SHARE'S MEDIA ITEMS FROM THE CACHED LIST */
    public static void removeGroupItems(Share group) {
        List<ShareMedia> cached = PrefsStore.getSavedShotMedias(WAApplication.getAppInstance());

        if(cached != null && cached.size() > 0) {
            List<ShareMedia> items = group.getMediaList();
            for(ShareMedia m: items) {
                // List.remove drops only the first equal entry for each item.
                cached.remove(m);
            }

            PrefsStore.saveSavedShotMedias(cached, WAApplication.getAppInstance());
        }
    }

    public static void removeItem(ShareMedia item) {
        List<ShareMedia> cached = PrefsStore.getSavedShotMedias(WAApplication.getAppInstance());

        if(cached != null && !cached.isEmpty()) {
            cached.remove(item);
            PrefsStore.saveSavedShotMedias(cached, WAApplication.getAppInstance());
        }
    }

    /**
     * A null or zero id is replaced by a random long, which may be negative; any other id is kept.
     */
    public static Share ensureGroupId(Share group) {
        if(group.getShareId() == null || group.getShareId() == 0) {
            group.setShareId(new Random().nextLong());
        }

        return group;
    }

    public static ShareMedia ensureItemId(ShareMedia item) {
        if(item.getShareMediaId() == null || item.getShareMediaId() == 0) {
            item.setShareMediaId(new Random().nextLong());
        }

        return item;
    }

    /**
     * Scans pending shares in stored order. The first item that is neither completed nor holding
     * an AWS id is returned with its share. If none is left and the share itself is incomplete
     * while isAllMediaReady is true, the share's last item is returned as the step that finishes
     * it. Returns null when no share needs work.
     */
    public static androidx.core.util.Pair<Share, ShareMedia> findPendingMedia() {
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppContext());

        if(pending != null && !pending.isEmpty()) {
            for(final Share share: pending) {
                if(share.getMediaList() == null) {
                    timber.log.Timber.e(new Throwable("MediaList null"));

                } else {
                    for(ShareMedia item: share.getMediaList()) {

                        if(!item.getUploadStatus().isCompleted() && !item.hasAwsId()) {
                            return new androidx.core.util.Pair<>(share, item);
                        }
                    }

                    if(!share.getUploadStatus().isCompleted() && share.isAllMediaReady()) {
                        ShareMedia item = share.getMediaList().get(share.getMediaList().size() - 1);
                        return new androidx.core.util.Pair<>(share, item);
                    }
                }
            }
        }

        return null;
    }

    public static void prependGroupToCache(Share group) {
        List<Share> cached = CacheStore.getMyShots(WAApplication.getAppContext());
        // add is called directly, so getMyShots must return a non-null, modifiable list; index 0
        // puts the new share first.
        cached.add(0, group);
        CacheStore.saveMyShots(cached, WAApplication.getAppContext());
    }

    public static void saveItems(List<ShareMedia> items) {
        List<ShareMedia> cached = PrefsStore.getSavedShotMedias(WAApplication.getAppInstance());

        for(ShareMedia s: items) {
            // Each item gets an id and the gallery flag before the indexOf lookup, so an equal
            // stored item is replaced in place and any other item is appended.
            ensureItemId(s);
            s.setFromGallery(true);

            int match = cached.indexOf(s);

            if(match >= 0) {
                cached.set(match, s);

            } else {
                cached.add(s);
            }
        }

        PrefsStore.saveSavedShotMedias(cached, WAApplication.getAppInstance());
    }

    public static void addGroup(Share group) {
        // Assigns an id before saving, so the stored share always has a non-null, non-zero id.
        ensureGroupId(group);
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppInstance());
        pending.add(group);
        PrefsStore.savePending(pending, WAApplication.getAppInstance());
    }

    public static void prependGroup(Share group) {
        // Same as prependGroupToCache, but for the list held by getMyWows.
        List<Share> cached = CacheStore.getMyWows(WAApplication.getAppContext());
        cached.add(0, group);
        CacheStore.saveMyWows(cached, WAApplication.getAppContext());
    }

    public static void deleteGroup(Share share) {
        // Removes the share from the pending list first, then deletes each item's compressed copy,
        // whose path is derived from the item's local media path.
        removeGroup(share);

        for(ShareMedia item: share.getMediaList()) {
            String dPath = MediaFiles.getCompressedPath(item);
            MediaFiles.deleteFile(dPath);
        }
    }

    /**
     * Only the first equal pending share is reset through clearUploadState and saved; if none
     * matches, nothing is written.
     */
    public static void updateGroup(Share m) {
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppInstance());

        if(pending != null && !pending.isEmpty()) {

            for(Share s: pending) {
                if(s.equals(m)) {
                    s.clearUploadState();
                    PrefsStore.savePending(pending, WAApplication.getAppInstance());
                    return;
                }
            }
        }
    }

    public static void saveGroupsAsync(List<Share> shots) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the background thread and reads the list then, so a null or
                // empty list never overwrites the cache, and callers should not change the list
                // after the call.
                if(shots != null && shots.size() > 0) {
                    CacheStore.saveMyShots(shots, WAApplication.getAppInstance());
                }
            }
        });
    }

    public static void saveGroupsLocalAsync(List<Share> wows) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if(wows != null && wows.size() > 0) {
                    CacheStore.saveMyWows(wows, WAApplication.getAppContext());
                }
            }
        });
    }

    public static void saveGroupsAndNotify(final List<Share> shots, final TimelineType type) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Application app = WAApplication.getAppInstance();

                // This saver writes even an empty list, after passing it through
                // AppActions.removeHidden.
                AppActions.removeHidden(shots);

                CacheStore.saveTimeline(app, shots, type);
            }
        });
    }

    public static void updateGroupStatus(Share m) {
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppInstance());

        if(pending != null && !pending.isEmpty()) {

            for(Share s: pending) {
                if(s.equals(m)) {
                    // Copies only the upload status from m onto the first equal pending share.
                    s.setUploadStatus(m.getUploadStatus());
                    PrefsStore.savePending(pending, WAApplication.getAppInstance());
                    return;
                }
            }
        }
    }

    /**
     * Finds the pending item equal to si, copies its sizes, original sizes, AWS id, upload status,
     * metadata and file list onto that item, saves the whole pending list and returns the owning
     * share; returns null if no item matches.
     */
    public static Share updateItem(ShareMedia si) {
        List<Share> pending = PrefsStore.getPending(WAApplication.getAppInstance());

        if(pending != null && !pending.isEmpty()) {

            for(Share s: pending) {

                if(s != null && s.getMediaList() != null) {

                    for(ShareMedia i: s.getMediaList()) {
                        if(i.equals(si)) {
                            i.setWidth(si.getWidth());
                            i.setHeight(si.getHeight());
                            i.setOriginalWidth(si.getOriginalWidth());
                            i.setOriginalHeight(si.getOriginalHeight());
                            i.setAwsId(si.getAwsId());
                            i.setUploadStatus(si.getUploadStatus());
                            i.setMetadata(si.getMetadata());
                            i.setFileCSList(si.getFileCSList());

                            PrefsStore.savePending(pending, WAApplication.getAppInstance());

                            return s;
                        }
                    }

                } else {
                    timber.log.Timber.e(new Throwable("Share null"));
                }
            }
        }

        return null;
    }
}
