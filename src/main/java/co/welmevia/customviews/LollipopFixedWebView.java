/*
 * A WebView that is built on a configuration context made from a new Configuration on API 21 and
 * 22, and on the given context on every other version.
 */
package co.welmevia.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        // The context is chosen in a static helper because the super call must be the
        // constructor's first statement.
        super(createFixedContext(context), attrs);
    }

    private static Context createFixedContext(Context context) {
        int build_version = Build.VERSION.SDK_INT;
        if (build_version >= Build.VERSION_CODES.LOLLIPOP &&
                build_version < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }
}
