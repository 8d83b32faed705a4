package co.welmevia.customviews;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.ui.base.BaseActivity;

/**
 * Provide convenience methods to toggle device’s onscreen status bar and
 * navigation bar.
 */
public abstract class ImmersiveActivity extends BaseActivity {

    /**
     * KITKAT is API level 19.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Returns extra flags to set when the system UI is hidden.
     * <p>
     * By default nothing extra is hidden; subclasses override this.
     */
    public int getSystemUiFlags() {
        return 0;
    }

    /**
     * Whenever the fullscreen flag is cleared, the bars are hidden again, so they stay visible
     * only briefly while this listener is set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void listenSystemUiVisibility() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // If the fullscreen flag got cleared,
                        // restore our immersive status.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            hideSystemUi();
                        }
                    }
                }
        );
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the bars first, then starts watching for them to reappear.
        hideSystemUi();
        listenSystemUiVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the bars are shown. Otherwise clearing the fullscreen
        // flag would trigger it and hide them again.
        removeSystemUiListener();
        showSystemUi();
    }

    /**
     * Show the system bars again and clear the window flags set in {@link #hideSystemUi()}.
     */
    public void showSystemUi() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Hide the status bar and whatever {@link #getSystemUiFlags()} adds,
     * lay the window out without limits and keep the screen on.
     */
    public void hideSystemUi() {
        int systemUiVisibilityFlag = getSystemUiFlags()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode and the stable layout flag are only added from KitKat on.
        if (isKitKat()) {
            systemUiVisibilityFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The screen stays on while the bars are hidden; showSystemUi clears this.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlag);
    }

}
