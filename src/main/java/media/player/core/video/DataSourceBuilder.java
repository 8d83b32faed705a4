/*
 * Second way into PlayerSetup: with(context) makes the builder, and createFactory wraps a source
 * factory in a DataSourceFactory, which is the PlayerConfig an ExoVideoPlayer takes.
 */
package media.player.core.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * PlayerSetup under the other names: DataSourceBuilder.with(context).createFactory(cacheSourceFactory).
 */
public class DataSourceBuilder extends PlayerSetup {

    DataSourceBuilder(Context context) {
        super(context);
    }

    public static DataSourceBuilder with(Context context) {
        return new DataSourceBuilder(context);
    }

    public DataSourceFactory createFactory(DataSource.Factory cacheSourceFactory) {
        return new DataSourceFactory(context, cacheSourceFactory);
    }
}
