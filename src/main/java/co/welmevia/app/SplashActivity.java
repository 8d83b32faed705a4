/*
 * Forwards the launch intent's extras and data to MainActivity, then finishes so the splash screen
 * leaves the back stack.
 */
package co.welmevia.app;

import android.os.Bundle;

import app.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchWithData(MainActivity.class, getIntent().getExtras(), getIntent().getData());
        finish();
    }

}
