/*
 * Shows one user's profile: the viewer's own when the intent flag "is_myprofile" is true,
 * otherwise the user whose id came in the intent. Tabs are built on first visibility, and the
 * header is then filled from the stored profile and from network replies. Every result funnels
 * through bindProfileViews, which reads the shared profileData and the count strings that feed the
 * tab labels. Clicks, dialog items and sticky EventBus events all change that state and rebind.
 * The map, timeline and grid buttons post a layout choice to the shots or wows tab fragment.
 */
package co.welmevia.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.actions.ApiRequests;
import app.actions.AppActions;
import app.actions.UserActionHelper;
import app.api.RetrofitClient;
import app.api.ResponseCallback;
import app.api.ShotApiService;
import app.model.text.MessageRequest;
import app.ui.base.BaseFragment;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.FormListener;
import app.dialog.ProfileMenuDialog;
import app.image.ImageHelper;
import app.model2.MuteRequest;
import app.model2.Share;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.util.AppUtils;
import app.util.CoachMark;
import app.util.PrefsStore;

import co.welmevia.adapter.TimelineAdapter;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.HeartViewLayout;
import co.welmevia.customviews.HeartViewLayoutProfil;
import co.welmevia.customviews.SwipeViewPager;
import co.welmevia.customviews.TabViewFactory;
import co.welmevia.helpers.PagerTab;
import co.welmevia.helpers.TabsFragmentAdapter;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {


    /**
     * These three values are the modes that selectModeIcon highlights and that the mode buttons
     * post to the tab fragments; 1, 2 and 3 must stay distinct because they are compared with ==.
     */
    public static int MODE_MAP = 1;
    public static int MODE_TIMELINE = 2;
    public static int MODE_GRID = 3;

    /**
     * Holds the last profile bound to the views; it is replaced by setProfile, by onResume and by
     * bindProfileViews callers, and it is read by the click handlers, the menu dialog and
     * toggleNotifications.
     */
    private UserSummary profileData = new UserSummary();
    Button sendMessageButton;
    CircleImageView avatarImage;
    TextView userFullNameText;
    TextView userProfileText;
    TextView aboutText;
    TextView newUserText;
    AlertDialog dialog;
    RelativeLayout menuLayout;
    ImageView nearButton;
    LinearLayout rankPrizeLayout;
    ImageView levelImage;
    LinearLayout tagLayout;
    ImageView giftImage;
    TextView interestText;
    TextView shotcoinCountText;
    TextView wowCountText;
    TextView locationText;
    ImageView shotModImage;
    TextView userLevelText;
    ImageView menuImage;
    ImageView editUserNameImage;
    ImageView whatsarounderImage;
    ImageView onlineImage;
    ImageView editTagImage;
    ImageView walletImage;
    ImageView settingsImage;
    private LinearLayout approveReportLayout;
    private LinearLayout imageTabsLayout;
    private LinearLayout mapLayout;
    private LinearLayout timelineLayout;
    private LinearLayout gridLayout;
    private ImageView mapIcon;
    private ImageView timelineIcon;
    private ImageView tileIcon;
    Button approveUserButton;
    Button reportUserButton;
    HeartViewLayoutProfil heartView;
    ShotApiService apiService;
    TimelineAdapter prizesAdapter;
    TextView prizesText;
    TextView prizesTitleText;
    RecyclerView prizesRecycler;
    RelativeLayout prizesTitleLayout;
    ImageView prizesArrowImage;
    private TabLayout tabLayout;
    /**
     * Counts shown as tags on the tabs, stored as strings; they start at "0" and only change when
     * bindProfileViews sees a non-null count.
     */
    String shotCount = "0";
    String wowsCount = "0";
    String fansCount = "0";

    TextView rankTitleText;
    /**
     * Both values are read from the activity intent in onCreate; for the own profile trackOpened
     * replaces userId with the id of the stored profile.
     */
    private boolean isMyProfile = false;
    private Long userId;

    /**
     * Handles the own-profile action sheet. The sheet is dismissed before the clicked id is
     * matched, so the sheet closes whichever entry was chosen, including unmatched ones.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionSheet.dismiss();
            int id = v.getId();

            if (id == R.id.mbs_edit_profile) {
                AppActions.openEditProfile(ProfileFragment.this);

            } else if (id == R.id.mbs_change_pin) {
                // Analytics is logged with a fixed source screen here and for blocked users, and
                // with getViewName for the other entries.
                Analytics.navigate(ViewName.MyProfile, ViewName.ChangePassword);
                navigateTo(ChangePinActivity.class);

            } else if (id == R.id.mbs_change_password) {
                navigateTo(ChangePasswordActivity.class);

            } else if (id == R.id.mbs_invite) {
                Analytics.navigate(getViewName(), ViewName.InviteFriends);
                navigateTo(InviteFriendsActivity.class);

            } else if (id == R.id.mbs_blocked_users) {
                Analytics.navigate(ViewName.MyProfile, ViewName.BlockedUserList);
                navigateTo(BlockedUserListActivity.class);

            } else if (id == R.id.mbs_feedback) {
                Analytics.navigate(getViewName(), ViewName.Feedback);
                FeedbackActivity.launch(ProfileFragment.this);

            } else if (id == R.id.mbs_about) {
                Analytics.navigate(getViewName(), ViewName.About);
                navigateTo(AboutActivity.class);

            } else if (id == R.id.mbs_friends) {
                Analytics.navigate(getViewName(), ViewName.MyFriends);
                navigateTo(FriendsActivity.class);

            } else if (id == R.id.mbs_search_user) {
                Analytics.navigate(getViewName(), ViewName.SearchUser);
                navigateTo(SearchUserActivity.class);

            } else if (id == R.id.mbs_logout) {
                // Logout goes through a confirmation dialog instead of leaving directly.
                confirmLogout();

            }
        }
    };
    /**
     * Created in onViewCreated, so it is null before the view exists; the back button and
     * showMenuDialog call it without a null check.
     */
    private ProfileMenuDialog actionSheet;
    /**
     * A LinkedHashMap keeps insertion order, so the order tabs are put in by setupTabs (SHOT, then
     * WOWS when present, then FANS) is the page order in the pager.
     */
    private Map<TabType, PagerTab> tabDataMap = new LinkedHashMap<>();;
    private SwipeViewPager viewPager;
    /**
     * currentPage is set by onPageSelected and reset when the tabs are rebuilt. defaultMode
     * remembers the layout chosen for the shots page, and myProfileMode the one for the wows page.
     */
    int currentPage = 0;
    /**
     * Kept so trackOpened can remove the previous listener before adding a new one and so avoid
     * stacked listeners.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    public int defaultMode = MODE_GRID;

    public int myProfileMode = MODE_GRID;

    /**
     * Builds the pager tabs for the current profile. Own profile gives three pages (shots 0, wows
     * 1, fans 2); another user's profile gives two (shots 0, fans 1). onPageSelected and the mode
     * buttons depend on these indices.
     */
    private void setupTabs() {
        PagerTab shotTab = new PagerTab(getString(R.string.shots), UserShotFragment.newInstance(false, isMyProfile, userId));
        tabDataMap.put(TabType.SHOT, shotTab);

        // The wows tab exists only on the own profile, and updateTabCounts reads TabType.WOWS only
        // under the same condition.
        if (isMyProfile) {
            PagerTab wowsTab = new PagerTab(getString(R.string.wows), UserWowsFragment.newInstance(false, isMyProfile, userId));
            tabDataMap.put(TabType.WOWS, wowsTab);
        }
        // The fans title is upper-cased with the device locale; the other titles are used as they
        // come from resources.
        PagerTab fansTab = new PagerTab(getString(R.string.fans).toUpperCase(getResources().getConfiguration().locale), FansFragment.newInstance(isMyProfile, userId));
        tabDataMap.put(TabType.FANS, fansTab);
    }

    /**
     * Accepts a network reply; null is ignored, so the previous profile stays on screen. For the
     * own profile it also syncs the global flag and the stored copies before binding the views.
     */
    private void setProfile(UserSummary userProfile) {
        if (userProfile != null) {
            profileData = userProfile;

            if (isMyProfile) {
                // A sticky ReloadTabsEvent is posted only when a flag was already set and differs
                // from the new completion state, for example stored false and profile now
                // completed true; a null flag just gets set without posting.
                if (WAApplication.getEnabledFlag() != null && !WAApplication.getEnabledFlag().equals(userProfile.getUser().isProfileCompleted())) {
                    EventBus.getDefault().postSticky(new HomeFragment.ReloadTabsEvent());
                }
                // The saved profile is what onResume and trackOpened bind from before the network
                // answers, so it must be written on each successful own-profile load.
                WAApplication.setEnabledFlag(userProfile.getUser().isProfileCompleted());
                //update stored User Profile on success
                PrefsStore.saveUserProfile(AppUtils.createGson().toJson(userProfile), getBaseActivity());
                PrefsStore.saveUser(userProfile.getUser(), getBaseActivity());
            }

            bindProfileViews(profileData);
        }
    }

    /**
     * Loads another user's profile by userId and, once it arrives, binds it and sets up the heart
     * control.
     */
    private void loadProfile() {

        Call<UserSummary> profileRequest;
        // Logged-out viewers use the no-cache endpoint and logged-in viewers the regular one; both
        // return a UserSummary.
        if (!AppActions.isLoggedIn(getBaseActivity()))
            profileRequest = apiService.getUserProfileNoCache(userId);
        else
            profileRequest = apiService.getUserProfile(userId);

        // The isAdded check below drops replies that arrive after the fragment is detached, since
        // the view fields and getResources would no longer be usable.
        profileRequest.enqueue(new ResponseCallback<UserSummary>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<UserSummary> response) {
                // Ignore callback if fragment no longer in context
                if (!isAdded()) return;
                setProfile(response.body());

                // The heart view is only set up for a non-null body, because setupHeartView reads
                // the user from it.
                if (response.body() != null) setupHeartView(response.body().getUser());
            }
        });
    }
    
    /**
     * Fetches the user's prize entries. Every outcome ends in setPrizes: a null body, a network
     * error or a server error passes null, which hides the prize section.
     */
    private void loadPrizeRanks() {
        Call<List<Share>> request = apiService.getUserChallenges(userId);
        request.enqueue(new ResponseCallback<List<Share>>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<List<Share>> response) {

                // Ignore callback if fragment no longer in context
                if(!isAdded()) return;
                List<Share> items = response.body();
                // A null body is handled like an error; an empty list reaches setPrizes as well
                // and is hidden there, after the adapter has been filled.
                if (items == null) {
                    setPrizes(null);
                    return;
                }


                timber.log.Timber.d("setPrizeRankUI" + items.size());

                // The adapter is prepared and filled before setPrizes makes the recycler visible,
                // so the list never shows stale content.
                setupPrizeList();
                prizesAdapter.setCompact(isMyProfile);
                prizesAdapter.setItems(items);
                setPrizes(items);
            }

            @Override
            protected void handleNetworkError(Throwable t) {
                // Overriding these two hooks keeps the prize section hidden on failure; the other
                // callbacks in this file keep the base error handling.
                setPrizes(null);
            }

            @Override
            protected void showError(String message, String errorCode) {
                setPrizes(null);
            }
        });
    }

    /**
     * Reuses one adapter across loads, so a later load replaces the items in place instead of
     * creating a new adapter.
     */
    private void setupPrizeList() {
        if (prizesAdapter == null) {
            prizesAdapter = new TimelineAdapter(getBaseActivity());
        }
        prizesRecycler.setAdapter(prizesAdapter);
        // A fresh horizontal layout manager is set on every call, so the prize list always scrolls
        // sideways.
        prizesRecycler.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Loads the viewer's own summary from the endpoint that takes no id, then goes through
     * setProfile, which also refreshes the stored copies.
     */
    private void loadUserSummary() {

        Call<UserSummary> profileRequest = apiService.getProfile();

        profileRequest.enqueue(new ResponseCallback<UserSummary>(getBaseActivity()) {
            @Override
            protected void showError(String message, String errorCode) {
                // Only defers to the base handling; on error the cached profile already on screen
                // stays as it is.
                super.showError(message, errorCode);
            }

            @Override
            public void onSuccess(Response<UserSummary> response) {
                // Ignore callback if fragment no longer in context
                if (!isAdded()) return;

                setProfile(response.body());
            }
        });
    }

    /**
     * Opens the full-size avatar, with the URL built from the user by ImageHelper.
     */
    private void openImageViewer(UserProfile user) {
        ImageViewerUrlActivity.start(this, ImageHelper.getFullProfileUrl(user));
    }

    /**
     * Copies the three count strings onto the tab models and redraws the tab views with them. It
     * returns early before setupTabs has run or before the view exists, so an early bind leaves
     * the counts in the fields for the call from trackOpened.
     */
    private void updateTabCounts() {
        if (!isAdded()) return;
        if (tabDataMap == null || tabDataMap.isEmpty() || tabLayout == null) {
            return;
        }

        // SHOT and FANS are read without null checks because setupTabs always inserts them; WOWS
        // is only present on the own profile.
        tabDataMap.get(TabType.SHOT).setTag(shotCount);
        if (isMyProfile)
            tabDataMap.get(TabType.WOWS).setTag(wowsCount);
        tabDataMap.get(TabType.FANS).setTag(fansCount);

        // The map's values are copied in insertion order, which matches the pager pages.
        List<PagerTab> tabDataList = new ArrayList<>(tabDataMap.values());
        TabViewFactory.setTabsWithCount(getContext(), tabLayout, tabDataList, false);
    }

    /**
     * Nothing changes when the friend status is null. Otherwise the send-message button is shown,
     * and the approve/report row appears only for a reported user.
     */
    private void updateReportVisibility(UserSummary profile) {
        if(profile.getUser().getFriendStatus()!=null){
            if(!profile.isReportedUser()){
                sendMessageRipple.setVisibility(View.VISIBLE);
                approveReportLayout.setVisibility(View.GONE);
            }else{
                sendMessageRipple.setVisibility(View.VISIBLE);
                approveReportLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The send-message button; it is hidden for the own profile in bindProfileViews, and its click
     * opens chat directly without the dialog.
     */
    RippleView sendMessageRipple;

    /**
     * Shows or hides the collapsible prize section. A null or empty list hides the whole block;
     * otherwise the section starts expanded, with the expanded state kept as a Boolean in the
     * title layout's tag.
     */
    private void setPrizes(List<Share> prizes) {
        if(prizes==null || prizes.size()==0){
            rankPrizeLayout.setVisibility(View.GONE);
        }else{
            rankPrizeLayout.setVisibility(View.VISIBLE);
            if (isMyProfile) {
                prizesTitleText.setText(getResources().getString(R.string.ranks_prizes));
                // Own profile shows a fixed title plus a text with the count, for example 3 prizes
                // gives best_shot_prize filled with "3"; another user's profile puts the count in
                // the title and hides the text.
                prizesText.setText(getResources().getString(R.string.best_shot_prize, "" + prizes.size()));
            }else {
                prizesTitleText.setText(getResources().getString(R.string.prizes_count, "" + prizes.size()));
                prizesText.setVisibility(View.GONE);
            }

            // TRUE in the tag means expanded; the click listener below reads it to decide which
            // way to toggle.
            prizesTitleLayout.setTag(Boolean.TRUE);
            if (isMyProfile) prizesText.setVisibility(View.VISIBLE);
            prizesRecycler.setVisibility(View.VISIBLE);
            prizesArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_light_gray));
            // Each click flips the tag and the visibility of the text and recycler, and swaps the
            // arrow between up (expanded) and down (collapsed).
            prizesTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast relies on setPrizes having stored a Boolean in the tag before this
                    // listener was attached.
                    Boolean dataAdded = (Boolean) prizesTitleLayout.getTag();
                    if (dataAdded) {
                        prizesTitleLayout.setTag(Boolean.FALSE);
                        prizesText.setVisibility(View.GONE);
                        prizesRecycler.setVisibility(View.GONE);
                        prizesArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_light_gray));
                    } else {
                        prizesTitleLayout.setTag(Boolean.TRUE);
                        prizesText.setVisibility(View.VISIBLE);
                        prizesRecycler.setVisibility(View.VISIBLE);
                        prizesArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_light_gray));
                    }
                }
            });
        }
    }
    /**
     * Fills every header view from one summary and returns early when the summary or its user is
     * null. It runs again after network loads, onResume and the report events, so each branch sets
     * visibility both ways for views whose state can change.
     */
    private void bindProfileViews(final UserSummary summary) {
        if (summary == null) return;
        if (summary.getUser() == null) return;
        // Own profile hides the tag, gift and interest views; another profile shows the edit-tag
        // icon and the interest label, with the gift icon only when the summary is giftable.
        if (isMyProfile) {
            editTagImage.setVisibility(View.GONE);
            giftImage.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            interestText.setVisibility(View.INVISIBLE);

        } else {
            editTagImage.setVisibility(View.VISIBLE);
            if (summary.getGiftable()) {
                giftImage.setVisibility(View.VISIBLE);
            } else {
                giftImage.setVisibility(View.GONE);
            }
            interestText.setVisibility(View.VISIBLE);
        }
        if (isMyProfile) {
            walletImage.setVisibility(View.VISIBLE);
            settingsImage.setVisibility(View.VISIBLE);
        }else{
            walletImage.setVisibility(View.GONE);
            settingsImage.setVisibility(View.GONE);
        }
        if (isMyProfile) {
            editUserNameImage.setVisibility(View.VISIBLE);
        } else {
            editUserNameImage.setVisibility(View.GONE);

        }
        // The overflow menu area is shown only on other users' profiles; the own profile reaches
        // its menu through the settings icon.
        if (isMyProfile) {
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }

        // flair, online, level indicators

        AppActions.bindLevelBadge(shotModImage, whatsarounderImage, levelImage, userLevelText, summary.getUser());

        // Reset first so a rebind clears a stale online dot; it is shown only for another user who
        // is reported online, with a null online value counting as offline.
        onlineImage.setVisibility(View.GONE);
        if (summary.getOnline() != null && summary.getOnline() && !isMyProfile) {
            onlineImage.setVisibility(View.VISIBLE);
        }

        // Missing coin or wow totals show "0" instead of leaving the previous text.
        if(summary.getUser().getTotalCoin()!=null) {
            shotcoinCountText.setText(AppUtils.formatDecimal(summary.getUser().getTotalCoin()));
        }else{
            shotcoinCountText.setText("0");
        }
        if(summary.getUser().getWow()!=null) {
            wowCountText.setText(AppUtils.formatDecimal(summary.getUser().getWow()));
        }else{
            wowCountText.setText("0");
        }
        // The listener captures this summary, so a later rebind replaces it with one bound to the
        // newer data.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar while the subtitle is null opens profile editing; any
                // other case opens the full-size image.
                if (isMyProfile && summary.getUser().getSubtitle() == null) {
                    EditProfileActivity.launch(ProfileFragment.this);
                } else {
                    openImageViewer(summary.getUser());
                }
            }
        });
        userProfileText.setText(summary.getUser().getUsername() + "");
        // The new-user label is only ever made visible here; onViewCreated hides it for the own
        // profile.
        if(summary.getUser().isNewbee()){
            newUserText.setVisibility(View.VISIBLE);
        }

        ImageHelper.loadProfile(summary.getUser(), avatarImage);
        // Profile info
        if(summary.getRankTitle()!= null){
            rankTitleText.setText(summary.getRankTitle());
            rankTitleText.setVisibility(View.VISIBLE);
        }else{
            rankTitleText.setVisibility(View.GONE);
        }

        if(summary.getCityCountry()!=null){
            locationText.setText(summary.getCityCountry());
            locationText.setVisibility(View.VISIBLE);
        }else{
            locationText.setVisibility(View.GONE);
        }

        // The level text is left unchanged when the rank is null.
        if(summary.getUser().getRank()!=null)
            userLevelText.setText(summary.getUser().getRank().toString());

        // The display name comes from AppActions; the username is shown separately in
        // userProfileText.
        userFullNameText.setText(AppActions.getDisplayName(summary.getUser()));
        aboutText.setText(summary.getUser().getAbout());
        // The tooltip shows the full trimmed about text and does nothing when the text is null or
        // empty.
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = summary.getUser().getAbout();
                if (text == null || text.isEmpty()) return;
                CoachMark.showTextTooltip(getBaseActivity(), aboutText, text.trim());
            }
        });

        //counters
        if (summary.getShareCount() != null)
            shotCount = summary.getShareCount().toString();
        if (summary.getFollowCount() != null)
            summary.getFollowCount().toString();
        // A null count keeps the field's previous value, for example "0" on the first bind, so the
        // tab label is never cleared.
        if (summary.getWowCount() != null)
            wowsCount = summary.getWowCount().toString();
        if (summary.getFanCount() != null)
            fansCount = summary.getFanCount().toString();
        if (summary.getFollowCount() != null)
            summary.getFollowCount().toString();
        // Pushes the count fields to the tab labels; it does nothing until the tabs exist.
        updateTabCounts();
        // warning visibilities
        if (isMyProfile) {
            sendMessageRipple.setVisibility(View.GONE);
        }
        // This runs after the own-profile hide of the send-message button and may show the button
        // again when the friend status is not null.
        updateReportVisibility(summary);
    }

    /**
     * Asks before logging out. The message is empty unless the stored pending list has at least
     * one entry, in which case it warns about pending shots.
     */
    private void confirmLogout() {
        if (getBaseActivity() == null) return;
        String message = "";
        if (PrefsStore.getPending(getBaseActivity()) != null && PrefsStore.getPending(getBaseActivity()).size() > 0){
            message = getString(R.string.string_has_pending_shot);
        }
        if (getHelper() != null) {
            // No dialog is shown when getHelper returns null; on confirm the analytics step is
            // logged and the screen is closed, and cancel does nothing.
            getHelper().showOptionAlert(DialogManager.logoutApp, getString(R.string.sure), message, getString(R.string.logout), getString(R.string.cancel), false, new ChoiceListener() {
                @Override
                public void onContinue() {
                    Analytics.navigate(getViewName(), ViewName.LoginSignUp);
                    AppActions.closeScreen(getBaseActivity());
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Sends the mute setting for the shown user and updates the local flag only on success, so
     * after a failed request the menu label still reflects the old state.
     */
    private void toggleNotifications(boolean newValue) {
        MuteRequest params = new MuteRequest(newValue);

        // A separate service instance is created here instead of using apiService; it comes from
        // the same Retrofit client.
        ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);

        // Needs profileData to hold a user; the click handler that calls this returns early
        // otherwise.
        Call<Void> messageRequest = service.muteUser(profileData.getUser().getId(), params);
        messageRequest.enqueue(new ResponseCallback<Void>(getBaseActivity()) {
            @Override
            public void onSuccess(Response<Void> response) {

                profileData.setIsMuted(newValue);
            }
        });
    }

    /**
     * Draws the heart control from the user's interest value and sends a fan score when a heart is
     * clicked. The profile is kept in the view's tag for use in the click listener.
     */
    public void setupHeartView(UserProfile userProfile) {
        int fanScore = 0;

        // A null interest counts as 0, so the control is drawn with -1.
        if (userProfile.getInterest() != null)
            fanScore = userProfile.getInterest().intValue();

        // The stored score is shifted down by one for drawing, for example interest 3 gives
        // updateHearts(2, ...).
        heartView.updateHearts(fanScore - 1, 0, false);
        heartView.setTag(userProfile);
        heartView.setHeartCount(HeartViewLayout.heartCount, getBaseActivity(), new HeartViewLayoutProfil.HeartClickListener() {
            @Override
            public void onHeartClicked(Integer fanAmount, Boolean reset) {
                UserProfile profile = (UserProfile) heartView.getTag();
                // A click at amount 0 without reset is mapped to -1, so the score sent below
                // becomes 0; amount 0 with reset sends 1, and amount 2 sends 3.
                if (fanAmount == 0 && !reset) {
                    fanAmount = -1;
                }

                timber.log.Timber.d("xxxfanscore" + fanAmount + "isslected" + reset);
                // The score sent is always the click amount plus one, the reverse of the minus-one
                // shift used for drawing.
                ApiRequests.addFanScore(profile.getId(), fanAmount + 1);

            }


        }, true);
    }

    //--------------------------------------------------
    // Dialogs
    //--------------------------------------------------

    private void showMenuDialog() {
        // Does nothing unless requireLogin lets the viewer through.
        if (!AppActions.requireLogin(this)) return;

        // Own profile
        if (isMyProfile) {
            actionSheet.show();

            // Other's profile
        } else {

            // Another user's menu is a fresh AlertDialog each time; the dialog field keeps the
            // latest one so onClick and the back button can dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
            FrameLayout container = new FrameLayout(getBaseActivity());
            builder.setView(container);
            dialog = builder.create();

            // The layout is inflated into the FrameLayout already set as the dialog view, so the
            // found views live inside the dialog.
            LayoutInflater inflater = dialog.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.activity_menu_dialog, container);
            // The transparent window background lets the inflated layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView chatText = dialogView.findViewById(R.id.textView_chat_md);
            chatText.setText(getResources().getString(R.string.send_message));
            chatText.setOnClickListener(this);

            TextView reportText = dialogView.findViewById(R.id.textView_report_md);
            reportText.setText(getResources().getString(R.string.report_user_title));
            reportText.setOnClickListener(this);

            TextView turnOffNotification = dialogView.findViewById(R.id.textView_turn_notif);
            turnOffNotification.setText(getResources().getString(R.string.turn_off_notif));
            turnOffNotification.setOnClickListener(this);

            TextView blocktext = dialogView.findViewById(R.id.textViewUnblock);
            blocktext.setText(getResources().getString(R.string.string_unblock));
            blocktext.setOnClickListener(this);
            // The block entry shows "unblock" when the profile is already blocked and "block"
            // otherwise, matching the branch taken in onClick.
            if (profileData.getBlocked()) {
                blocktext.setText(getString(R.string.string_unblock));
            } else {
                blocktext.setText(getString(R.string.string_block));
            }
            // Logged-out viewers see only the report entry.
            if (AppActions.isLoggedIn(getContext())) {
                chatText.setVisibility((View.VISIBLE));
                turnOffNotification.setVisibility((View.VISIBLE));
                blocktext.setVisibility(View.VISIBLE);
            } else {
                chatText.setVisibility(View.GONE);
                turnOffNotification.setVisibility(View.GONE);
                blocktext.setVisibility(View.GONE);
            }
            dialog.show();

            // init
            if (profileData.getUser() != null) {
                // The mute label is set after show and only when a user is bound; a muted profile
                // offers "turn on", an unmuted one "turn off".
                turnOffNotification.setText(profileData.isMuted() ? getString(R.string.turn_on_notif) : getString(R.string.turn_off_notif));
            }
        }
    }

    /**
     * Posted sticky when a user's reported state changes; the handler copies reported into
     * profileData and rebinds.
     */
    public static class ReportStatusEvent {
        public boolean reported;
    }

    /**
     * Sticky delivery lets an event posted while this fragment was not subscribed arrive later,
     * and removing it here means it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateReportUserStatus(ReportStatusEvent event) {
        EventBus.getDefault().removeStickyEvent(ReportStatusEvent.class);
        profileData.setReportedUser(event.reported);
        bindProfileViews(profileData);
    }

    /**
     * A bare signal that the coin balance may have changed.
     */
    public static class CoinWowEvent {
        public CoinWowEvent(){}
    }

    /**
     * Only the own profile refreshes the coin balance; the event is consumed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateTotalCoinWow(CoinWowEvent event) {
        EventBus.getDefault().removeStickyEvent(CoinWowEvent.class);
        // Update ShotCoin balance
        if (isMyProfile) AppActions.bindBalanceView(getBaseActivity(), shotcoinCountText);
    }

    /**
     * selectedTab is compared with the two value fields, which default to 1 and 2.
     */
    public static class TabCountsEvent {
        public int selectedTab;
        public int tabMapValue = 1;
        public int tabTimelineValue = 2;
        public TabCountsEvent () {}
    }
    /**
     * On the own profile, a selectedTab equal to tabMapValue (1 by default) reloads the summary
     * and one equal to tabTimelineValue (2) opens the menu; other values and other profiles only
     * consume the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshProfilTabCountsEvent(TabCountsEvent event) {
        EventBus.getDefault().removeStickyEvent(TabCountsEvent.class);
        if (isMyProfile) {
            if (event.selectedTab == event.tabMapValue) {
                loadUserSummary();
            } else if (event.selectedTab == event.tabTimelineValue) {
                showMenuDialog();
            }
        }
    }
    /**
     * For the own profile the stored profile replaces profileData on each resume, so changes saved
     * by other screens show up without a network call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMyProfile) {
            // A null return would make bindProfileViews return early and leave profileData null,
            // which the click handler checks first.
            UserSummary summary = PrefsStore.getUserProfile(WAApplication.getAppContext());
            profileData = summary;
            bindProfileViews(profileData);
        }
    }
    /**
     * Highlights the button for the given mode in white and greys the other two; a value that
     * matches no mode leaves the icons as they are.
     */
    public void selectModeIcon(int mode){
        if(mode == MODE_MAP){
            mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_white));
            timelineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_grey));
            tileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_grey));
        } else if(mode == MODE_TIMELINE) {
            mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_grey));
            timelineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_white));
            tileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_grey));
        }else if(mode == MODE_GRID){
            mapIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_grey));
            timelineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_grey));
            tileIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tile_white));
        }
    }
    /**
     * Asks for a text and sends it for the shown user through submitChallengeEntry, then reloads
     * the profile and shows a toast on success, or the error message on failure.
     */
    public void showGiftDialog() {
        getHelper().showSendGiftDialog(getString(R.string.gift_title), new FormListener() {
            @Override
            public void onTextEntered(String message) {
                getHelper().dismissValidation();
                MessageRequest request = new MessageRequest();
                request.setMessage(message);
                // The request is built from the entered text and sent with the profile user's id,
                // so a user must be bound when the form is confirmed.
                ApiRequests.submitChallengeEntry(ProfileFragment.this, profileData.getUser().getId(), new ApiRequests.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The profile reload starts before the isAdded check, and only the toast
                        // is skipped when the fragment is detached.
                        loadProfile();
                        if(!isAdded()) return;
                        getHelper().showLongToast(getString(R.string.send));
                    }

                    @Override
                    public void onError(String message) {
                        getHelper().dismissValidation();
                        getHelper().showLongToast(message);
                    }
                }, request);

            }

            @Override
            public void onCancel() {
                getHelper().dismissValidation();
            }

            // The form listener also defines time-range and date callbacks, which this gift form
            // leaves empty.
            @Override
            public void onConfirm(String startTime, String endTime) {
            }

            @Override
            public void onDateSelected(org.threeten.bp.OffsetDateTime date) {
            }
        });
    }


    /**
     * Handles clicks from the header views and from the other-user menu dialog, matching by view
     * id. Nothing happens until a profile with a user is bound.
     */
    @Override
    public void onClick(View v) {
        // The repeated per-branch checks below are covered by these first two returns.
        if(profileData==null) return;
        if(profileData!=null && profileData.getUser() == null) return;
        int id = v.getId();
        if (id == R.id.iv_menu_profile) {
            if (profileData == null || profileData.getUser() == null) return;
            showMenuDialog();


        } else if (id == R.id.ivWallet) {
            if (profileData == null || profileData.getUser() == null) return;
            MarketActivity.openShopAround(this);

        } else if (id == R.id.ivSettings) {

            if (profileData == null || profileData.getUser() == null) return;
            showMenuDialog();


        } else if (id == R.id.imageviewEditTag) {
            // The edit-tag icon only shows a toast with the not_implemented string.
            getBaseActivity().getHelper().showLongToast(getResources().getString(R.string.not_implemented));
        } else if (id == R.id.imageViewGift) {
            showGiftDialog();

        } else if (id == R.id.relativeLayoutImageviewMenu) {
            if (profileData == null || profileData.getUser() == null) return;
            showMenuDialog();

        } else if (id == R.id.textView_chat_md) {
            // Dialog entries dismiss the current dialog first; the send-message button outside the
            // dialog goes straight to chat.
            dialog.dismiss();
            Analytics.navigate(ViewName.UserProfile, ViewName.ChatDetail);

            ChatActivity.startWithUser(this, profileData.getUser());
        } else if (id == R.id.rv_send_message) {
            Analytics.navigate(ViewName.UserProfile, ViewName.ChatDetail);
            ChatActivity.startWithUser(this, profileData.getUser());


        } else if (id == R.id.textView_turn_notif) {
            // Passes the opposite of the current mute flag; the flag itself only changes once the
            // request succeeds.
            dialog.dismiss();
            toggleNotifications(!profileData.isMuted());

        } else if (id == R.id.textViewUnblock) {
            dialog.dismiss();
            // When already blocked, calls unblockUser with the id and clears the local flag.
            // Otherwise the block screen is opened with the full profile.
            if (profileData.getBlocked()) {
                ApiRequests.unblockUser(getBaseActivity(), profileData.getUser().getId());
                profileData.setBlocked(false);
            } else {
                BlockUserActivity.launchWithProfile(getBaseActivity(), profileData, false);
            }

        } else if (id == R.id.textView_report_md) {
            dialog.dismiss();
            Analytics.navigate(getViewName(), ViewName.Report);
            ReportUserActivity.startWithUser(getBaseActivity(), profileData.getUser(), false, false);

        }else if (id == R.id.btn_approve_user) {
            // After approving, the reported flag is cleared and the views are rebound, which hides
            // the approve/report row. Notifications are then told to refresh.
            UserActionHelper userActionHelper = new UserActionHelper(getBaseActivity());
            userActionHelper.approveUser(profileData.getUser());
            profileData.setReportedUser(false);
            bindProfileViews(profileData);
            EventBus.getDefault().postSticky(new NotificationFragment.GeneralNotificationsEvent());
        } else if (id == R.id.btn_report_user) {
            // Reporting from the approve/report row passes true as the first flag, while the
            // dialog entry above passes false.
            ReportUserActivity.startWithUser(getBaseActivity(), profileData.getUser(), true, false);


        } else if (id == R.id.imageviewEditUserName) {
            Analytics.navigate(getViewName(), ViewName.SetUsername);
            if (profileData == null || profileData.getUser() == null) return;
            SetUsernameActivity.start(getBaseActivity(), profileData.getUser().getUsername());

        } else if (id == R.id.linearLayoutMap) {
            selectModeIcon(ProfileFragment.MODE_MAP);
            // Page 0 is the shots tab, so the choice goes to it and is stored in defaultMode; any
            // other page sends it to the wows tab only on the own profile, storing myProfileMode.
            // The events are sticky so a tab fragment still receives the latest choice later.
            if(currentPage == 0){
                EventBus.getDefault().postSticky(new UserShotFragment.ShowViewTypeEvent(ProfileFragment.MODE_MAP));
                defaultMode = ProfileFragment.MODE_MAP;
            }else if(isMyProfile) {
                    EventBus.getDefault().postSticky(new UserWowsFragment.ViewTypeEvent(ProfileFragment.MODE_MAP));
                myProfileMode =  ProfileFragment.MODE_MAP;
            }


        } else if (id == R.id.linearLayoutTimeline) {
            selectModeIcon(ProfileFragment.MODE_TIMELINE);
            if(currentPage == 0){
                defaultMode = ProfileFragment.MODE_TIMELINE;
                EventBus.getDefault().postSticky(new UserShotFragment.ShowViewTypeEvent(ProfileFragment.MODE_TIMELINE));
            }else if(isMyProfile) {
                myProfileMode = ProfileFragment.MODE_TIMELINE;
                EventBus.getDefault().postSticky(new UserWowsFragment.ViewTypeEvent(ProfileFragment.MODE_TIMELINE));
            }
        } else if (id == R.id.linearLayoutGrid) {

            selectModeIcon(ProfileFragment.MODE_GRID);
            if(currentPage == 0){
                defaultMode = ProfileFragment.MODE_GRID;
                EventBus.getDefault().postSticky(new UserShotFragment.ShowViewTypeEvent(ProfileFragment.MODE_GRID));
            }else if(isMyProfile) {
                myProfileMode = ProfileFragment.MODE_GRID;
                EventBus.getDefault().postSticky(new UserWowsFragment.ViewTypeEvent(ProfileFragment.MODE_GRID));
            }
        }

    }

    /**
     * The intent extras decide the profile: a missing flag means another user's profile and a
     * missing id gives -1.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMyProfile = getBaseActivity().getIntent().getBooleanExtra("is_myprofile",false);
        userId = getBaseActivity().getIntent().getLongExtra("userid",-1);
        setViewName(isMyProfile?ViewName.MyProfile:ViewName.UserProfile);
    }

    /**
     * Only inflates the layout; all view lookups happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Looks up and wires every view, creates the API service and the own-profile action sheet, and
     * resets the layout mode to grid. Nothing is loaded here; loading starts in trackOpened.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Handle Back Click
        ImageView backImage = view.findViewById(R.id.imageViewBack);
        newUserText = view.findViewById(R.id.tv_new_user);

        // Closes the action sheet and any open menu dialog before finishing, so no dialog outlives
        // the screen.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dismiss();
                if(dialog != null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                finishActivity();
            }
        });

        if(isMyProfile) {
            newUserText.setVisibility(View.GONE);
        }
        // Basic profile info
        userFullNameText = view.findViewById(R.id.textViewUserFullName);
        aboutText = view.findViewById(R.id.textViewAbout);
        locationText = view.findViewById(R.id.textViewLocation);

        // Created here because the load methods use it and run only after the view exists.
        apiService = RetrofitClient.getRetrofit().create(ShotApiService.class);

        menuLayout = view.findViewById(R.id.relativeLayoutImageviewMenu);
        menuLayout.setOnClickListener(this);
        menuImage = view.findViewById(R.id.iv_menu_profile);
        menuImage.setOnClickListener(this);

        heartView = view.findViewById(R.id.heartViewLayout);

        rankTitleText = view.findViewById(R.id.textViewRankTitle);

        interestText = view.findViewById(R.id.textViewInterestText);
        interestText.setText(getResources().getString(R.string.interest));

        userProfileText = view.findViewById(R.id.tv_user_profile);

        avatarImage = view.findViewById(R.id.civ_profile);

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        sendMessageRipple = view.findViewById(R.id.rv_send_message);
        sendMessageRipple.setOnClickListener(this);

        sendMessageButton = view.findViewById(R.id.buttonSendMessage);
        sendMessageButton.setText(getResources().getString(R.string.send_message));


        approveReportLayout = view.findViewById(R.id.linearLayoutApproveReport);

        approveUserButton = view.findViewById(R.id.btn_approve_user);
        approveUserButton.setText(getResources().getString(R.string.btn_approveUser));
        approveUserButton.setOnClickListener(this);

        reportUserButton = view.findViewById(R.id.btn_report_user);
        reportUserButton.setText(getResources().getString(R.string.btn_reportUser));
        reportUserButton.setOnClickListener(this);

        // Built with menuClickListener, which routes every own-profile menu entry.
        actionSheet = new ProfileMenuDialog(getContext(), menuClickListener);

        onlineImage = view.findViewById(R.id.imageViewOnline);
        whatsarounderImage = view.findViewById(R.id.imageviewWhatsarounder);
        levelImage = view.findViewById(R.id.imageViewLevel);
        shotModImage = view.findViewById(R.id.imageviewShotMod);
        editUserNameImage = view.findViewById(R.id.imageviewEditUserName);
        editUserNameImage.setOnClickListener(this);

        editTagImage = view.findViewById(R.id.imageviewEditTag);
        editTagImage.setOnClickListener(this);
        giftImage = view.findViewById(R.id.imageViewGift);
        giftImage.setOnClickListener(this);
        walletImage = view.findViewById(R.id.ivWallet);
        walletImage.setOnClickListener(this);
        settingsImage = view.findViewById(R.id.ivSettings);
        settingsImage.setOnClickListener(this);
        tagLayout = view.findViewById(R.id.linearLayoutTag);
        TextView tagText = view.findViewById(R.id.textViewTag);
        wowCountText = view.findViewById(R.id.tvWowCount);

        shotcoinCountText = view.findViewById(R.id.tvShotcoinCount);
        userLevelText = view.findViewById(R.id.tvUserLevel);
        imageTabsLayout = view.findViewById(R.id.linearLayoutImageTabs);
        imageTabsLayout.setVisibility(View.VISIBLE);

        mapLayout = view.findViewById(R.id.linearLayoutMap);
        mapLayout.setOnClickListener(this);

        timelineLayout = view.findViewById(R.id.linearLayoutTimeline);
        timelineLayout.setOnClickListener(this);

        gridLayout = view.findViewById(R.id.linearLayoutGrid);
        gridLayout.setOnClickListener(this);

        mapIcon = view.findViewById(R.id.imageviewMap);
        timelineIcon = view.findViewById(R.id.imageviewTimeline);
        tileIcon = view.findViewById(R.id.imageviewTile);


        prizesRecycler = view.findViewById(R.id.rvBestShotPrizes);
        prizesTitleText = view.findViewById(R.id.textViewPrizesTitle);
        prizesText = view.findViewById(R.id.textViewPrizes);
        rankPrizeLayout = view.findViewById(R.id.linearLayoutRankPrize);
        prizesArrowImage = view.findViewById(R.id.imageviewPrizesUpDownArrow);
        prizesTitleLayout = view.findViewById(R.id.prizesTitleLayout);

        // Each new view starts with both the shots and the wows layout set to grid.
        selectModeIcon(MODE_GRID);
        defaultMode = MODE_GRID;
        myProfileMode = MODE_GRID;

    }


    /**
     * Does the first-visible setup: builds the tabs, attaches the pager, installs the page
     * listener and starts the loads. Later calls only run the base tracking.
     */
    @Override
    public void trackOpened(boolean firstVisible) {
        super.trackOpened(firstVisible);

        // Tabs are built here on first visibility, with the intent's userId, before the
        // own-profile id is read from storage below.
        if (firstVisible) {
            // Initialize tabs
            setupTabs();

            // Setup and attach viewpager and tabs
            List<PagerTab> tabDataList = new ArrayList<>(tabDataMap.values());
            // The tab layout is linked to the pager before the adapter is set, and the pager
            // starts on the shots page with its saved mode highlighted.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(new TabsFragmentAdapter(getChildFragmentManager(), tabDataList));
            viewPager.setCurrentItem(0);
            currentPage = 0;
            imageTabsLayout.setVisibility(View.VISIBLE);
            selectModeIcon(defaultMode);
            // The limit equals the tab count, so all tab fragments stay alive when the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(tabDataMap.size());
            // Swiping is turned off, so pages change only through the tab layout; the listener
            // turns it off again on each page change.
            viewPager.setEnabled(false);
            viewPager.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
            // Removing the old listener first keeps a single listener even if this setup runs
            // again.
            if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    timber.log.Timber.d("onPageSelected "+ i);
                    // currentPage decides which tab fragment the mode buttons notify.
                    currentPage = i;
                    viewPager.setAllowedSwipeDirection(SwipeViewPager.SwipeDirection.none);
                    switch(i){
                        case 0:
                            imageTabsLayout.setVisibility(View.VISIBLE);
                            selectModeIcon(defaultMode);
                            break;
                        // Page 1 is the wows tab on the own profile and the fans tab otherwise, so
                        // the mode row is shown only in the first case; page 2, fans on the own
                        // profile, never shows it.
                        case 1:
                            imageTabsLayout.setVisibility(View.GONE);
                            if(isMyProfile) {
                                imageTabsLayout.setVisibility(View.VISIBLE);
                                selectModeIcon(myProfileMode);
                            }
                            break;
                        case 2:
                            imageTabsLayout.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);


            // Fills the new tab labels with whatever counts are already in the fields, "0" before
            // any bind.
            updateTabCounts();

            // The own profile binds the stored copy at once, takes its id as userId and then
            // refreshes from the server; the heart control is hidden for your own profile.
            if (isMyProfile) {
                UserSummary summary = PrefsStore.getUserProfile(getBaseActivity());
                if (summary.getUser() != null) {
                    userId = summary.getUser().getId();
                    bindProfileViews(summary);
                }

                loadUserSummary();
                heartView.setVisibility(View.GONE);
            } else {
                // Another user's profile shows the heart control, which loadProfile fills once the
                // reply arrives.
                heartView.setVisibility(View.VISIBLE);
                loadProfile();
            }
            // Prizes are loaded for both kinds of profile with the current userId.
            loadPrizeRanks();
        }
    }

    /**
     * Keys for the tab map; setupTabs only inserts SHOT, WOWS and FANS.
     */
    public enum TabType {
        SHOT, PLACES, WOWS, FANS
    }

}
