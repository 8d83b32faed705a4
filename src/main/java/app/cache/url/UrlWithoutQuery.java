package app.cache.url;

import com.bumptech.glide.load.n.g_2;

public class UrlWithoutQuery extends g_2 {
    public UrlWithoutQuery(String url) {
        super(url);
    }
    @Override
    public String c() {
        String url = h();
        // Cuts at the last "?", so "a.jpg?t=1" and "a.jpg?t=2" both give "a.jpg".
        String urlWithoutQuery = url.contains("?") ? url.substring(0, url.lastIndexOf("?")) : url;
        return urlWithoutQuery;
    }
}
