/*
 * Implements VideoPlayer with a SimpleExoPlayer built in the constructor, whose only media source
 * is a progressive source read through the config's data source factory. Preparation is lazy:
 * setAutoPrepare(true), setPlayWhenReady and play each call prepare, which prepares only while the
 * player is idle. The remaining methods forward straight to the player.
 */
package media.player.core.video;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * VideoPlayer over an ExoPlayer that plays one progressive clip (e.g. MP4) read through the
 * config's source factory.
 */
public class ExoVideoPlayer implements VideoPlayer {

    private final SimpleExoPlayer player;

    /**
     * cacheKey names the clip in the cache instead of its URI; empty uses the URI.
     */
    public ExoVideoPlayer(PlayerConfig config, Uri uri, String cacheKey) {
        player = new SimpleExoPlayer.Builder(config.context).build();
        MediaItem item = new MediaItem.Builder()
                .setUri(uri)
                .setCustomCacheKey(cacheKey == null || cacheKey.isEmpty() ? null : cacheKey)
                .build();
        // Setting the source does not load anything; loading begins only when prepare runs.
        player.setMediaSource(new ProgressiveMediaSource.Factory(config.dataSourceFactory).createMediaSource(item));
    }

    private void prepare() {
        // Skipped while buffering, ready or ended, so repeated calls from the methods below
        // prepare at most once per idle period.
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
    }

    @Override
    public void setAutoPrepare(boolean autoPrepare) {
        if (autoPrepare) prepare();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
        // Prepares even when the flag is false, so the clip can buffer while held.
        prepare();
    }

    @Override
    public void attachTo(PlayerView view) {
        view.setPlayer(player);
    }

    @Override
    public void setPlayerView(PlayerView view) {
        attachTo(view);
    }

    @Override
    public void addListener(EventListener listener) {
        player.addListener(listener);
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isPlaying() {
        // Reads the play-when-ready flag rather than whether frames are advancing.
        return player.getPlayWhenReady();
    }

    @Override
    public void play() {
        // Prepares first so a player that was never auto-prepared starts loading before play.
        prepare();
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }
}
