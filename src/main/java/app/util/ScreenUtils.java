/*
 * Caches screen sizes read from the default display of the application's WindowManager and derives
 * the navigation bar height from them. Real size covers the whole display, while the plain size
 * leaves out some system decoration. The navigation bar height is the vertical difference between
 * the two. Each getter loads lazily on first use and keeps the value; refreshSizes reloads both
 * sizes but does not reset the navigation bar height.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import co.welmevia.application.WAApplication;

import app.ui.base.BaseActivity;

public class ScreenUtils {
    private static int height = 0;
    private static int realHeight = 0;
    private static int realWidth = 0;
    /**
     * -1 means not yet computed; once set, even to 0, it is returned from then on, and
     * refreshSizes does not clear it.
     */
    private static int navigationBarHeight = -1;

    public static int getNavigationBarHeight() {
        if (navigationBarHeight > -1) {
            return navigationBarHeight;
        }

        navigationBarHeight = 0;

        // e.g. a real height of 2400 and a usable height of 2274 give 126 pixels.
        navigationBarHeight = getRealHeight() - getHeight();

        return navigationBarHeight;
    }

    public static int getRealHeight() {
        // Zero also means not loaded, so if loading fails the display is queried again on the next
        // call.
        if (realHeight != 0) {
            return realHeight;

        } else {
            loadRealSize();
            return realHeight;
        }
    }

    public static int getRealWidth() {
        if (realWidth != 0) {
            return realWidth;

        } else {
            loadRealSize();
            return realWidth;
        }
    }

    public static int getHeight() {
        if (height != 0) {
            return height;

        } else {
            loadSize();
            return height;
        }
    }

    public static void hideKeyboard(BaseActivity activity) {

        if (activity != null && activity.getCurrentFocus() != null) {
            // Hide the keyboard for the focused view
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token; nothing is hidden when no view has focus.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private static void loadRealSize() {
        try {
            WindowManager windowManager = (WindowManager) WAApplication.getAppInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            Point size = new Point();
            display.getRealSize(size);

            realWidth = size.x;
            // If the lookup throws, the earlier values are kept, and they stay 0 when this is the
            // first load.
            realHeight = size.y;
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the cached real width, real height and height with fresh values.
     */
    public static void refreshSizes() {
        loadRealSize();
        loadSize();
    }

    private static void loadSize() {
        try {
            WindowManager windowManager = (WindowManager) WAApplication.getAppInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            height = size.y;
        } catch (Exception ignored) {
        }
    }
}
