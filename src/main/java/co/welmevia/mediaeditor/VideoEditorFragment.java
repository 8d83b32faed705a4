/*
 * Shows a video trimmer for one ShareMedia and copies each change the user makes into that media's
 * property object. newInstance stores the media in the fragment arguments. onViewCreated finds the
 * trimmer view, reads the media back and calls setupTrimmer. setupTrimmer seeds the trimmer from
 * the stored window, attaches listeners, and sets the output path and source URI. Range and
 * playhead changes are written to the media at once, so getShot always returns the current edit
 * state. reset clears the window to -1 and restores the full duration, then refreshes the trimmer
 * a second later. The lifecycle hooks pass open, close and destroy on to the trimmer.
 */
package co.welmevia.mediaeditor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welmevia.analytics.ViewName;
import co.welmevia.app.R;
import co.welmevia.mediaeditor.videotrimmer.K4LVideoTrimmer;
import co.welmevia.mediaeditor.videotrimmer.listeners.OnK4LVideoListener;
import co.welmevia.mediaeditor.videotrimmer.listeners.OnTrimVideoListener;

import app.model2.ShareMedia;
import app.util.MediaFiles;
import app.util.PrefsStore;

/**
 * Editor screen for one video share item. The trim window chosen here is written back into the
 * ShotEdits of the ShareMedia that getShot returns.
 */
public class VideoEditorFragment extends BaseShotEditorFragment {

    private K4LVideoTrimmer trimmer;
    private ShareMedia media;

    /**
     * Copies the stored trim window into the trimmer, then wires listeners that write user changes
     * back into the same ShotEdits.
     */
    private void setupTrimmer() {
        // Seeds the trimmer from values already on the media, so reopening the editor shows the
        // earlier window. After reset these values are -1.
        trimmer.setMaxDuration(media.getMediaProperty().getVideoMaxDuration());
        trimmer.setStartPosition(media.getMediaProperty().getVideoStartPosition());
        trimmer.setEndPosition(media.getMediaProperty().getVideoEndPosition());
        // This listener is used only for errors. The cancel, start and result callbacks do nothing
        // here.
        trimmer.setOnTrimVideoListener(new OnTrimVideoListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                timber.log.Timber.e(new Throwable("Video Trim Fragment Error " + message));
                // The error is logged in every case. It is shown to the user only when a helper is
                // attached.
                if (getHelper() != null) {
                    getHelper().showError(message);
                }
            }

            @Override
            public void onTrimStarted() {
            }

            @Override
            public void onResult(Uri uri) {
            }
        });

        trimmer.setOnK4LVideoListener(new OnK4LVideoListener() {
            @Override
            public void onTrimRangeChanged(int startPosition, int endPosition) {
                // Start, end and duration are stored together on each range change. Example: start
                // 2000 and end 9500 give 7500, and integer division by 1000 stores 7.
                media.getMediaProperty().setVideoStartPosition(startPosition);
                media.getMediaProperty().setVideoEndPosition(endPosition);
                int duration = endPosition - startPosition;
                media.getMediaProperty().setVideoDuration(duration / 1000);
            }

            @Override
            public void onPositionChanged(int time) {
                // Only the playhead position is stored; the trim window is not touched.
                media.getMediaProperty().setCurrentPosition(time);
            }
        });

        trimmer.setVideoInformationVisibility(true);
        // The output path comes from MediaFiles for this media, and the source is its local URL
        // parsed as a Uri.
        trimmer.setOutputFilePath(MediaFiles.getEditedPath(media));
        trimmer.setVideoURI(Uri.parse(media.getLocalMediaUrl()));

    }

    /**
     * The media travels through the arguments Bundle as a Serializable. onViewCreated reads it
     * back under the same key.
     */
    public static VideoEditorFragment newInstance(ShareMedia media) {
        VideoEditorFragment videoEditorFragment = new VideoEditorFragment();
        Bundle args = new Bundle();
        args.putSerializable(PrefsStore.SHARE_MEDIA_KEY, media);
        videoEditorFragment.setArguments(args);
        return videoEditorFragment;
    }

    @Override
    public ShareMedia getShot() {
        return media;
    }

    @Override
    public void reset() {
        trimmer.setMaxDuration(media.getMediaProperty().getVideoMaxDuration());
        // -1 for both ends clears the window. The duration falls back to the original length
        // divided by 1000, so 12400 stores 12.
        media.getMediaProperty().setVideoStartPosition(-1);
        media.getMediaProperty().setVideoEndPosition(-1);
        int duration = media.getMediaProperty().getVideoOriginalDuration();
        media.getMediaProperty().setVideoDuration(duration/1000);
        // Refresh the trimmer on the UI thread after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached to an activity, the delayed refresh is
                // skipped.
                if(getBaseActivity() != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trimmer.refresh();
                        }
                    });
                }
            }
        }, 1000L);

    }

    public void setTrimPosition(int position) {
        // The shot index changes first, then reset drops any trim window left from the previous
        // shot.
        media.getMediaProperty().setShotIndex(position);
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.VideoEditor);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_video_editor, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The trimmer is released after the superclass teardown. The trimmer is assigned in
        // onViewCreated, so this relies on the view having been created.
        trimmer.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trimmer = view.findViewById(R.id.videoShareLayout);

        // Without the key, media stays null and the trimmer is left unconfigured.
        if (getArguments() != null && getArguments().containsKey(PrefsStore.SHARE_MEDIA_KEY)) {
            media = (ShareMedia) getArguments().getSerializable(PrefsStore.SHARE_MEDIA_KEY);
            setupTrimmer();
        }
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);
        // Open and close tracking is forwarded so the trimmer can react when the page becomes
        // visible or hidden.
        trimmer.onOpened();
    }

    @Override
    public void trackClosed(boolean pause) {
        super.trackClosed(pause);
        trimmer.onClosed();
    }
}
