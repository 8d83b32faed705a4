/*
 * Shows a point of interest as a plain overlay panel: picture, name and formatted address,
 * follower, recent-shot and people-around counts, and a follow toggle. show stores the hosting
 * activity, makes the panel visible and calls bind to fill the views and rewire the click
 * listeners for the given Poi. It then hides the soft keyboard. follow and unfollow change the
 * count and buttons at once and undo the change if the request fails. close only hides the panel
 * and notifies the registered close listener.
 */
package co.welmevia.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.PoiFollowerUserListActivity;
import co.welmevia.app.R;

import app.actions.AppActions;
import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.image.ImageHelper;
import app.model.ShortCount;
import app.model2.Follow;
import app.model2.Poi;
import app.model2.PoiShare;
import app.model2.PrivacyLevel;
import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.ScreenUtils;

import retrofit2.Response;

public class PoiQuickViewLayoutV2 extends RelativeLayout {

    private Context context;
    private ImageView poiImage;
    private TextView poiName;
    private TextView poiDetails;
    private TextView followCountView;
    private TextView peopleAroundCountView;
    private TextView recentShotCountView;
    private TextView followCountText;
    private LinearLayout followCountLayout;
    private TextView recentShotText;
    private TextView peopleAroundText;
    private LinearLayout recentShotLayout;
    private Button followButton;
    private Button followingButton;
    /**
     * Holds a follow id rather than the POI's own id. bind copies poi.getFollowId(), a successful
     * follow stores the server's id, and unfollow sends it; -1 means not followed.
     */
    private Long poiId;
    private ShotApiService api;
    private PoiQuickViewV2CloseListener closeListener;
    /**
     * Set by show and used only to hide the keyboard; it may be null.
     */
    private BaseActivity activity;

