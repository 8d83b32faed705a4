/*
 * Plays a timeline video on top of the image holder it extends: the inherited image view is the
 * thumbnail, and a spinner and volume icon sit beside a Toro-driven player. bind loads the
 * thumbnail, picks the local or remote address, and keeps or rebuilds the player helper depending
 * on whether the address changed. Toro then calls initialize, play, pause and release, and the
 * event listener swaps thumbnail, spinner and volume icon as playback state changes. The mute
 * choice is written to VideoCache's enabled flag and read back in play.
 */
package co.welmevia.adapter.timeline;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.model2.ShareMedia;
import app.image.ImageHelper;
import app.util.VideoCache;

import co.welmevia.app.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.widget.Container;

public class VideoHolder extends NestedImageHolder implements im.ene.toro.ToroPlayer {
    Uri mediaUri;
    PlayerView playerView;
    ImageView volumeIcon;
    im.ene.toro.exoplayer.ExoPlayerViewHelper player;
    ShareMedia item;
    ProgressBar progressBar;
    /**
     * One listener object per holder, added to every helper this holder creates.
     */
    private im.ene.toro.ToroPlayer.EventListener playerListener = new im.ene.toro.ToroPlayer.EventListener() {
        // Belongs to the listener rather than the bound item, so it is never reset: only the first
        // buffering in the holder's lifetime shows the thumbnail again.
        private boolean firstBuffering = true;
        @Override
        public void onPlaying() {
            timber.log.Timber.d("onPlaying " + item.getAwsId());
            // Once frames play, the thumbnail and spinner are hidden and the volume icon is shown.
            mediaView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompleted() {
            timber.log.Timber.d("onCompleted " + item.getAwsId());
            // Completion and pause both bring the thumbnail back over the player.
            mediaView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPaused() {
            timber.log.Timber.d("onPaused " + item.getAwsId());
            mediaView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBuffering() {
            timber.log.Timber.d("onBuffering " + item.getAwsId());
            if (firstBuffering) {
               mediaView.setVisibility(View.VISIBLE);
               firstBuffering = false;
            }
            // Every buffering shows the spinner and hides the volume icon until onPlaying reverses
            // both.
            progressBar.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.GONE);
        }

        @Override
        public void onFirstFrameRendered() {
            timber.log.Timber.d("onFirstFrameRendered " + item.getAwsId());
        }
    };

    public VideoHolder(View itemView) {
        super(itemView);
        playerView = itemView.findViewById(R.id.player);
        volumeIcon = itemView.findViewById(R.id.ivVolume);
        progressBar = itemView.findViewById(R.id.pbVideo);

        // State before any playback: thumbnail and spinner visible, volume icon hidden.
        mediaView.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.VISIBLE);

        // The player view's repeat toggle offers only repeat-all; play also sets the player itself
        // to repeat all.
        playerView.setRepeatToggleModes(Player.REPEAT_MODE_ALL);
    }

    @Override
    public void bind(int position, ShareMedia share) {
        // super.bind loads the thumbnail and attaches the tap gesture listeners before the video
        // state is set.
        super.bind(position, share);
        item = share;
        timber.log.Timber.d("bind " + item.getAwsId());
        // The old URI decides below whether the existing player can be kept: binding the same
        // address again makes Uri.equals true, so no new player is built.
        Uri previousUri = mediaUri;
        // A pending item still plays from its local path; otherwise ImageHelper builds the remote
        // URL.
        if (item.isPending()) {
            mediaUri = Uri.parse(share.getLocalMediaUrl());
        } else {
            mediaUri = Uri.parse(ImageHelper.getUrl(item));
        }

        // A player is created here only when none exists. After release sets it to null, the next
        // bind or e(...) creates a new one. A player left over for a different address is released first.
        if (player != null && !mediaUri.equals(previousUri)) {
            player.release();
            player = null;
        }
        if (player == null) {
            player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, mediaUri, "", VideoCache.createCacheFactory());
            player.addPlayerEventListener(playerListener);
            player.play();
            player.pause();
        }

        setupVolumeToggle();
    }

    private void setupVolumeToggle() {
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView != null) {
                    // With no helper, or no player attached to the view, isVolumeMuted is false,
                    // so the click takes the mute branch, where mute does nothing and only the
                    // icon and flag change.
                    if (isVolumeMuted()) {
                        unmute();
                        volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_open_small));
                        // Unmuting stores false in the VideoCache flag and muting stores true;
                        // play reads the flag to pick the starting volume and icon.
                        VideoCache.setCacheEnabled(false);
                    } else {
                        mute();
                        volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_close_small));
                        VideoCache.setCacheEnabled(true);
                    }
                }
            }
        });
    }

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
        // Same 85% visibility threshold as the promotion video: 0.86 plays, 0.84 does not.
        return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public im.ene.toro.media.PlaybackInfo getCurrentPlaybackInfo() {
        return player != null ? player.getLatestPlaybackInfo() : new im.ene.toro.media.PlaybackInfo();
    }

    @Override
    public void initialize(Container container, im.ene.toro.media.PlaybackInfo playbackInfo) {
        timber.log.Timber.d("initialize " + item.getAwsId());
        // A helper made here is not played and paused first as in bind; it goes straight to Toro's
        // initialize with the given playback info.
        if (player == null) {
            player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, mediaUri, "", VideoCache.createCacheFactory());
            player.addPlayerEventListener(playerListener);
        }
        player.initialize(container, playbackInfo);
    }

    @Override
    public int getPlayerOrder() {
        return getAdapterPosition();
    }

    public boolean isVolumeMuted() {
        // The view, the helper and the view's attached player must all exist; otherwise this
        // reports unmuted.
        return playerView != null && player != null && playerView.getPlayer() != null && player.getVolume() == 0F;
    }

    public void mute() {
        if (playerView != null && player != null && playerView.getPlayer() != null) {
            player.setVolume(0F);
        }
    }

    @Override
    public void pause() {
        timber.log.Timber.d("pause " + item.getAwsId());
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void play() {
        timber.log.Timber.d("play " + item.getAwsId());

        if (player != null) {
            player.play();
            playerView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setResizeMode(4);
        }

        // Volume and icon follow the stored VideoCache flag even without a player; then mute and
        // unmute do nothing and only the icon changes.
        if (VideoCache.getCacheEnabled()) {
            mute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_close_small));
        } else {
            unmute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_open_small));
        }
    }

    public void unmute() {
        if (playerView != null && player != null && playerView.getPlayer() != null) {
            player.setVolume(1F);
        }
    }

    @Override
    public void release() {
        timber.log.Timber.d("release " + item.getAwsId());
        // The thumbnail is shown again before the helper is released, so the row shows the image
        // rather than an empty player afterwards.
        mediaView.setVisibility(View.VISIBLE);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public String toString() {
        // Debug text labeled ExoPlayer with the identity hash and adapter position.
        return "ExoPlayer{" +
                hashCode() + " " +
                getAdapterPosition() + '}';
    }
}
