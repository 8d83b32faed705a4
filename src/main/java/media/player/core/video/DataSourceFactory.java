/*
 * PlayerConfig subtype that DataSourceBuilder.createFactory returns; it only passes its context
 * and source factory on.
 */
package media.player.core.video;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

/** The PlayerConfig that DataSourceBuilder makes. */
public class DataSourceFactory extends PlayerConfig {

    DataSourceFactory(Context context, DataSource.Factory dataSourceFactory) {
        super(context, dataSourceFactory);
    }
}
