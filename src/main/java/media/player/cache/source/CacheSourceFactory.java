/*
 * Wraps ExoPlayer's CacheDataSource.Factory as a plain DataSource.Factory, and each
 * createDataSource call delegates to it. The Builder collects a cache and flags, and build fixes
 * them into a new inner factory whose cache misses go to a DefaultDataSourceFactory on the
 * application instance.
 */
package media.player.cache.source;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import co.welmevia.application.WAApplication;

/**
 * Makes media sources that read through a disk cache and fetch misses from the network (or a
 * local file/content URI).
 */
public class CacheSourceFactory implements DataSource.Factory {

    private final CacheDataSource.Factory factory;

    private CacheSourceFactory(CacheDataSource.Factory factory) {
        this.factory = factory;
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }

    public static class Builder {
        private Cache cache;
        /**
         * Stays 0 unless setFlags is called, e.g. with CacheSource.FLAG_IGNORE_CACHE_ON_ERROR.
         */
        private int flags;

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * The current cache and flags are copied into the inner factory here, so setter calls
         * after build do not change a factory that was already built.
         */
        public CacheSourceFactory build() {
            return new CacheSourceFactory(new CacheDataSource.Factory()
                    .setCache(cache)
                    .setFlags(flags)
                    .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(WAApplication.getAppInstance())));
        }
    }
}
