/*
 * Shows a point of interest: a fixed map centered on it, a header with its name, location text,
 * follower, people-around and recent-shot counts, follow and following buttons, and two tabs of
 * shots in a ViewPager. onCreate binds the views, builds the tabs and asks for the map. Only when
 * the map is ready does loadPoi(true) fetch the POI and bindPoi fill the header, because bindPoi
 * moves the map camera. Follow and unfollow change the shown follower count before the request
 * returns, disable both buttons while it runs, and undo the count at most once if it fails. The
 * static followChanged flag lets onBackPressed report RESULT_OK to the caller after a successful
 * change.
 */
package co.welmevia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;

import co.welmevia.customviews.TabViewFactory;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsPagerAdapter;

import app.api.ResponseCallback;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.actions.AppActions;
import app.image.ImageHelper;
import app.model2.Follow;
import app.model2.Poi;
import app.model2.PoiShare;
import app.model2.PrivacyLevel;
import app.model3.FollowStatus;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class TimelineOfPoiActivity extends BaseActivity implements
        OnMapReadyCallback, View.OnClickListener {

    /**
     * Static, so it is shared by every instance, and nothing in this class sets it back to false;
     * once true it stays true for later openings in the same process.
     */
    public static boolean followChanged = false;

    /**
     * Overwritten in onCreate by the "poiid" extra, or -1 when the extra is absent.
     */
    private Long poiId = 0l;
    /**
     * Starts as a placeholder holding only the id. loadPoi replaces it with the server copy, and
     * bindPoi, follow and unfollow read from it.
     */
    private Poi poi;
    private ShotApiService poiService;
    private ImageView backButton;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private List<PagerTab> tabs = new ArrayList<>();


    private GoogleMap map;

    private TextView locationDetailText;
    private TextView poiNameText;
    private TextView followCountText;
    private TextView recentShotCountText;
    private TextView peopleAroundCountText;
    TextView followText;
    TextView recentShotText;
    TextView peopleAroundText;
    public ImageView poiImage;
    private LinearLayout followLayout;

    LinearLayout recentShotCountLayout;
    public ImageView backIcon;
    private ImageView gridListButton;
    /**
     * 1 while the button shows the list icon with tag "0", and 0 while it shows the grid icon with
     * tag "1"; onPageSelected uses it to restore the icon and tag.
     */
    private int viewMode = 1;


    private Button followingButton;
    private Button followButton;

    /**
     * Builds a public follow share with an empty label, raises the local follower count and shows
     * it at once, then sends the request; sendFollowRequest lowers it again on failure. Example: a
     * count of 10 shows 11 immediately and returns to 10 if the call fails.
     */
    private void follow() {
        PoiShare poiShare = new PoiShare();
        poiShare.setLabel("");
        poiShare.setPrivacy(PrivacyLevel.PUBLIC);
        poiShare.setPoiId(poi.getPoiId());
        poi.getFollowerCount().count++;
        followCountText.setText(poi.getFollowerCount().toString());
        sendFollowRequest(poiShare);
    }

    /**
     * Tab order matters: index 0 holds the tops fragment and index 1 the recent one, which onClick
     * relies on when the recent-shot count opens page 1.
     */
    private void addTabs() {
        tabs.add(new PagerTab(getString(R.string.string_tops), new PoiTimelineRecentFragment()));
        tabs.add(new PagerTab(getString(R.string.string_recent), new TimelinePoiRecentFragment()));
    }


    /**
     * Mirror of follow: lowers the count first, disables both buttons, then asks the server to
     * remove the follow with the given follow id.
     */
    private void unfollow(Long poiId) {
        poi.getFollowerCount().count--;
        followCountText.setText(poi.getFollowerCount().toString());
        setFollowButtonsEnabled(false);
        poiService.unfollow(poiId).enqueue(new ResponseCallback<Void>(this) {
            // Ensures the count is put back only once, even if both the error path and the
            // network-error path run.
            private boolean countRestored = false;

            private void restoreFollowerCount() {
                if (countRestored) return;
                countRestored = true;
                poi.getFollowerCount().count++;
                followCountText.setText(poi.getFollowerCount().toString());
            }

            @Override
            protected void showError(String title, String message) {
                restoreFollowerCount();
                setFollowButtonsEnabled(true);
                super.showError(title, message);
            }

            @Override
            public void onSuccess(Response<Void> response) {
                Analytics.poiUnfollow(getViewName());
                // Switches the buttons to "follow", refetches the POI without rebinding, so the
                // model gets the server counts while the screen keeps the local value, and sets
                // the flag that onBackPressed reads.
                updateFollowState(FollowStatus.NONE);
                loadPoi(false);
                followChanged = true;
                setFollowButtonsEnabled(true);
            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                restoreFollowerCount();
                setFollowButtonsEnabled(true);
            }
        });
    }

    /**
     * bindAfterLoad is true only for the first load from onMapReady; follow and unfollow pass
     * false to refresh the model without redrawing the header. Failures use ResponseCallback's
     * default handling and leave poi unchanged.
     */
    private void loadPoi(final boolean bindAfterLoad) {
        poiService.getPoi(poiId).enqueue(new ResponseCallback<Poi>(this) {
            @Override
            public void onSuccess(Response<Poi> response) {
                poi = response.body();
                if (bindAfterLoad) bindPoi();
            }
        });
    }

    private void sendFollowRequest(PoiShare poiShare) {
        setFollowButtonsEnabled(false);
        poiService.createFollow(poiShare).enqueue(new ResponseCallback<Follow>(this) {
            private boolean countRestored = false;

            // Undoes the increment made in follow(), guarded by countRestored so it runs at most
            // once.
            private void restoreFollowerCount() {
                if (countRestored) return;
                countRestored = true;
                poi.getFollowerCount().count--;
                followCountText.setText(poi.getFollowerCount().toString());
            }

            @Override
            protected void showError(String title, String message) {
                restoreFollowerCount();
                setFollowButtonsEnabled(true);
                super.showError(title, message);
            }

            @Override
            public void onSuccess(Response<Follow> response) {
                Analytics.poiFollow(getViewName());
                loadPoi(false);
                // Uses the status returned by the server; WAITING hides both buttons.
                updateFollowState(response.body().getFollowStatus());
                followChanged = true;
                setFollowButtonsEnabled(true);
            }

            @Override
            protected void handleNetworkError(Throwable error) {
                super.handleNetworkError(error);
                restoreFollowerCount();
                setFollowButtonsEnabled(true);
            }
        });
    }

    /**
     * A null id makes launch do nothing; the id goes under "poiid", the key that onCreate reads.
     */
    public static void launch(Navigator navigator, Long poiId) {
        if (poiId == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("poiid", poiId);
        navigator.navigateWithExtras(TimelineOfPoiActivity.class, bundle);
    }

    private void setupTabStyle() {
        TabViewFactory.setTabs(this, tabLayout, tabs, true);
    }

    private void setFollowButtonsEnabled(boolean enabled) {
        followingButton.setEnabled(enabled);
        followButton.setEnabled(enabled);
    }

    private void updateFollowState(FollowStatus followStatus) {
        // Matches through the enum's name, so FOLLOWING, NONE and WAITING each pick a button
        // layout; any other value leaves the visibilities as they are.
        switch (FollowStatus.valueOf(followStatus.toString())) {
            case FOLLOWING:
                followingButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                break;
            case NONE:
                followButton.setVisibility(View.VISIBLE);
                followingButton.setVisibility(View.GONE);
                break;
            case WAITING:
                followingButton.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Needs map to be set and poi loaded, which onMapReady ensures by calling loadPoi(true) only
     * after storing the map. The click handlers are attached each time this runs.
     */
    private void bindPoi() {
        poiNameText.setText(poi.getPoiName());
        locationDetailText.setText(poi.getFormattedName());
        followCountText.setText(poi.getFollowerCount().toString());
        peopleAroundCountText.setText(poi.getPeopleCount().toString());
        recentShotCountText.setText(poi.getRecentCount().toString());

        followLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.navigate(getViewName(), ViewName.PoiFollowerUserList);
                startActivity(new Intent(TimelineOfPoiActivity.this, PoiFollowerUserListActivity.class).putExtra("poiid", poiId));
            }
        });

        updateFollowState(this.poi.getFollowStatus());

        // Centers on the POI coordinate at zoom level 15 without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getPoiCoordinate().getLat(), poi.getPoiCoordinate().getLon()), 15.0f));
        // Only the first media item is shown; with no media, poiImage keeps whatever the layout
        // gives it.
        if (poi.getMediaList() != null && !poi.getMediaList().isEmpty()) {

            ImageHelper.loadPreviewImage(poi.getMediaList().get(0), poiImage);


        }


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When requireLogin returns false, no follow is sent and the count does not
                // change.
                if (!AppActions.requireLogin(TimelineOfPoiActivity.this)) return;
                follow();
            }
        });

        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unfollow(poi.getFollowId());
            }
        });
    }

    // Public methods

    public Poi getPoi() {
        return poi;
    }

    /* Overrides */

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        if (followChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linearLayoutRecentShotCount:
                viewPager.setCurrentItem(1);
                break;
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.imageViewPoiTimelinegridList:
                // The tag names the mode the tap selects: "0" sets viewMode 0, shows the grid icon
                // and stores "1"; "1" sets viewMode 1, shows the list icon and stores "0".
                String gridListButtonTag = (String) gridListButton.getTag();
                switch (gridListButtonTag) {
                    case "0":
                        gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
                        gridListButton.setTag("1");
                        viewMode = 0;
                        break;
                    case "1":
                        gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
                        gridListButton.setTag("0");
                        viewMode = 1;
                        break;
                }
                // Both tab fragments are told through the default EventBus, each by its own event
                // type, so both switch layout on the same tap.
                EventBus.getDefault().post(new PoiTimelineRecentFragment.GridListChangedEvent());
                EventBus.getDefault().post(new TimelinePoiRecentFragment.ChangeGridListEvent());

                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_timeline);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_profile);
        // The map loads asynchronously; onMapReady starts the POI load.
        mapFragment.getMapAsync(this);

        poiImage = findViewById(R.id.imageViewPoi);
        backIcon = findViewById(R.id.imageViewBack);
        backIcon.setOnClickListener(this);
        gridListButton = findViewById(R.id.imageViewPoiTimelinegridList);
        gridListButton.setOnClickListener(this);

        poiNameText = findViewById(R.id.textViewPoiName);
        followingButton = findViewById(R.id.buttonFollowing);
        followingButton.setText(getResources().getString(R.string.string_following));
        followButton = findViewById(R.id.buttonFollow);
        followButton.setText(getResources().getString(R.string.string_follow));

        locationDetailText = findViewById(R.id.textViewLocationDetail);

        followLayout = findViewById(R.id.linearLayoutFollow);
        LinearLayout peopleAroundCountLayout = findViewById(R.id.linearLayoutPeopleAroundCount);
        peopleAroundCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TimelineOfPoiActivity.this, PoiPeopleAroundListActivity.class).putExtra("poiid", poiId));
            }
        });


        followCountText = findViewById(R.id.textViewFollowCount);
        recentShotCountText = findViewById(R.id.textViewRecentShotCount);
        peopleAroundCountText = findViewById(R.id.textViewPeopleAroundCount);


        followText = findViewById(R.id.textViewFollowText);
        followText.setText(getResources().getString(R.string.followers));

        recentShotText = findViewById(R.id.textViewRecentShotText);
        recentShotText.setText(getResources().getString(R.string.string_recent_shots));

        peopleAroundText = findViewById(R.id.textViewPeopleAroundText);
        peopleAroundText.setText(getResources().getString(R.string.string_people_around));


        viewPager = findViewById(R.id.viewpager);
        // A limit of 1 keeps the neighbouring page alive, which with two tabs keeps both
        // fragments.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = findViewById(R.id.tabs);
        addTabs();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), tabs));
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug(("onPageSelected " + position));

                switch (position) {
                    case 0:
                        gridListButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        gridListButton.setVisibility(View.VISIBLE);
                        break;
                }

                // Every position except 3 resets the icon and tag from viewMode, so after a swipe
                // the button matches the current mode.
                switch (position) {
                    case 3:
                        break;

                    default:
                        if (viewMode == 0) {
                            gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.grid_icon));
                            gridListButton.setTag("1");
                        } else if (viewMode == 1) {
                            gridListButton.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
                            gridListButton.setTag("0");
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupTabStyle();

        poiId = getIntent().getLongExtra("poiid", -1L);

        // Placeholder holding only the id, so poi is not null before the load returns.
        poi = new Poi();
        poi.setPoiId(poiId);

        poiService = RetrofitClient.getRetrofit()
                .create(ShotApiService.class);

        // Back



        backButton = (ImageView) findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this);

        // Tapping the recent-shot count goes through onClick, which moves the pager to tab 1.
        recentShotCountLayout = (LinearLayout) findViewById(R.id.linearLayoutRecentShotCount);
        recentShotCountLayout.setOnClickListener(this);


    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Style and gesture settings apply on every callback, while the guard below keeps only the
        // first map and starts a single bound load.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.profile_map_style_new));
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        if (this.map != null) return;
        this.map = googleMap;

        loadPoi(true);
    }
}
