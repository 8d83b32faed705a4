package co.welmevia.customviews;

import android.view.View;

/**
 * Immersive activity that also hides the device’s onscreen navigation bar.
 */
public abstract class ImmersiveNavActivity extends ImmersiveActivity {

    /**
     * Adds hiding the navigation bar, with content laid out beneath it, to the base flags.
     */
    @Override
    public int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

}
