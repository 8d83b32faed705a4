package media.player.cache.source;

import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

/** Flags of a cached media source (ExoPlayer's CacheDataSource flags). */
public final class CacheSource {

    public static final int FLAG_IGNORE_CACHE_ON_ERROR = CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR;

    private CacheSource() {
    }
}
