package media.player.core.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Builds a PlayerConfig: PlayerSetup.from(context).withCache(cacheSourceFactory).
 */
public class PlayerSetup {

    final Context context;

    PlayerSetup(Context context) {
        this.context = context;
    }

    public static PlayerSetup from(Context context) {
        return new PlayerSetup(context);
    }

    /** The clip is read through the given (caching) source factory. */
    public PlayerConfig withCache(DataSource.Factory cacheSourceFactory) {
        return new PlayerConfig(context, cacheSourceFactory);
    }
}
