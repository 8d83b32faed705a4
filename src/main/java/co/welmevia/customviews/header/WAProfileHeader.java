/*
 * A header bar that shows one of two states depending on whether a user is logged in. Logged-out
 * users see a tap-to-join prompt. Logged-in users see their photo, name, level badge and coin
 * balance. A single onClick routes wallet, join, settings and profile taps to screens through the
 * hosting Navigator, which init casts from the context. The view registers with the default
 * EventBus while attached to a window. Its sticky subscribers reload or reset the photo, show the
 * wallet coach mark, rebind the balance, or recompute the login state. Most subscribers remove
 * their sticky event, so each post is handled once.
 */
package co.welmevia.customviews.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.app.JoinDialogActivity;
import co.welmevia.app.MarketActivity;
import co.welmevia.app.ProfileActivity;
import co.welmevia.app.R;
import co.welmevia.app.SettingsActivity;
import co.welmevia.application.WAApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.media.url.MediaUrls;
import app.model.MediaKind;
import app.model3.UserProfile;
import app.ui.base.Navigator;
import app.util.CoachMark;
import app.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WAProfileHeader extends RelativeLayout implements View.OnClickListener {

    private Navigator activity;
    private TextView userNameView, coinCountView, userLevelView;
    private ImageView settingsIcon, walletIcon, settingsUnauthIcon, walletUnauthIcon, profileImage;
    private Context context;
    private RelativeLayout userHeaderLayout;
    private RelativeLayout joinHeaderLayout;

    private LinearLayout levelLayout;
    private LinearLayout shotCoinLayout;
    private ImageView whatsArounderImage, levelImage, shotModImage, tapJoinImage;
    private TextView tapToJoinView;

    public WAProfileHeader(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // inflate the header layout
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_profile, this);
        // In layout preview, return right after inflating, so no Navigator cast, click wiring or
        // stored-user reads run inside the editor.
        if (this.isInEditMode()) {
            return;
        }
        this.context = context;
        // The host context must implement Navigator, or this cast throws a ClassCastException;
        // every click handler passes this reference on.
        activity = (Navigator) context;

        // header for not logged in user
        joinHeaderLayout = headerView.findViewById(R.id.joinHeaderLayout);
        tapJoinImage = headerView.findViewById(R.id.ivTapJoin);
        tapJoinImage.setOnClickListener(this);
        tapToJoinView = headerView.findViewById(R.id.tvTapJoin);
        tapToJoinView.setOnClickListener(this);

        //header for logged in user
        userHeaderLayout = headerView.findViewById(R.id.userHeaderLayout);

        userLevelView = headerView.findViewById(R.id.tvUserLevel);
        levelLayout = headerView.findViewById(R.id.linearLayoutLevel);
        profileImage = headerView.findViewById(R.id.iv_profile);
        profileImage.setOnClickListener(this);
        userNameView = headerView.findViewById(R.id.tvUserName);
        coinCountView = headerView.findViewById(R.id.tvShotcoinCount);
        LinearLayout balanceInfoLayout = headerView.findViewById(R.id.balanceInfoLayout);
        shotCoinLayout = headerView.findViewById(R.id.linearlayoutShotCoin);
        whatsArounderImage = headerView.findViewById(R.id.imageViewWhatsArounder);
        shotModImage = headerView.findViewById(R.id.imageViewShotMod);
        levelImage = headerView.findViewById(R.id.imageViewLevel);
        // This call must come after the join and user views above are assigned, because it touches
        // them. It does not need the wallet and settings icons looked up below.
        updateHeaderState();

        //common views for both headers
        walletIcon = headerView.findViewById(R.id.ivWallet);
        walletIcon.setOnClickListener(this);
        walletUnauthIcon = headerView.findViewById(R.id.ivWalletUnauth);
        walletUnauthIcon.setOnClickListener(this);

        settingsIcon = headerView.findViewById(R.id.ivSettings);
        settingsIcon.setOnClickListener(this);
        settingsUnauthIcon = headerView.findViewById(R.id.ivSettingsUnauth);
        settingsUnauthIcon.setOnClickListener(this);

    }

    /**
     * Builds a thumbnail URL from the stored user and loads it with a circle crop. The
     * profileimage drawable shows until the request finishes.
     */
    private void loadProfileImage() {
        final UserProfile currentUserProfile = PrefsStore.getUser(WAApplication.getAppInstance());
        String url = ImageHelper.getThumbnailProfileUrl(currentUserProfile);
        Glide.with(WAApplication.getAppInstance()).load(url).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.profileimage)).into(profileImage);
    }

    /**
     * Exactly one of the two header layouts is visible after this runs. The logged-in branch also
     * refreshes the photo, the level badge and the name from the stored user.
     */
    private void updateHeaderState() {

        if (AppActions.isLoggedIn(WAApplication.getAppInstance())) {
            joinHeaderLayout.setVisibility(GONE);
            userHeaderLayout.setVisibility(VISIBLE);
            loadProfileImage();
            updateLevelInfo();
            updateUserName();
        } else {
            joinHeaderLayout.setVisibility(VISIBLE);
            userHeaderLayout.setVisibility(GONE);
            tapToJoinView.setText(getResources().getString(R.string.tap_to_join));
        }

    }

    /**
     * The level badge views are filled from the stored user. The tooltip text is captured in the
     * listener's closure at bind time, so a later change to the stored user needs another call
     * here.
     */
    private void updateLevelInfo() {
        final UserProfile currentUser = PrefsStore.getUser(WAApplication.getAppInstance());
        AppActions.bindLevelBadge(shotModImage, whatsArounderImage, levelImage, userLevelView, currentUser);

        // The tooltip is wired only when the stored user has a next-level text; it is read at
        // click time.
        if (currentUser != null && currentUser.getNextLevelXp() != null) {
            levelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoachMark.showTextTooltip(levelLayout.getContext(), levelLayout, "" + currentUser.getNextLevelXp().toString());
                }
            });
        }
    }

    /**
     * The display name comes from AppActions for the stored profile.
     */
    private void updateUserName() {
        final UserProfile currentUserProfile = PrefsStore.getUser(WAApplication.getAppInstance());
        userNameView.setText(AppActions.getDisplayName(currentUserProfile));
    }

    /**
     * Rebinds the balance with animation on, then re-evaluates logged-in state, which also reloads
     * the photo, level and name.
     */
    public void refreshBalanceAndState() {
        AppActions.bindBalanceClick(getContext(), coinCountView, shotCoinLayout, null, true);
        updateHeaderState();
    }

    /**
     * Like refreshBalanceAndState, but it only refreshes the level badge and does not toggle
     * between the two headers.
     */
    public void refreshBalanceAndLevel() {
        AppActions.bindBalanceClick(getContext(), coinCountView, shotCoinLayout, null, true);
        updateLevelInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here delivers any sticky event posted while the view was detached. It is
        // paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Each logged-in icon shares its case with its logged-out twin, so wallet, join and
        // settings behave the same in both headers.
        switch (v.getId()) {
            case R.id.ivWallet:
            case R.id.ivWalletUnauth:
                MarketActivity.openShopAround(activity);
                break;
            case R.id.ivTapJoin:
            case R.id.tvTapJoin:
                JoinDialogActivity.showJoinDialog(activity);
                break;
            case R.id.ivSettings:
            case R.id.ivSettingsUnauth:
                SettingsActivity.launch(activity);
                break;
            case R.id.iv_profile:
                ProfileActivity.startMyProfile(activity);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event for setting user photo
     */
    public static class UserPhotoEvent {
        /**
         * The user whose profile URL the photo subscriber loads.
         */
        public UserProfile user;

        public UserPhotoEvent(UserProfile mContext) {
            this.user = mContext;
            // Constructing a photo event drops any pending sticky reset, so a reset posted earlier
            // is not delivered after a newer photo.
            EventBus.getDefault().removeStickyEvent(ResetImageEvent.class);
        }

    }

    /**
     * Load profile photo
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoadUserPhotoEventURL(UserPhotoEvent e) {
        // The sticky event is removed on receipt, so a header that registers later does not reload
        // the same photo.
        EventBus.getDefault().removeStickyEvent(UserPhotoEvent.class);

        String url = MediaUrls.getProfileUrl(e.user, MediaKind.THUMBNAIL_PROFILE);

        // Memory and disk caching are both skipped, so a new photo served under the same URL is
        // fetched fresh instead of coming from Glide's cache.
        Glide.with(profileImage.getContext()).load(url).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(profileImage);
    }

    /**
     * Reset photo
     */
    public static class ResetImageEvent {

    }

    /**
     * Unlike the other subscribers, this one leaves its sticky event in place. Every header that
     * registers receives it until a UserPhotoEvent is constructed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResetImage(ResetImageEvent e) {
        // Loads the bundled profileimage drawable into the photo view.
        Glide.with(WAApplication.getAppInstance())
                .load(getResources().getDrawable(R.drawable.profileimage))
                .
                        apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(profileImage);
    }

    /**
     * An empty marker event that asks the header to show the wallet coach mark.
     */
    public static class WalletCoachMarkEvent {

    }

    /**
     * Show wallet coachmark tooltip
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowWalletCoachMark(WalletCoachMarkEvent e) {
        EventBus.getDefault().removeStickyEvent(WalletCoachMarkEvent.class);
        // The coach mark is anchored on the logged-out wallet icon.
        CoachMark.showMarketExplain(walletUnauthIcon);
    }

    /**
     * Carries whether the balance update should animate. The field initializer of true is always
     * overwritten by the constructor.
     */
    public static class TotalCoinEvent {

        boolean animate = true;

        public TotalCoinEvent(boolean animate) {
            this.animate = animate;
        }
    }

    /**
     * Animate total coin balance
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateTotalCoinWow(TotalCoinEvent e) {
        EventBus.getDefault().removeStickyEvent(TotalCoinEvent.class);
        // Uses the context saved in init, which is the same host the view was created with.
        AppActions.bindBalanceClick(context, coinCountView, shotCoinLayout, null, e.animate);
    }

    /**
     * An empty marker event that asks the header to recompute its logged-in or logged-out state.
     */
    public static class UserHeaderEvent {

    }

    /**
     * Update header on state change
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateUserHeader(UserHeaderEvent e) {
        EventBus.getDefault().removeStickyEvent(UserHeaderEvent.class);
        // The event is removed first, then both header layouts are re-evaluated against the
        // current login.
        updateHeaderState();
    }

}
