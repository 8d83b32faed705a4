/*
 * Uploads pending shares one media item at a time, running in the foreground on Android O and
 * later. Each item goes through a file check, edit export (EditStep), a second check, compression
 * (CompressStep) and upload. Values on the media's upload status let a later run skip stages that
 * already finished. After an upload or a failure, resumePending fetches the next pending media and
 * stops the service when none is left. When all media of a share are ready, the share is created
 * on the server, removed from local storage and reported to the UI through EventBus events.
 */
package co.welmevia.service.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import app.actions.EventLogger;
import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.compress.CompressPreset;
import app.compress.ImageSize;
import app.fileid.FileIdChecker;
import app.fileid.ProcessResult;
import app.image.UploadMetadata;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.model2.UploadStatus;
import app.util.AppUtils;
import app.util.MediaFiles;
import app.util.MediaManager;

import co.welmevia.app.AppFlags;
import co.welmevia.app.FollowingTimelineFragment;
import co.welmevia.app.MainActivity;
import co.welmevia.app.ProfileFragment;
import co.welmevia.app.R;
import co.welmevia.app.UserShotFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

public class UploadService extends Service {

    /**
     * Static flag set by the first onStartCommand and cleared in onDestroy. Later start commands
     * therefore do not begin a second processing chain.
     */
    public static AtomicBoolean running = new AtomicBoolean(false);
    private UploadManager uploader;

    /**
     * Continues the queue by processing the next pending share and media, or stops uploading and
     * the service when nothing is pending. Success and failure paths return here, which keeps
     * processing to one item at a time.
     */
    private void resumePending() {

        androidx.core.util.Pair pending = MediaManager.findPendingMedia();
        if (pending != null) {
            processShot((Share) pending.first, (ShareMedia) pending.second);
        } else {
            stopUpload();
        }
    }

    /**
     * The compressed copy is uploaded only when isCompressed is true; otherwise the exported edit
     * goes up. Each call replaces the previous uploader, so stopUpload only reaches the
     * latest one.
     */
    final void startUpload(Share share,
                           ShareMedia media, ShotType shotType, boolean isCompressed) {

        timber.log.Timber.i("UploadService Upload start ");

        String path = isCompressed ?
                MediaFiles.getCompressedPath(media) :
                MediaFiles.getEditedPath(media);

        // A new GcsUploader is made for each media item; the callback below continues the queue.
        uploader = new GcsUploader(getBaseContext());
        uploader.uploadMedia(share, media, shotType, path, new UploadCallback2() {
            @Override
            public void onSuccess(Share share) {
                // Once every media of the share is ready, the share is submitted; otherwise the
                // next pending media is taken.
                if (share.isAllMediaReady()) {
                    submitShot(share);
                } else {
                    resumePending();
                }
            }

            @Override
            public void onError(ShareMedia media, String errCode, String errMsg, Throwable t) {
                failMedia(media, errCode, errMsg, t);
            }
        });
    }

    /**
     * Checks the file at path against the media's stored checksum list under "shot". Only a match
     * continues, passing a newly constructed ProcessResult to callback.onResult rather than the
     * checker's own result.
     */
    private void checkMediaFile(final ShareMedia media,
                                final String path, final FileIdChecker.ResultCallback callback) {

        timber.log.Timber.i("UploadService Check start " + path);

        FileIdChecker.checkWithSid("shot", media.getShareMediaId(),
                path, media.getFileCSList(), new FileIdChecker.CheckListener() {
            @Override
            public void onMatch(ProcessResult processResult) {
                timber.log.Timber.i("UploadService Check success " + path);
                callback.onResult(new ProcessResult());
            }

            @Override
            public void onNoMatch() {
                timber.log.Timber.i("UploadService Check fail " + path);
                // Both derived files are removed, so compressThenUpload and editThenUpload find
                // them missing and rebuild them on a retry. SHOT_NON_DELETABLE makes
                // buildErrorStatus show the warning title with delete-or-retry text.
                MediaFiles.deleteFile(MediaFiles.getCompressedPath(media));
                MediaFiles.deleteFile(MediaFiles.getEditedPath(media));
                failMedia(media, "SHOT_NON_DELETABLE",
                        getString(
                                R.string.only_app_camera_allowed), null);
            }

            @Override
            public void onError(Exception e) {
                timber.log.Timber.i("UploadService Check error " + path);
                timber.log.Timber.e(e);
                // A read error is handled like a mismatch, except for its message.
                MediaFiles.deleteFile(MediaFiles.getCompressedPath(media));
                MediaFiles.deleteFile(MediaFiles.getEditedPath(media));
                failMedia(media, "SHOT_NON_DELETABLE", getString(R.string.err_read_file), null);
            }
        });
    }

