// Stand-in for Toro's ExoPlayerViewHelper: drives an ExoPlayer 2.14 SimpleExoPlayer shown in the ToroPlayer's PlayerView.
// Media is read through the given DataSource.Factory (network URIs; local file/content URIs are read directly).
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayerViewHelper {
    private final PlayerView playerView;
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final List<ToroPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private SimpleExoPlayer player;
    private PlaybackInfo playbackInfo = new PlaybackInfo();
    private float volume = 1f;
    private int lastState = -1;

    private final Player.Listener events = new Player.Listener() {
        @Override public void onPlaybackStateChanged(int state) { dispatch(); }
        @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { dispatch(); }
        @Override public void onRenderedFirstFrame() { for (ToroPlayer.EventListener l : listeners) l.onFirstFrameRendered(); }
    };

    /**
     * fileExt is ignored and every URI plays as a progressive stream, whereas Toro uses the
     * extension to choose the media source type, such as HLS or DASH.
     */
    public ExoPlayerViewHelper(ToroPlayer toroPlayer, Uri uri, String fileExt, DataSource.Factory dataSourceFactory) {
        if (!(toroPlayer.getPlayerView() instanceof PlayerView))
            throw new IllegalArgumentException("ToroPlayer#getPlayerView() must be a PlayerView");
        this.playerView = (PlayerView) toroPlayer.getPlayerView();
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void addPlayerEventListener(ToroPlayer.EventListener listener) { if (listener != null) listeners.add(listener); }
    public void removePlayerEventListener(ToroPlayer.EventListener listener) { listeners.remove(listener); }

    public void initialize(Container container, PlaybackInfo info) {
        if (info != null) playbackInfo = info;
        prepare();
    }

    private SimpleExoPlayer prepare() {
        if (player == null) {
            Context context = playerView.getContext();
            player = new SimpleExoPlayer.Builder(context).build();
            player.addListener(events);
            player.setVolume(volume);
            ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, dataSourceFactory))
                    .createMediaSource(MediaItem.fromUri(uri));
            long position = playbackInfo.getResumePosition();
            if (position == PlaybackInfo.TIME_UNSET) player.setMediaSource(source);
            else player.setMediaSource(source, position);
            player.prepare();
            playerView.setPlayer(player);
        }
        return player;
    }

    private void dispatch() {
        boolean playWhenReady = player.getPlayWhenReady();
        int state = player.getPlaybackState() * 2 + (playWhenReady && player.getPlaybackState() == Player.STATE_READY ? 1 : 0);
        if (state == lastState) return;
        lastState = state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING: for (ToroPlayer.EventListener l : listeners) l.onBuffering(); break;
            case Player.STATE_READY: for (ToroPlayer.EventListener l : listeners) { if (playWhenReady) l.onPlaying(); else l.onPaused(); } break;
            case Player.STATE_ENDED: for (ToroPlayer.EventListener l : listeners) l.onCompleted(); break;
            default: break;
        }
    }

    public void play() { prepare().setPlayWhenReady(true); }

    public void pause() { if (player != null) player.setPlayWhenReady(false); }

    public boolean isPlaying() { return player != null && player.getPlayWhenReady(); }

    public float getVolume() { return player != null ? player.getVolume() : volume; }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume);
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        if (player != null) playbackInfo = new PlaybackInfo(player.getCurrentWindowIndex(), Math.max(0, player.getCurrentPosition()));
        return playbackInfo;
    }

    public void release() {
        if (player == null) return;
        getLatestPlaybackInfo();
        if (playerView.getPlayer() == player) playerView.setPlayer(null);
        player.removeListener(events);
        player.release();
        player = null;
        lastState = -1;
    }
}
