/*
 * Hosts DiscoverMapFragment in one container and offers three static entry points, which differ in
 * what they pass to it: a pending search source through a static field on the fragment, a
 * search-open flag, or a share encoded as Gson JSON. The static launching flag makes later start
 * calls return early until onDestroy clears it.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.welmevia.customviews.ImmersiveActivity;

import app.model2.Share;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;

public class DiscoverActivity extends ImmersiveActivity {

    /**
     * Shared by all start methods: set before launching and cleared in onDestroy.
     */
    private static boolean launching;

    public static void startWithSource(Navigator nav, String source) {
        if (launching) return;
        launching = true;

        // The source is handed over through a static field on the fragment, not through intent
        // extras.
        DiscoverMapFragment.pendingSearch = source;
        nav.launchIntent(DiscoverActivity.class, null, null, true);
    }

    public static void startWithSearch(Navigator nav, boolean isSearchOpen) {
        if (launching) return;
        launching = true;

        Bundle args = new Bundle();
        args.putBoolean("isSearchOpen", isSearchOpen);
        nav.launchIntent(DiscoverActivity.class, args, null, true);
    }

    public static void startWithShare(Navigator nav, boolean isSearchOpen, Share share) {
        if (launching) return;
        launching = true;

        Bundle args = new Bundle();
        args.putBoolean("isSearchOpen", isSearchOpen);
        // The share travels as a Gson JSON string, which is passed to the fragment unparsed.
        args.putString(PrefsStore.SHARE_KEY, AppUtils.createGson().toJson(share));
        nav.launchIntent(DiscoverActivity.class, args, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);

        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String shareJson = "";
        Boolean openSearch = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Without extras, the defaults are false and ""; getStringExtra returns null when the
            // extras exist but hold no share key.
            openSearch = getIntent().getBooleanExtra("isSearchOpen", false);
            shareJson = getIntent().getStringExtra(PrefsStore.SHARE_KEY);
        }

        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would duplicate it.
        if (savedInstanceState != null) return;
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.add(R.id.fl_fragment, DiscoverMapFragment.newInstance(false, openSearch, shareJson));
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        launching = false;
    }
}
