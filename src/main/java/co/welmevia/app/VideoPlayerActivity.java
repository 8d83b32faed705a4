/*
 * Plays a locally stored shared video clip inside a trim window taken from its media properties,
 * with swipe-to-dismiss. launchVideo passes the ShareMedia as an intent extra, and onCreate reads
 * it back and starts the player. A player listener and a 100 ms polling loop both seek back to the
 * window's start time, and the loop pauses once the end time is reached. The play and pause
 * buttons, the speakerphone state and the lifecycle callbacks all go through pausePlayback and
 * resumePlayback, which swap the two buttons. The player is released, and the field set to null,
 * only in onDestroy.
 */
package co.welmevia.app;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.util.VideoCache;
import co.welmevia.helpers.DismissListener;
import co.welmevia.helpers.SwipeDismissTouchListener;
import common.util.thread.delay.DelayedRunner;
import app.log.Logger;

import java.util.List;

import media.player.core.video.DataSourceBuilder;
import media.player.core.video.DataSourceFactory;
import media.player.core.video.ExoVideoPlayer;
import media.player.core.video.VideoPlayer;

public class VideoPlayerActivity extends BaseActivity implements DismissListener, SwipeDismissTouchListener.DragListener {
    /**
     * Null until startPlayback builds it, and null again after releasePlayer, so every user checks
     * it first.
     */
    private VideoPlayer player;
    private ShareMedia shareMedia;
    private PlayerView playerView;
    private ProgressBar loadingProgress;
    /**
     * Replaced on each startProgressCheck call; onPause cancels whatever instance it holds.
     */
    Runnable progressRunnable;
    DelayedRunner handler;
    /**
     * Records whether onPause interrupted a playing clip, so onResume restarts only that case.
     */
    private boolean pausedOnLeaving;
    private FrameLayout dismissView;
    private TextView failText;
    private ImageView playButton, pauseButton;
    private SwipeDismissTouchListener swipeDismisser;

    /**
     * The "shareMedia" key must match the one read in onCreate, or the activity shows its failure
     * text.
     */
    public static void launchVideo(Navigator nav, ShareMedia shareMedia) {
        final Bundle extras = new Bundle();
        extras.putSerializable("shareMedia", shareMedia);
        nav.launchIntent(VideoPlayerActivity.class, extras, null, true);
    }

    /**
     * A player is built only when none exists, reading through the shared video cache factory, and
     * it is set to start as soon as it is ready.
     */
    private void startPlayback(String url) {

        if (player == null) {
            DataSourceFactory factory = DataSourceBuilder.with(this).createFactory(VideoCache.createCacheFactory());
            player = new ExoVideoPlayer(factory, Uri.parse(url), "");
            player.setPlayWhenReady(true);
        }

        // Audio is forced to the speaker for playback; pausePlayback turns it off again.
        setSpeakerphone(true);
        playerView.hideController();
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
            }
        });

        player.setPlayerView(playerView);

        player.addListener(new VideoPlayer.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner shows only while buffering; every other state hides it.
                if (playbackState == Player.STATE_BUFFERING) {
                    loadingProgress.setVisibility(View.VISIBLE);
                } else {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    if (playbackState == Player.STATE_ENDED) {
                        // At the end of the media, playback is rewound to the trim start and the
                        // buttons are set back to the play state.
                        playerView.getPlayer().seekTo(shareMedia.getMediaProperty().getStartTime());
                        pausePlayback();
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logger.error(error);
                failText.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Once the video size is known, playback is moved to the trim start, so the clip
                // opens at its window rather than at zero.
                playerView.getPlayer().seekTo(shareMedia.getMediaProperty().getStartTime());
            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onCues(List<Cue> cues) {

            }

            @Override
            public void onMetadata(Metadata metadata) {

            }
        });

        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Polls the position every 100 ms on its own DelayedRunner. For a window ending at 5000 ms, a
     * position of 4950 reposts the check, and 5010 pauses and seeks to the start time. The loop
     * then stops, which is why the play button starts a new one.
     */
    private void startProgressCheck() {
        final DelayedRunner runner = new DelayedRunner();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the check once the player is released, so a late tick does nothing.
                if (player != null && player.getPlayer() != null) {
                    // An end time of -1 means no trim window: the clip plays to the end of the file.
                    if (shareMedia.getMediaProperty().getEndTime() < 0) return;
                    if (playerView.getPlayer().getCurrentPosition() < shareMedia.getMediaProperty().getEndTime()) {
                        runner.postDelayed(progressRunnable, 100);
                    } else {
                        pausePlayback();
                        playerView.getPlayer().seekTo(shareMedia.getMediaProperty().getStartTime());
                    }
                }
            }
        };
        runner.postDelayed(progressRunnable, 0);
    }

    /**
     * Speakerphone routing is a global AudioManager setting, not tied to this player.
     */
    private void setSpeakerphone(boolean on) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    void pausePlayback() {
        // Acts only while playing, so calling it twice, or on a paused player, changes neither the
        // buttons nor the speaker.
        if (player != null && player.isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            player.pause();
            setSpeakerphone(false);
        }
    }

    void resumePlayback() {
        // Acts only while paused. It mirrors pausePlayback and turns the speaker back on.
        if (player != null && !player.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            playerView.hideController();
            player.play();
            setSpeakerphone(true);
        }
    }

    /**
     * Pausing first restores the buttons and the speaker. Clearing the field makes later pause,
     * resume and poll calls no-ops.
     */
    void releasePlayer() {
        if (player != null) {
            pausePlayback();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDrag(float dragDistance, int dragDuration) {
        // Fade the view out the further it is dragged
        float alpha = 1.0f - 1.0f / dragDuration / 4f * Math.abs(dragDistance);
        // Alpha is 1 - |distance| / (duration × 4). With a duration of 500 and a drag of 1000 px,
        // alpha is 1 - 1000/2000 = 0.5.
        dismissView.setAlpha(alpha);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        dismissView = (FrameLayout) findViewById(R.id.fl_dismissView);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBarLoading);
        playerView = (PlayerView) findViewById(R.id.vv_preview);
        failText = (TextView) findViewById(R.id.txtFailLoad);
        playButton = (ImageView) findViewById(R.id.ivVideoPlay);
        pauseButton = (ImageView) findViewById(R.id.ivVideoPause);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress check is restarted because the previous loop ends when it reaches
                // the end time.
                resumePlayback();
                startProgressCheck();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlayback();
            }
        });

        this.shareMedia = (ShareMedia) getIntent().getSerializableExtra("shareMedia");

        // Only VIDEO_SHOT media is played; a missing extra or any other type shows the failure
        // text instead.
        if (shareMedia != null && shareMedia.getType().equals(ShotType.VIDEO_SHOT)) {
            startPlayback(shareMedia.getLocalMediaUrl());
            startProgressCheck();
        } else {
            failText.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }

        // The swipe listener is attached even on failure, so the screen can always be dismissed.
        swipeDismisser = new SwipeDismissTouchListener(dismissView, this, this);
        dismissView.setOnTouchListener(swipeDismisser);

    }


    @Override
    public void onDismiss() {
        // Called by the swipe listener when a drag completes a dismiss.
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.cancel(progressRunnable);
        }
        // The player is paused when the activity leaves the foreground and released only when it
        // is destroyed. A clip that was playing goes on when the activity comes back.
        pausedOnLeaving = player != null && player.isPlaying();
        // Reads isPlaying before pausing, because pausePlayback would make it false.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedOnLeaving) {
            // The flag is cleared first, so a later resume without a fresh pause does not restart
            // playback.
            pausedOnLeaving = false;
            resumePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
