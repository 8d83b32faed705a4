/*
 * Adds an inline video, driven by the Toro playback framework, to the promotion row. bind reuses
 * the parent binding, keeps the still image visible and stores the cover URL as the media URI;
 * Toro then calls initialize, play, pause and release as the row scrolls. The player helper is
 * created in initialize and nulled in release, and each method that touches it checks for null
 * first. A volume icon toggles mute, and each play starts muted.
 */
package co.welmevia.adapter.timeline;

import android.net.Uri;
import android.view.View;

import app.model2.Share;
import app.util.VideoCache;

import co.welmevia.app.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

import im.ene.toro.widget.Container;

import java.util.List;

public class PromotionVideoHolder extends PromotionHolder implements im.ene.toro.ToroPlayer {
    RoundedImageView volumeIcon;
    PlayerView playerView;
    im.ene.toro.exoplayer.ExoPlayerViewHelper player;
    Uri mediaUri;

    public PromotionVideoHolder(View itemView) {
        super(itemView);
        volumeIcon = itemView.findViewById(R.id.iv_openvolume);
        playerView = itemView.findViewById(R.id.playerViewPromotion);

        // Player and volume icon are made visible once here; bind never hides them.
        playerView.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(TimelineViewHolder holder, List<Share> data, int position, List<Object> payloads) {
        Share share = data.get(position);
        // super.bind calls the overridden setClickListeners, so the volume toggle below is
        // installed during this call.
        super.bind(holder, data, position, payloads);
        // The still image is shown again on each bind and hidden only when the player reports
        // onPlaying, so it covers the player until video actually plays.
        promotionImage.setVisibility(View.VISIBLE);
        String mediaUrl = share.getAdInfo().getMedia().getCoverUrl();

        setMediaUri(mediaUrl);


    }

    private void setMediaUri(String mediaUrl) {
        // A null or empty URL leaves mediaUri as it was: the previous item's value, or null on the
        // first bind.
        if (mediaUrl != null && !mediaUrl.isEmpty()) {
            mediaUri = Uri.parse(mediaUrl);
        }
    }

    @Override
    public void setClickListeners(TimelineViewHolder holder, List<Share> data, int position) {
        super.setClickListeners(holder, data, position);
        ItemClickListener listener = new ItemClickListener(holder, data) {
            @Override
            public void onItemClick(Share item, int position) {
                // With no player, isMuted returns false, so a click goes to mute, which does
                // nothing, yet the icon still switches to the closed image.
                if (playerView != null) {
                    if (isMuted()) {
                        unmute();
                        volumeIcon.setImageDrawable(getHost().getResources().getDrawable(R.drawable.ic_vol_open_small));
                    } else {
                        mute();
                        volumeIcon.setImageDrawable(getHost().getResources().getDrawable(R.drawable.ic_vol_close_small));
                    }
                }
            }
        };

        volumeIcon.setOnClickListener(listener);
    }

    private im.ene.toro.ToroPlayer.EventListener playerListener = new im.ene.toro.ToroPlayer.EventListener() {
        @Override
        public void onPlaying() {
            promotionImage.setVisibility(View.GONE);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onFirstFrameRendered() {

        }
    };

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
        // Toro plays this row only when at least 85% of it is visible in its parent: 0.9 plays,
        // 0.8 does not.
        return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public im.ene.toro.media.PlaybackInfo getCurrentPlaybackInfo() {
        // Without a player a new, empty PlaybackInfo is returned.
        return player != null ? player.getLatestPlaybackInfo() : new im.ene.toro.media.PlaybackInfo();
    }

    @Override
    public void initialize(Container container, im.ene.toro.media.PlaybackInfo playbackInfo) {
        // The helper is built from mediaUri as it stands at the first initialize; a later bind
        // that changes mediaUri leaves an existing helper untouched until release nulls it.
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

    public boolean isMuted() {
        return player != null && player.getVolume() == 0F;
    }

    public void mute() {
        if (player != null) {
            player.setVolume(0F);
        }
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
            // Each play sets repeat-all, mutes the player and shows the closed-volume icon, so a
            // promotion resumes muted even if it had been unmuted.
            playerView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            mute();

            volumeIcon.setImageDrawable(getHost().getResources().getDrawable(R.drawable.ic_vol_close_small));
            playerView.setResizeMode(4);
        }
    }

    public void unmute() {
        if (player != null) {
            player.setVolume(1F);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The event listener is removed before release and the field is nulled, so the next
            // initialize builds a fresh helper.
            player.removePlayerEventListener(playerListener);
            player.release();
            player = null;
        }
    }
}
