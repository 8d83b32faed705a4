/*
 * Hosts a two-page pager, shop-around then wallet, with a tab strip over it. The page that opens
 * first comes from the "index" extra set by the static open methods. populateSections fixes the
 * page order, and both the pager adapter and setupTabs read that same order. The tab strip is
 * hidden for users who are not logged in.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.TabViewFactory;
import co.welmevia.customviews.header.WAToolbarHeader;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import app.actions.AppActions;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketActivity extends BaseActivity {


    /**
     * A constant's ordinal is used as the pager index, so the order of the constants must match
     * the insertion order in populateSections.
     */
    public enum Section {
        SHOP_AROUND, WALLET
    }
    private WAToolbarHeader toolbar;

    /**
     * LinkedHashMap keeps insertion order, so sections.values() gives SHOP_AROUND at index 0 and
     * WALLET at 1, matching their ordinals.
     */
    private Map<Section, PagerTab> sections = new LinkedHashMap<Section, PagerTab>();


    private ViewPager viewPager;


    private TabLayout tabLayout;

    private Boolean showTabs = false;


    private void populateSections() {

        sections.put(Section.SHOP_AROUND,new PagerTab(this.getString(R.string.string_shop_around), new ShopAroundFragment()));
        sections.put(Section.WALLET,new PagerTab(this.getString(R.string.wallet_transactions_full), new WalletFragment()));
    }


    /**
     * Same result as openSection(navigator, Section.SHOP_AROUND).
     */
    public static void openShopAround(Navigator navigator) {
        Bundle b = new Bundle();
        b.putInt("index", Section.SHOP_AROUND.ordinal());

        navigator.launchIntent(MarketActivity.class, b, null, true);
    }

    public static void openSection(Navigator navigator, Section section) {
        Bundle b = new Bundle();
        b.putInt("index", section.ordinal());

        navigator.launchIntent(MarketActivity.class, b, null, true);
    }

    private void setupTabs() {
        List<PagerTab>items = new ArrayList<>(sections.values());

        TabViewFactory.setTabs(this,
                tabLayout,
                items,
                false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setViewName(ViewName.Market);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        // Read once at creation, so logging in or out while this screen is open does not change
        // whether the tabs show.
        showTabs = AppActions.isLoggedIn(WAApplication.getAppContext());

        toolbar = (WAToolbarHeader) findViewById(R.id.waToolbarHeader);

        toolbar.setTitle(this.getString(R.string.string_market));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // A limit of 2 covers both pages, so neither fragment is torn down while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        populateSections();

        tabLayout.setupWithViewPager(viewPager);

        List<PagerTab>items = new ArrayList<>(sections.values());

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), items);

        viewPager.setAdapter(adapter);

        // Falls back to the shop-around page when the launch intent carries no index.
        int i = getIntent().getIntExtra("index", Section.SHOP_AROUND.ordinal());

        // Only the tab strip is hidden. The pager keeps both pages and still opens on the
        // requested index.
        if (!showTabs) {
            tabLayout.setVisibility(View.GONE);
        }

            viewPager.setCurrentItem(i);
            setupTabs();
    }
}
