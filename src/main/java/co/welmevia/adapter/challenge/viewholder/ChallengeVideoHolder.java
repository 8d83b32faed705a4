/*
 * Plays the video of a VIDEO challenge entry over its preview image. It extends the WOW holder, so
 * the user, title and wow controls are bound as well. bind takes the first URL of the Share,
 * creates the player helper if none exists and wires the volume toggle. The Toro container then
 * drives initialize, play, pause and release. The sound state passes between plays through
 * VideoCache's static cache-enabled flag: the toggle writes it and play reads it. The listener
 * switches between the preview image, the progress bar and the volume icon as playback changes.
 */
package co.welmevia.adapter.challenge.viewholder;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.RepeatModeUtil;

import app.image.ImageHelper;
import app.model2.Share;
import app.util.VideoCache;

import im.ene.toro.widget.Container;

import java.util.List;

/**
 * A viewholder for displaying a VIDEO type challenge
 */
public class ChallengeVideoHolder extends ChallengeWowHolder implements im.ene.toro.ToroPlayer {

    private ImageView volumeIcon;
    private PlayerView playerView;
    private ProgressBar progressBar;
    /**
     * Reset on every bind and read when a helper has to be built, either in bind or in initialize
     * after a release.
     */
    private String mediaUrl;
    /**
     * Null before the first bind and after release.
     */
    private im.ene.toro.exoplayer.ExoPlayerViewHelper player;

    private im.ene.toro.ToroPlayer.EventListener playerListener = new im.ene.toro.ToroPlayer.EventListener() {
        // The listener lives as long as the holder, so this flag shows the preview only on the
        // holder's first buffering, not on the first buffering of each video.
        private boolean firstBuffering = true;

        @Override
        public void onPlaying() {
            mediaImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBuffering() {
            if (firstBuffering) {
                mediaImage.setVisibility(View.VISIBLE);
                firstBuffering = false;
            }
            // Every buffering shows the progress bar and hides the volume icon until onPlaying
            // reverses both.
            progressBar.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPaused() {
            // The preview image returns over the player while playback is paused, and again when
            // it completes.
            mediaImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompleted() {
            mediaImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFirstFrameRendered() {

        }
    };

    /**
     * Create a new instance of this viewholder
     *
     * @param itemView the view for this item
     */
    public ChallengeVideoHolder(View itemView) {
        super(itemView);

        progressBar = itemView.findViewById(R.id.pbVideo);
        volumeIcon = itemView.findViewById(R.id.iv_openvolume);

        playerView = itemView.findViewById(R.id.vv_media);
        playerView.setVisibility(View.VISIBLE);
        playerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ALL);

        volumeIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        // The parent binding loads the preview into mediaImage and sets up the WOW parts before
        // the video is prepared.
        super.bind(holder, data, position);
        Share share = data.get(position);
        this.mediaUrl = ImageHelper.getFirstUrl(share);

        // A helper is created here only when none exists. Calling play and then pause right away
        // leaves the new helper paused until the container calls play.
        if (player == null) {
            player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, Uri.parse(mediaUrl), "", VideoCache.createCacheFactory());
            player.addPlayerEventListener(playerListener);
            player.play();
            player.pause();
        }

        setupVolumeToggle();
    }

    /**
     * Setup the listener for toggling the volume
     */
    private void setupVolumeToggle() {
        volumeIcon.setOnClickListener(v -> {

            if (playerView == null) {
                return;
            }

            if (isMuted()) {
                unmute();
                volumeIcon.setImageDrawable(getChallengeContext().getResources().getDrawable(R.drawable.ic_vol_open_small));

                // Unmuting sets the VideoCache flag to false and muting sets it to true. play
                // reads the flag, so the last choice made in any holder decides the sound of the
                // next video played.
                VideoCache.setCacheEnabled(false);
            } else {
                mute();
                volumeIcon.setImageDrawable(getChallengeContext().getResources().getDrawable(R.drawable.ic_vol_close_small));

                VideoCache.setCacheEnabled(true);
            }

        });
    }

    private boolean isMuted() {
        // This also requires the ExoPlayer to be attached to playerView. Until it is, the holder
        // reports that it is not muted, and mute and unmute do nothing.
        return player != null && playerView != null && playerView.getPlayer() != null && player.getVolume() == 0.0f;
    }

    private void mute() {
        if (player != null && playerView != null && playerView.getPlayer() != null) {
            player.setVolume(0.0f);
        }
    }

    private void unmute() {
        if (player != null && playerView != null && playerView.getPlayer() != null) {
            player.setVolume(1.0f);
        }
    }

    // player interface

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean wantsToPlay() {
        // The holder wants to play only while at least 85% of it is visible in its parent.
        return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public im.ene.toro.media.PlaybackInfo getCurrentPlaybackInfo() {
        // Without a player, a fresh im.ene.toro.media.PlaybackInfo is returned.
        return player != null ? player.getLatestPlaybackInfo() : new im.ene.toro.media.PlaybackInfo();
    }

    @Override
    public void initialize(Container container, im.ene.toro.media.PlaybackInfo playerState) {
        if (player == null) {
            // Rebuilds the helper after a release, using the URL from the latest bind.
            player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, Uri.parse(mediaUrl), "", VideoCache.createCacheFactory());
            player.addPlayerEventListener(playerListener);
        }
        player.initialize(container, playerState);
    }

    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void play() {
        if (player != null) {
            player.play();
            // Playback loops every time, and the zoom resize mode fills the frame by cropping.
            playerView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }

        // This runs even without a helper. mute and unmute then do nothing, but the icon is still
        // updated. For example, with the flag true the volume goes to 0 and the closed icon is
        // shown.
        if (VideoCache.getCacheEnabled()) {
            mute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_close_small));
        } else {
            unmute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_open_small));
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The listener is detached before release, and player is reset to null so that
            // initialize or the next bind builds a new helper.
            player.removePlayerEventListener(playerListener);
            player.release();
            player = null;
        }
    }

}