    /**
     * Uploads one media item, compressing it first unless an earlier compressed copy can be
     * reused. editMedia picks the input: the edited export when true, the original local file when
     * false.
     */
    final void compressThenUpload(final Share share,
                                  final ShareMedia media, boolean editMedia) {

        int w = media.getOriginalWidth(), h = media.getOriginalHeight();
        // The original dimensions are only the starting size. On success the size reported by the
        // compressor is saved instead.
        final ImageSize imageSize = new ImageSize(w, h);
        final ShotType shotType = media.getType();
        String mediaInput = editMedia ? MediaFiles.getEditedPath(media) : media.getLocalMediaUrl();

        final String compressedPath = MediaFiles.getCompressedPath(media);

        // upload state 6 means an earlier run already compressed this media
        if (!MediaFiles.fileExists(compressedPath) || MediaFiles.getFileSize(compressedPath) <= 0
                || 6 > media.getUploadStatus().getUploadState()) {
            // Reached when the compressed file is missing or empty, or the state is below 6; e.g.
            // an existing file with state 4 is compressed again. The input file is checked before
            // CompressStep runs.
            media.getUploadStatus().setUploadState(4);
            checkMediaFile(media, mediaInput,
                    new CompressStep(this, mediaInput,
                            media, shotType, imageSize, compressedPath, share));

        } else {
            // An earlier compressed copy is checked against the stored checksums, including the
            // one CompressStepListener added, then uploaded directly.
            checkMediaFile(media, compressedPath, new FileIdChecker.ResultCallback() {
                @Override
                public void onResult(ProcessResult processResult) {
                    startUpload(share, media, shotType, true);
                }
            });
        }
    }

    private void editThenUpload(final Share share, final ShareMedia media) {

        String editedPath = MediaFiles.getEditedPath(media);

        // upload state 3 means an earlier run already exported the edited media
        if (!MediaFiles.fileExists(editedPath) || MediaFiles.getFileSize(editedPath) <= 0
                || 3 > media.getUploadStatus().getUploadState()) {
            // Reached when the edited file is missing or empty, or the state is below 3. The
            // original file is checked, then EditStep exports the edits.
            media.getUploadStatus().setUploadState(1);
            checkMediaFile(media, media.getLocalMediaUrl(), new EditStep(this, media, share));

        } else {
            // An existing export is checked, then sent to compression with editMedia true.
            checkMediaFile(media, editedPath, new FileIdChecker.ResultCallback() {
                @Override
                public void onResult(ProcessResult processResult) {
                    compressThenUpload(share, media, true);
                }
            });
        }
    }

    /**
     * Creates the share on the server. A success reply and an ALREADY_EXISTS reply both lead to
     * onInserted, which removes the local group and continues the queue.
     */
    private void insertShot(final Share share) {

        timber.log.Timber.i("UploadService insert start");

        ShotApiService shotApiService = RetrofitClient.getRetrofit().create(ShotApiService.class);
        Call<Share> call = shotApiService.createShare(share);
        call.enqueue(new ResponseCallback<Share>(null) {
            @Override
            protected void onSuccess(Response<Share> response) {
                super.onSuccess(response);

                Share resShare = response.body();
                // Only the copy is given the server id and cleared pending flags before it is
                // prepended to the cache. onInserted then deletes the local group for the original
                // share.
                Share cacheShare = AppUtils.copyViaJson(share);
                cacheShare.setShareId(resShare.getShareId());
                cacheShare.setPendingFlag(false);
                for (ShareMedia media : cacheShare.getMediaList()) {
                    media.setPending(false);
                    media.setFromGallery(false);
                }

                MediaManager.prependGroupToCache(cacheShare);

                onInserted(false);
            }

            @Override
            protected void showError(String errCode, String errMsg) {
                timber.log.Timber.e("UploadService insert fail " + errMsg);

                // ALREADY_EXISTS counts as inserted, with isExist true; any other code fails the
                // whole share.
                if (errCode.equals("ALREADY_EXISTS")) {
                    onInserted(true);
                } else {
                    failShot(share, errCode, errMsg, null);
                }
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                timber.log.Timber.e("UploadService insert error");
                timber.log.Timber.e(t);
                failShot(share, "CONNECTION_ERROR", getString(R.string.no_connection), t);
            }

            // The local group is deleted and the UI notified before resumePending looks for the
            // next pending media.
            private void onInserted(boolean isExist) {
                MediaManager.deleteGroup(share);
                notifyShotReady(share, isExist);
                resumePending();
            }
        });
    }

