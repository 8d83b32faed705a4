/*
 * Shows the shots of one challenge under a collapsible header. The Challenge is read from the
 * "challenge" argument in onCreate, and onViewCreated binds the header views, click and touch
 * handlers and an app-bar state listener. The header text, pin icon and layout icons are filled in
 * only on the first trackOpened, after the base class has initialized the container. The pin
 * toggles membership through ChallengeManager and the list/grid icons switch the timeline layout.
 * Touching either info panel expands or collapses the app bar, and reaching the fully expanded or
 * collapsed state posts a TimelineExpandEvent.
 */
package co.welmevia.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import co.welmevia.customviews.timeline.LayoutType;
import co.welmevia.customviews.timeline.TimelineType;
import co.welmevia.helpers.AppBarStateListener;

import app.actions.ChallengeManager;
import app.challenge.Challenge;
import app.model2.Share;
import app.ui.base.StateHolder;
import app.util.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ChallengeTimelineFragment extends BaseTimelineFragment implements View.OnClickListener {

    /**
     * Stays null without arguments, yet trackOpened, onClick and fetchTimeline dereference it, so
     * the fragment must be created with the "challenge" argument.
     */
    private Challenge challenge;
    private ConstraintLayout infoTopLayout, infoBottomLayout;
    private TextView nameText, descriptionText, joinButton, shotTypeText, totalPrizeText, shotCoinPrizeText;
    private ImageButton pinButton;
    private ImageView listTypeButton, gridTypeButton;
    private AppBarLayout appBarLayout;
    /**
     * Last state reported by the app-bar listener. It is null until the first offset change, and
     * the touch listener treats null as not collapsed, so the first touch collapses the bar.
     */
    private AppBarStateListener.AppBarState appBarState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            challenge = (Challenge) getArguments().getSerializable("challenge");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base class runs first so the timeline container is found and given its data source
        // before the header views are bound.
        super.onViewCreated(view, savedInstanceState);

        infoTopLayout = view.findViewById(R.id.layoutChallengeInfo1);
        infoBottomLayout = view.findViewById(R.id.layoutChallengeInfo2);

        infoTopLayout.setOnTouchListener(touchListener);
        infoBottomLayout.setOnTouchListener(touchListener);

        nameText = view.findViewById(R.id.tvChallengeName);
        descriptionText = view.findViewById(R.id.tvChallengeDesc);
        joinButton = view.findViewById(R.id.btnJoinChallenge);
        joinButton.setOnClickListener(this);
        ImageView shotTypeImage = view.findViewById(R.id.imgShotType);
        shotTypeText = view.findViewById(R.id.tvShotType);
        totalPrizeText = view.findViewById(R.id.tvTotalPrize);
        shotCoinPrizeText = view.findViewById(R.id.tvShotCoinPrize);
        pinButton = view.findViewById(R.id.btnPin);
        pinButton.setOnClickListener(this);
        listTypeButton = view.findViewById(R.id.ivListType);
        listTypeButton.setOnClickListener(this);
        gridTypeButton = view.findViewById(R.id.ivGridType);
        gridTypeButton.setOnClickListener(this);

        appBarLayout = view.findViewById(R.id.appBarLayout);
        // Only COLLAPSED (posting false) and EXPANDED (posting true) broadcast an event; any other
        // state only updates appBarState.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                appBarState = state;
                if (state == AppBarState.COLLAPSED) {
                    EventBus.getDefault().post(new HomeFragment.TimelineExpandEvent(false));
                } else if (state == AppBarState.EXPANDED) {
                    EventBus.getDefault().post(new HomeFragment.TimelineExpandEvent(true));
                }
            }
        });
    }

    @Override
    public void trackOpened(boolean firstVisible) {
        // super runs first, so on the first open the container has been initialized before
        // updateLayoutIcons calls setLayoutType on it.
        super.trackOpened(firstVisible);

        if (firstVisible) {
            nameText.setText(challenge.getName());
            descriptionText.setText(challenge.getDescription());
            // The join button and total-prize captions are fixed strings; only the name,
            // description, shot type label and prize amount come from the challenge.
            joinButton.setText(getString(R.string.challenges_join));
            shotTypeText.setText(challenge.getShotCode().getLabel());
            totalPrizeText.setText(getString(R.string.challenges_total_price));
            shotCoinPrizeText.setText(AppUtils.formatDecimal(challenge.getPrize()));
            // The pin icon is on when ChallengeManager reports the challenge as joined and off
            // otherwise.
            pinButton.setImageResource(ChallengeManager.isJoined(challenge) ? R.drawable.btn_challenge_pin_on : R.drawable.btn_challenge_pin_off);
            // Reapplies the current layout type, LINEAR unless changed, so the toggle icons match
            // the layout shown.
            updateLayoutIcons(getLayoutType());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPin:
                // Toggles membership, then asks isJoined again rather than assuming the new state,
                // so the icon shows what ChallengeManager reports after the call.
                if (ChallengeManager.isJoined(challenge)) {
                    ChallengeManager.leaveChallenge(challenge);
                } else {
                    ChallengeManager.joinChallenge(challenge);
                }
                pinButton.setImageResource(ChallengeManager.isJoined(challenge) ? R.drawable.btn_challenge_pin_on : R.drawable.btn_challenge_pin_off);
                break;
            case R.id.ivListType:
                updateLayoutIcons(LayoutType.LINEAR);
                break;
            case R.id.ivGridType:
                // Each toggle icon both swaps the icon pair and rebinds the container through
                // setLayoutType.
                updateLayoutIcons(LayoutType.STAGGERED_GRID);
                break;
            case R.id.btnJoinChallenge:
                ChallengeManager.startShotForChallenge(this, challenge);
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_timeline_of_challenge;
    }

    @Override
    public Call<List<Share>> fetchTimeline(StateHolder nextId) {
        // Pages are requested by challenge id, with the ChatDraft cursor that the base data source
        // stored in StateHolder.state.
        return api.getChallengeShots(challenge.getChallengeId(), nextId.state);
    }

    @Override
    public boolean isFeedBased() {
        // Not feed-based, so the base class turns the container cache off for this timeline.
        return false;
    }

    @Override
    public TimelineType getTimelineType() {
        return TimelineType.CHALLENGE;
    }

    // Swaps the list/grid toggle icons and applies the chosen layout
    private void updateLayoutIcons(LayoutType layoutType) {
        // A layout type other than LINEAR or STAGGERED_GRID leaves both the icons and the layout
        // unchanged.
        switch (layoutType) {
            case LINEAR:
                listTypeButton.setImageResource(2131231472);
                gridTypeButton.setImageResource(2131231475);
                setLayoutType(LayoutType.LINEAR);
                break;
            case STAGGERED_GRID:
                listTypeButton.setImageResource(2131231471);
                gridTypeButton.setImageResource(2131231476);
                setLayoutType(LayoutType.STAGGERED_GRID);
                break;
        }
    }

    /**
     * Shared by both info panels. A collapsed bar is expanded; any other state, including null or
     * an intermediate one, collapses it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (appBarState == AppBarStateListener.AppBarState.COLLAPSED) {
                appBarLayout.setExpanded(true);
            } else {
                appBarLayout.setExpanded(false);
            }

            // Returning false leaves the touch unconsumed, so the panels still receive the event.
            return false;
        }
    };
}
