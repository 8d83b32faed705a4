/*
 * Checks that the UrlWithoutQuery cache key is the URL without its query, so one file reached with
 * different query strings maps to one key.
 */
package app.cache.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlWithoutQueryTest {
    @Test
    public void cacheKeyDropsTheQuerySoSignedUrlsShareOneEntry() {
        assertEquals("https://cdn.example/a.jpg", new UrlWithoutQuery("https://cdn.example/a.jpg?t=1&s=x").getCacheKey());
        assertEquals(new UrlWithoutQuery("https://cdn.example/a.jpg?t=2").getCacheKey(),
                new UrlWithoutQuery("https://cdn.example/a.jpg").getCacheKey());
    }
}
