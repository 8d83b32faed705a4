/*
 * Plays a promotion video over the promotion image, driven by a Toro player container. bind runs
 * the parent's image binding, records the media cover URL as the video Uri and wires the volume
 * button. The container then calls initialize, play, pause and release through the ToroPlayer
 * methods. The ExoPlayerViewHelper is created lazily in initialize and dropped in release, so
 * every volume and playback method checks it for null first. The listener hides the image once
 * playback starts so that the video shows through.
 */
package co.welmevia.adapter.challenge.viewholder;

import android.net.Uri;
import android.view.View;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.model2.Share;
import app.util.VideoCache;

import im.ene.toro.widget.Container;

import java.util.List;

/**
 * A viewholder for displaying a promotion video in the challenge screen.
 */
public class ChallengePromotionVideoHolder extends ChallengePromotionHolder implements im.ene.toro.ToroPlayer {

    RoundedImageView volumeButton;
    PlayerView playerView;
    /**
     * Null until initialize builds it, and null again after release.
     */
    im.ene.toro.exoplayer.ExoPlayerViewHelper player;
    /**
     * Read only when initialize builds a new helper. setMediaUrl leaves the previous value in
     * place when it is given a null or empty URL.
     */
    Uri mediaUri;

    private im.ene.toro.ToroPlayer.EventListener playerListener = new im.ene.toro.ToroPlayer.EventListener() {

        @Override
        public void onPlaying() {
            // Only the playing event is handled. bind makes the image visible again for the next
            // item.
            promoImage.setVisibility(View.GONE);
        }

        @Override
        public void onBuffering() { }

        @Override
        public void onPaused() { }

        @Override
        public void onCompleted() { }

        @Override
        public void onFirstFrameRendered() { }
    };

    /**
     * Create a new view holder
     *
     * @param itemView the view to bind
     */
    public ChallengePromotionVideoHolder(View itemView) {
        super(itemView);

        volumeButton = itemView.findViewById(R.id.iv_openvolume);

        playerView = itemView.findViewById(R.id.playerViewPromotion);
        playerView.setVisibility(View.VISIBLE);

        volumeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        Share share = data.get(position);
        super.bind(holder, data, position);
        // onPlaying may have hidden the image for the previous item, so each bind shows it again
        // until the new video plays.
        promoImage.setVisibility(View.VISIBLE);

        String code = share.getAdInfo().getMedia().getCoverUrl();

        setMediaUrl(code);

        volumeButton.setOnClickListener(v -> {

            if (playerView == null) {
                return;
            }

            // Muted means a volume of exactly 0. A click switches between volume 0 and volume 1
            // and swaps the icon to match.
            if (isMuted()) {
                unmute();
                volumeButton.setImageDrawable(getChallengeContext().getResources().getDrawable(R.drawable.ic_vol_open_small));
            } else {
                mute();
                volumeButton.setImageDrawable(getChallengeContext().getResources().getDrawable(R.drawable.ic_vol_close_small));
            }

        });

    }

    public void setMediaUrl(String code) {

        if (code != null && !code.isEmpty()) {
            mediaUri = Uri.parse(code);
        }
    }

    public void mute() {
        if (player != null) {
            player.setVolume(0.0f);
        }
    }

    public void unmute() {
        if (player != null) {
            player.setVolume(1.0f);
        }
    }

    public boolean isMuted() {
        // Reports false when no helper exists.
        return player != null && player.getVolume() == 0.0f;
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
        // The holder asks to play only while at least 85% of its area is visible inside the
        // parent.
        return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public im.ene.toro.media.PlaybackInfo getCurrentPlaybackInfo() {
        // Without a helper, a fresh PlaybackInfo serves as the starting state.
        return player != null ? player.getLatestPlaybackInfo() : new im.ene.toro.media.PlaybackInfo();
    }

    @Override
    public void initialize(Container container, im.ene.toro.media.PlaybackInfo playerState) {
        if (player == null) {
            // The helper is built once per player lifetime, and later initialize calls reuse it
            // with the new container and state.
            player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, mediaUri, "", VideoCache.createCacheFactory());
            player.addPlayerEventListener(playerListener);
        }
        player.initialize(container, playerState);
    }

    @Override
    public int getPlayerOrder() {
        // The container orders players by their adapter position.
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
            // Every play loops the video and mutes it, so playback always starts silent with the
            // closed-volume icon. The zoom resize mode fills the frame by cropping.
            playerView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            mute();
            volumeButton.setImageDrawable(getChallengeContext().getResources().getDrawable(R.drawable.ic_vol_close_small));
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The listener is removed before release so that no further callbacks arrive. Setting
            // player to null makes the next initialize build a new helper.
            player.removePlayerEventListener(playerListener);
            player.release();
            player = null;
        }
    }
}
