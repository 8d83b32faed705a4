package media.player.core.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * What an ExoVideoPlayer needs: a context and the factory of the sources it reads the clip from.
 */
public class PlayerConfig {

    final Context context;
    final DataSource.Factory dataSourceFactory;

    PlayerConfig(Context context, DataSource.Factory dataSourceFactory) {
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
    }
}
