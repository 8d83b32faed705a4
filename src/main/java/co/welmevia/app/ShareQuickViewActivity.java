/*
 * Shows one Share in a compact overlay over a touchable background. openShare packs the share, a
 * LayoutOptions preset, a Challenge and a source string into a bundle, then launches this activity
 * with a fade-in. onCreate reads these back by the same keys and binds them into
 * ShareQuickViewLayout. Tapping the item opens the passed Challenge, the menu opens the report
 * screen for the share, and hiding the layout or touching the background finishes the activity.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import co.welmevia.customviews.LayoutOptions;
import co.welmevia.customviews.ShareQuickViewLayout;

import app.challenge.Challenge;
import app.model2.Share;
import app.actions.ChallengeManager;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

public class ShareQuickViewActivity extends BaseActivity {
    private ShareQuickViewLayout shareLayout;
    private Share share;
    private RelativeLayout backgroundLayout;
    private LayoutOptions shareBuilder;
    private String wowSource;
    private Challenge challenges;

    public ShareQuickViewActivity() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_quickview);
        // These keys must match the ones openShare writes: "share", "builder", "wowSrc" and
        // "challenges".
        share = (Share) getIntent().getSerializableExtra("share");
        shareBuilder = (LayoutOptions) getIntent().getSerializableExtra("builder");
        wowSource = getIntent().getStringExtra("wowSrc");
        challenges = (Challenge) getIntent().getSerializableExtra("challenges");

        backgroundLayout = (RelativeLayout) findViewById(R.id.quickViewBackgroundLayout);
        shareLayout = ((ShareQuickViewLayout) findViewById(R.id.shareQuickViewLayout));
        shareLayout.bind(share, null, shareBuilder, wowSource);
        shareLayout.setShareQuickViewListener(new ShareQuickViewLayout.ShareQuickViewListener() {
            @Override
            public void onItemClicked(Share share) {
                // The clicked share argument is not used; the Challenge taken from the intent is
                // what gets opened.
                ChallengeManager.openChallenge(ShareQuickViewActivity.this, challenges);
            }

            @Override
            public void onMenuClicked() {
                ReportShotActivity.startWithShot(ShareQuickViewActivity.this, share, true);
            }

            @Override
            public void onHide() {
                finish();
            }
        });

        shareLayout.show();

        // Any touch on the background closes the screen; returning false leaves the event
        // unconsumed.
        backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                finish();
                return false;
            }
        });

    }

    /**
     * Returns silently when the navigator or the share is null; challenges may be null and is
     * passed through as is. The badge is hidden unless isQuickShot is true; for example, false
     * gives setHideBadge(true).
     */
    public static void openShare(final Navigator activity,
                                 final Share share, final Challenge challenges, final boolean isQuickShot) {
        if (activity == null || share == null) {
            return;
        }

        LayoutOptions quickViewBuilder = new LayoutOptions();
        quickViewBuilder.setEnabled(true);
        quickViewBuilder.setVisible(false);
        quickViewBuilder.setCompact(true);
        quickViewBuilder.setHideBadge(!isQuickShot);
        quickViewBuilder.setHideTitle(true);
        quickViewBuilder.setSelected(true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        bundle.putSerializable("builder", quickViewBuilder);
        bundle.putSerializable("challenges", challenges);
        // A fixed source string, stored as a Serializable; it is read back with getStringExtra
        // because the stored object is a String.
        bundle.putSerializable("wowSrc", "-105739197");

        activity.launchIntent(ShareQuickViewActivity.class, bundle, null, true);
        activity.setTransition(R.anim.fade_in_short, R.anim.stay);
    }

}