    /**
     * Logs an UploadFail event with the share id, error code, message, and the throwable's message
     * or null when there is none.
     */
    private void reportShotError(Share share, String errCode, String errMsg, Throwable t) {

        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("shareid", share.getShareId());
        eventData.put("errCode", errCode);
        eventData.put("errMsg", errMsg);
        eventData.put("errDetail", t != null ? t.getMessage() : null);

        timber.log.Timber.i("UploadService Error shareId " + share.getShareId());
        timber.log.Timber.e("UploadService Error " + errMsg);
        EventLogger.logEventWithData("UploadFail", eventData);
    }

    /**
     * Logs the same UploadFail event as reportShotError, keyed by media fields including its AWS
     * id, local path and metadata.
     */
    private void reportMediaError(ShareMedia media, String errCode, String errMsg, Throwable t) {

        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("shareMediaId", media.getShareMediaId());
        eventData.put("awsID", media.getAwsId());
        eventData.put("path", media.getLocalMediaUrl());
        eventData.put("metadata", media.getMetadata());
        eventData.put("errCode", errCode);
        eventData.put("errMsg", errMsg);
        eventData.put("errDetail", t != null ? t.getMessage() : null);

        timber.log.Timber.i("UploadService Error shareMedia " + media.getLocalMediaUrl());
        timber.log.Timber.e("UploadService Error " + errMsg);
        EventLogger.logEventWithData("UploadFail", eventData);
    }

    /**
     * Each media's url is set to null on the same share object that insertShot sends. The AWS ids
     * are logged as an InsertShot event.
     */
    private void submitShot(final Share share) {

        List<String> mediaIds = new ArrayList<>();

        for (ShareMedia media : share.getMediaList()) {
            media.setUrl(null);
            mediaIds.add(media.getAwsId());
        }
        EventLogger.logEventWithData("InsertShot", mediaIds);

        insertShot(share);
    }

    /**
     * Tells the timeline to drop the pending share, then posts the upload status with isExist.
     */
    private void notifyShotReady(Share share, boolean isExist) {

        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FollowingTimelineFragment.RemovePendingShareEvent(share));

