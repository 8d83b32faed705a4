/*
 * Supplies cache-backed media source factories that all share one disk cache in the app's cache
 * directory. The cache is created lazily and evicts the least recently used content.
 */
package app.util;

import co.welmevia.application.WAApplication;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import media.player.cache.source.CacheSource;
import media.player.cache.source.CacheSourceFactory;

public class VideoCache {
    //90 MB
    private static final long MAX_FILE_SIZE = 90 * 1024 * 1024;
    private static SimpleCache cache = null;
    /**
     * Held in memory only, so it returns to true each time the process starts.
     */
    private static boolean cacheEnabled = true;

    public static CacheSourceFactory createCacheFactory() {
        initCache();
        CacheSourceFactory.Builder builder = new CacheSourceFactory.Builder();
        builder.setCache(cache);
        builder.setFlags(CacheSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return builder.build();
    }

    private static void initCache() {
        if (cache == null) {
            //Cache max size is 90 MB
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(MAX_FILE_SIZE);
            cache = new SimpleCache(new File(WAApplication.getAppInstance().getCacheDir().getPath()), evictor);
        }
    }

    public static boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean isEnable) {
        cacheEnabled = isEnable;
    }
}
