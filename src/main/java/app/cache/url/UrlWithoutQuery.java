/*
 * A Glide URL whose cache key ignores the query string, so one path maps to one cached image.
 */
package app.cache.url;

import com.bumptech.glide.load.model.GlideUrl;

public class UrlWithoutQuery extends GlideUrl {
    public UrlWithoutQuery(String url) {
        super(url);
    }
    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        // This cuts at the last "?", so "a/b?x=1" is keyed as "a/b".
        String urlWithoutQuery = url.contains("?") ? url.substring(0, url.lastIndexOf("?")) : url;
        return urlWithoutQuery;
    }
}
