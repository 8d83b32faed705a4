package co.welmevia.app;

import android.os.Bundle;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.events.AppInstall;

import app.actions.EventLogger;
import app.ui.base.BaseActivity;
import app.fileid.IntegrityChecker;
import app.model3.UserProfile;
import app.util.PrefsStore;
import app.util.ScreenUtils;
import app.util.prefs.AppPrefs;

/**
 * Start screen: runs the integrity checks, then forwards the launch extras and data to WelmeVia
 * and closes.
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ScreenUtils.refreshSizes();

		UserProfile p = PrefsStore.getUser(this);

		if (p != null) {
			Analytics.setUser(p.getId(), p.getUsername(), p.getPhone());
		}

		IntegrityChecker checker = new IntegrityChecker(this, new IntegrityChecker.ChecksCallback() {
			@Override
			public void onResult(String featureLabel) {

			}

			@Override
			public void onAllDone() {
				// Runs only once all checks have reported, and passes on the original intent so
				// its data reaches WelmeVia.
				launchWithData(WelmeVia.class, getIntent().getExtras(), getIntent().getData());
				finish();
			}
		});

		checker.runChecks();

		// The flag is marked before logging, so the install event is sent at most once.
		if (AppPrefs.isFirstOpen(this)) {
			AppPrefs.markFirstOpenDone(this);
			EventLogger.logEvent(AppInstall.getEventName());
		}
	}
}