        postUploadStatus(isExist);
    }

    /**
     * These flags are posted without the sticky option, so only subscribers registered at that
     * moment receive them.
     */
    private void postUploadEvents() {

        AppFlags flags = new AppFlags();
        org.greenrobot.eventbus.EventBus.getDefault().post(flags);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new UserShotFragment.RefreshDataEvent());
    }

    private void postUploadStatus(boolean isExist) {

        AppFlags flags = new AppFlags();
        // enabled is static, so isExist is set on the class, not on the flags instance that is
        // posted. Sticky posts also reach subscribers that register later.
        AppFlags.enabled = isExist;
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(flags);
        ProfileFragment.TabCountsEvent evt = new ProfileFragment.TabCountsEvent();
        evt.selectedTab = evt.tabMapValue;
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(evt);

        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new UserShotFragment.RefreshDataEvent());
    }

    /**
     * Sets size, preset and time before building the metadata, so the metadata includes them, then
     * saves the media. Fallback paths pass a null preset and time 0.
     */
    final void saveCompressedMedia(ShareMedia media, ImageSize imageSize,
                                   CompressPreset preset, long compressionTime) {

        media.setHeight(imageSize.getHeight());
        media.setWidth(imageSize.getWidth());
        media.setCompressOption(preset);
        media.setCompressionTime(compressionTime);
        media.setMetadata(UploadMetadata.buildMetadataMap(media));

        MediaManager.updateItem(media);
    }

    /**
     * Used after a failure: sends the updated pending share to the timeline, then the refresh
     * events.
     */
    private void postShotDone(Share share) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FollowingTimelineFragment.UpdatePendingShareEvent(share));
        postUploadEvents();
    }

    /**
     * Fills status in place and returns the same object. Codes starting with SHOT_DELETABLE get
     * the warning title and tap-to-delete text. Codes starting with SHOT_NON_DELETABLE get the
     * warning title with delete-or-retry text, and any other code gets the error title with
     * delete-or-retry text. E.g. AWS_ERROR with "Upload Error" gives the error title and the
     * message "Upload Error", a line break, then the delete-or-retry text.
     */
    private UploadStatus buildErrorStatus(UploadStatus status,
                                          String errCode, String errMsg, Throwable t) {

        status.setUploadErrorCode(errCode);

        String warningMsg = errMsg + "\n";
        if (errCode.startsWith("SHOT_DELETABLE")
                || errCode.startsWith("SHOT_NON_DELETABLE")) {
            status.setWarningTitle(getString(R.string.warning));
            warningMsg += errCode.startsWith("SHOT_DELETABLE") ?
                    getString(R.string.tap_to_delete) :
                    getString(R.string.tap_to_delete_or_retry);
        } else {
            status.setWarningTitle(getString(R.string.error));
            warningMsg += getString(R.string.tap_to_delete_or_retry);
        }

        status.setWarningMessage(warningMsg);

        return status;
    }

    /**
     * Media without an AWS id whose local file is missing or empty is dropped together with its
     * whole share, and the queue moves on. Other media without an AWS id enters the edit stage.
     * Media that already has an AWS id leads to submission only when the share is complete.
     */
    private void processShot(Share share, ShareMedia media) {

        if (!media.hasAwsId()) {

            File inputFile = new File(media.getLocalMediaUrl());

            if (!inputFile.exists() || inputFile.length() <= 0) {
                MediaManager.removeGroup(share);
                resumePending();
            } else {
                editThenUpload(share, media);
            }
        } else {
            if (share.isAllMediaReady()) {
                submitShot(share);
            }
        }
    }

    /**
     * Marks the whole share failed and saves its status, then updates the UI and logs the error
     * before taking the next pending media.
     */
    private void failShot(Share share, String errCode, String errMsg, Throwable t) {

        UploadStatus status = share.getUploadStatus();
        buildErrorStatus(status, errCode, errMsg, t);
        share.setUploadStatus(status);

        MediaManager.updateGroupStatus(share);

        postShotDone(share);
        reportShotError(share, errCode, errMsg, t);
        resumePending();
    }

    /**
     * Marks one media failed. The share returned by MediaManager.updateItem is the one posted to
     * the UI.
     */
    final void failMedia(ShareMedia media, String errCode, String errMsg, Throwable t) {

        UploadStatus status = media.getUploadStatus();
        buildErrorStatus(status, errCode, errMsg, t);
        media.setUploadStatus(status);

        postShotDone(MediaManager.updateItem(media));
        reportMediaError(media, errCode, errMsg, t);
        resumePending();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Restring, so this service's getString calls go through it.
        super.attachBaseContext(dev.b3nedikt.restring.Restring.wrapContext(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        timber.log.Timber.d("upload onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        timber.log.Timber.i("UploadService onDestroy");
        super.onDestroy();
        running.set(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        timber.log.Timber.i("UploadService onStartCommand");

        if (running.get() == false) {
            running.set(true);
            androidx.core.util.Pair pending = MediaManager.findPendingMedia();
            if (pending != null) {
                processShot((Share) pending.first, (ShareMedia) pending.second);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Creates the high-importance upload channel on Android O and later. It then builds a
     * notification on that channel that opens MainActivity when tapped, and starts the foreground
     * state under a fixed id.
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "co.welmevia.app.WA";
            String channelName = "Upload Channel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.enableLights(true);
            chan.setLightColor(Color.BLUE);
            chan.setShowBadge(true);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        String channelId = "co.welmevia.app.WA";

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher_wa);

        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setChannelId(channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.uploading))
                .setSmallIcon(R.drawable.ic_notification_wa)
                .setLargeIcon(icon);

        Notification notification = builder.build();

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = intent;

        startForeground(101, notification);
    }

    /**
     * Stops only the latest uploader, then stops the service, whose onDestroy clears running.
     */
    public void stopUpload() {

        if (uploader != null) {
            uploader.stop();
        }
        stopSelf();
    }
}
