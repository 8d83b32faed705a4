package media.player.core.video;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The app's video player: one clip, shown in a PlayerView.
 */
public interface VideoPlayer {

    /** Every player, video, text and metadata event of ExoPlayer. */
    interface EventListener extends Player.Listener {
    }

    interface Listener extends EventListener {
    }

    /** true prepares (starts buffering) the clip at once instead of on play(). */
    void setAutoPrepare(boolean autoPrepare);

    /** Prepares the clip and starts it as soon as it can play (true), or holds it (false). */
    void setPlayWhenReady(boolean playWhenReady);

    void attachTo(PlayerView view);

    void setPlayerView(PlayerView view);

    void addListener(EventListener listener);

    Player getPlayer();

    /** true from play() until pause(), also while buffering and at the end of the clip. */
    boolean isPlaying();

    void play();

    void pause();

    void release();

    void setVolume(float volume);
}