    public PoiQuickViewLayoutV2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Inflating with this as the root makes the layout's views children of this panel before
        // initViews looks them up.
        View view = LayoutInflater.from(context).inflate(R.layout.item_poiquickview_discover_map_v2, this);
        initViews(view);
    }

    /**
     * Optimistic update: the counter and buttons flip before the request is sent, so the callback
     * only reverts them on failure.
     */
    private void unfollow(final Poi poi) {

        ShortCount followCount = poi.getFollowerCount();
        followCount.count--;
        followCountView.setText(followCount.toString());
        followButton.setVisibility(View.VISIBLE);
        followingButton.setVisibility(View.GONE);

        // The cast requires the view to live in a BaseActivity, as do the click handlers in bind.
        api.unfollow(poiId).enqueue(new ResponseCallback<Void>((BaseActivity) getContext()) {

            @Override
            public void onSuccess(Response<Void> response) {
                // Success only records that the POI is no longer followed; the screen already
                // reflects it.
                poi.setFollowId(-1L);
            }

            @Override
            protected void showError(String title, String reason) {
                super.showError(title, reason);
                resetButtons();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                resetButtons();
            }

            // Example: a count of 12 shown as 11 goes back to 12, and the following button
            // reappears.
            private void resetButtons() {
                poi.getFollowerCount().count++;
                followCountView.setText(poi.getFollowerCount().toString());
                followButton.setVisibility(View.GONE);
                followingButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews(View view) {
        // The service proxy is built once per view from the shared RetrofitClient and reused by
        // follow and unfollow.
        api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        poiImage = view.findViewById(R.id.iv_poi);
        poiName = view.findViewById(R.id.textViewPoiName);
        poiDetails = view.findViewById(R.id.tv_details_poi);
        LinearLayout buttonLayout = view.findViewById(R.id.button_layout);
        followCountLayout = view.findViewById(R.id.linearLayoutFollowCount);
        followCountView = view.findViewById(R.id.tv_follow_count_poi);
        recentShotLayout = view.findViewById(R.id.linearLayoutRecentShotCount);
        recentShotCountView = view.findViewById(R.id.textViewRecentShotCount);
        LinearLayout peopleAroundLayout = view.findViewById(R.id.linearLayoutPeopleAroundCount);
        peopleAroundCountView = view.findViewById(R.id.textViewPeopleAroundCount);
        followCountText = view.findViewById(R.id.tvFollowCountText);
        followCountText.setText(getResources().getString(R.string.followers));
        recentShotText = view.findViewById(R.id.textViewRecentShotText);
        recentShotText.setText(getResources().getString(R.string.string_recent_shots));
        peopleAroundText = view.findViewById(R.id.textViewPeopleAroundText);
        peopleAroundText.setText(getResources().getString(R.string.string_people_around));
        followButton = view.findViewById(R.id.bt_follow_poi);
        followButton.setText(getResources().getString(R.string.follow));
        followingButton = view.findViewById(R.id.bt_following_poi);
        followingButton.setText(getResources().getString(R.string.string_following));
        View close = view.findViewById(R.id.ImageViewClosePoiQuickView);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void follow(final Poi poi) {

        // Only a Navigator context gets the login check; when requireLogin returns false, nothing
        // is changed or sent.
        if (context instanceof Navigator && !AppActions.requireLogin((Navigator) context)) {
            return;
        }
        followButton.setVisibility(View.GONE);
        followingButton.setVisibility(View.VISIBLE);
        ShortCount followCount = poi.getFollowerCount();
        followCount.count++;
        followCountView.setText(followCount.toString());
        // The follow request is a public share of this POI with an empty label.
        PoiShare poiShare = new PoiShare();
        poiShare.setLabel("");
        poiShare.setPrivacy(PrivacyLevel.PUBLIC);
        poiShare.setPoiId(poi.getPoiId());
        api.createFollow(poiShare).enqueue(new ResponseCallback<Follow>((BaseActivity) getContext()) {
            @Override
            public void onSuccess(Response<Follow> response) {
                // Storing the returned id lets a later unfollow from this panel target the follow
                // just created.
                poiId = response.body().getFollowId();
                poi.setFollowId(poiId);
            }

            @Override
            protected void showError(String title, String reason) {
                super.showError(title, reason);
                resetButtons();
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                super.handleNetworkError(t);
                resetButtons();
            }

            private void resetButtons() {
                poi.getFollowerCount().count--;
                followCountView.setText(poi.getFollowerCount().toString());
                followButton.setVisibility(View.VISIBLE);
                followingButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from the close icon as well as by outside code; the listener, if set, is told each
     * time.
     */
    public void close() {
        setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Runs on every show and replaces the click listeners so they capture the latest Poi; the
     * follow state comes from the follow id alone.
     */
    public void bind(final Poi poi) {
        poiId = poi.getFollowId();
        // The trailing comma separates the name from the address shown in poiDetails. Without a
        // name the label is blanked, so no earlier name lingers.
        if (poi.getPoiName() != null){
            poiName.setText(poi.getPoiName() + ",");
        } else {
            poiName.setText("");
        }
        poiDetails.setText(AppActions.formatAddress(poi));
        followCountView.setText(poi.getFollowerCount().toString());
        peopleAroundCountView.setText((poi.getPeopleCount().toString()));
        recentShotCountView.setText(poi.getRecentCount().toString());
        followCountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiFollowerUserListActivity.startWithPoiId((BaseActivity) getContext(), poi.getPoiId());
            }
        });
        // Only the first media item is previewed; with none, resource 0 clears the previous image.
        if (poi.getMediaList() != null && !poi.getMediaList().isEmpty()) {
            ImageHelper.loadPreviewImage(poi.getMediaList().get(0), poiImage);
        } else {
            poiImage.setImageResource(0);
        }
        // Example: follow id 57 shows the following button, and -1 shows the follow button.
        followButton.setVisibility(poiId != -1 ? View.GONE : View.VISIBLE);
        followingButton.setVisibility(poiId != -1 ? View.VISIBLE : View.GONE);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(poi);
            }
        });
        followingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollow(poi);
            }
        });
        poiImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.openPoiTimeline(poi.getPoiId(), (BaseActivity) getContext());
            }
        });
        // Tapping the name opens the timeline, as the picture and the recent-shot row do.
        poiName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.openPoiTimeline(poi.getPoiId(), (BaseActivity) getContext());
            }
        });
        recentShotLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.openPoiTimeline(poi.getPoiId(), (BaseActivity) getContext());
            }
        });
    }

    /**
     * Keyboard hiding comes after bind and runs only when an activity is given, since it needs
     * that activity.
     */
    public void show(Poi poi, BaseActivity activity) {
        this.activity = activity;
        setVisibility(VISIBLE);
        bind(poi);
        if (this.activity != null){
            ScreenUtils.hideKeyboard(this.activity);
        }
    }

    /**
     * Optional; close checks it for null before calling onClose.
     */
    public void setPoiQuickViewInterface(PoiQuickViewV2CloseListener listener){
        this.closeListener = listener;
    }

    public interface PoiQuickViewV2CloseListener{
        void onClose();
    }
}
