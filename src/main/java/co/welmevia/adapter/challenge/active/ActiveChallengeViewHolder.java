/*
 * Binds one challenge into an active-challenges row. bind fills the name, description, prize, shot
 * type and status icons and wires the click handlers, then shows either a horizontal strip of
 * shares or a no-shot panel. When shares exist, setupShares attaches the challenge's ShareAdapter
 * with an over-scroll effect, and bindShares loads the shots into it. Each branch resets the views
 * it touches because holders are reused for other challenges.
 */
package co.welmevia.adapter.challenge.active;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShareAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.CameraShotActivity;
import co.welmevia.app.R;

import com.andexert.library.RippleView;

import app.actions.ChallengeManager;
import app.actions.ShotHelper;
import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.challenge.Challenge;
import app.challenge.ChallengeStatus;
import app.model2.Share;
import app.util.CoachMark;
import app.util.AppUtils;

import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ActiveChallengeViewHolder extends ActiveChallengesAdapter {

    private ShotApiService service = RetrofitClient.getRetrofit().create(ShotApiService.class);
    private me.everything.android.ui.overscroll.IOverScrollDecor snapHelper;
    private RecyclerView sharesRecycler;
    private TextView challengeName, shotCoinText, shotName, description, moreText, noShotText;
    private Button firstChallengerButton;
    private ImageView shotTypeIcon, coinIcon, arrowRight, cameraClosedIcon;
    private ProgressBar progressBar;
    private LinearLayout noShotLayout;
    private RippleView firstChallengerRipple;

    public ActiveChallengeViewHolder(View itemView) {
        super(itemView);

        challengeName = (TextView) itemView.findViewById(R.id.textViewChallengeName);
        coinIcon = (ImageView) itemView.findViewById(R.id.ivShotCoin);
        cameraClosedIcon = (ImageView) itemView.findViewById(R.id.ivCameraClosed);
        shotCoinText = (TextView) itemView.findViewById(R.id.textViewShotCoin);
        shotTypeIcon = (ImageView) itemView.findViewById(R.id.imageViewShotType);
        shotName = (TextView) itemView.findViewById(R.id.textViewShotName);
        description = (TextView) itemView.findViewById(R.id.textViewDescription);
        moreText = (TextView) itemView.findViewById(R.id.textViewMore);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarEnd);
        sharesRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewShares);
        noShotLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutNoShotInChallenges);
        noShotText = (TextView) itemView.findViewById(R.id.textViewNoShotInChallenges);
        firstChallengerButton = (Button) itemView.findViewById(R.id.buttonFirstChallenger);
        firstChallengerRipple = (RippleView) itemView.findViewById(R.id.rippleViewFirstChallenger);
        arrowRight = (ImageView) itemView.findViewById(R.id.imageViewArrowRight);

        RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rlHeader);

    }


    /**
     * Must run after bind has stored a new ShareAdapter on the challenge, since it reads that
     * adapter back and links it to the challenge before attaching it.
     */
    private void setupShares(Challenge challenge) {

        challenge.getAdapter().setChallenge(challenge);
        sharesRecycler.setAdapter(challenge.getAdapter());
        sharesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        snapHelper = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(sharesRecycler, 1);
        snapHelper.setOverScrollStateListener(new me.everything.android.ui.overscroll.IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(me.everything.android.ui.overscroll.IOverScrollDecor snapHelper, int oldState, int newState) {
                // Remember the last scroll state on the list's tag
                if(newState==2) {
                    // Only states 2 and 3 change the tag; any other state leaves the last value in
                    // place.
                    sharesRecycler.setTag("1");
                }
                else if(newState==3) {
                    sharesRecycler.setTag("2");
                }
            }
        });

    }


    /**
     * Sets the adapter's remaining count to the challenge's total shot count and makes this holder
     * its item listener before any shots are added. A null or empty list adds nothing, but the
     * progress bar is hidden in every case.
     */
    private void bindShares(List<Share> result, int shareCount, ShareAdapter adapter) {

        adapter.setRemainingCount(shareCount);
        adapter.setItemListener(this);

        if (result != null && result.size() > 0) {
            // An empty adapter gets the shots prepended, while one that already holds items gets
            // them as new items; within bind the adapter is created just before this call.
            if (adapter.isEmpty()) {
                adapter.prependItems(result);

            } else {
                adapter.addNewItems(result);
            }

        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Challenge> items, int position) {
        super.bind(holder, items, position);

        // Both labels are reset on every bind because the closed branch below overwrites the
        // no-shot text, and a reused holder would otherwise keep it.
        noShotText.setText(getActivity().getResources().getString(R.string.challenge_join_label_message));
        firstChallengerButton.setText(getActivity().getResources().getString(R.string.challenge_join_button_title));

        final Challenge challenge = items.get(position);


        // Replaces any adapter the challenge already carried, so shares loaded by an earlier bind
        // are not carried over.
        challenge.setAdapter(new ShareAdapter(getActivity()));

        // Null fields clear the view instead of being skipped, so text from the previously shown
        // challenge doesn't linger.
        if (challenge.getName() != null) {
            challengeName.setText(challenge.getName());
        } else {
            challengeName.setText(null);
        }

        if (challenge.getDescription() != null) {

            description.setText(challenge.getDescription());
            // The More link is underlined from index 0 to the string's length, and tapping it
            // shows the full description in a tooltip anchored to the description view.
            String textAction = getAdapter().getActivity().getResources().getString(R.string.more);
            SpannableString word = new SpannableString(textAction);
            word.setSpan(new UnderlineSpan(), 0, textAction.length(), 0);
            moreText.setText(word);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoachMark.showTextTooltip(description.getContext(), description, challenge.getDescription());
                }
            });


        } else {
            // Without a description, both the link text and its listener are removed, so a reused
            // row can't open the previous challenge's tooltip.
            description.setText(null);
            moreText.setText(null);
            moreText.setOnClickListener(null);
        }

        shotCoinText.setText(challenge.getPrize() != null ? AppUtils.formatDecimal(challenge.getPrize()) : "");
        // getShotCode is read without a null check, so every bound challenge needs a shot code.
        shotName.setText(challenge.getShotCode().getName());
        shotTypeIcon.setImageDrawable(getActivity().getResources().getDrawable(ShotHelper.getGreyIconRes(challenge.getShotCode().getType())));

        // OPEN and PENDING count as joinable and show the prize; any other status hides it and
        // shows a closed-camera icon that only raises an alert.
        if (ChallengeStatus.OPEN == (challenge.getStatus()) || ChallengeStatus.PENDING == (challenge.getStatus())) {
            coinIcon.setVisibility(View.VISIBLE);
            shotCoinText.setVisibility(View.VISIBLE);
            cameraClosedIcon.setVisibility(View.GONE);
        }
        else {
            coinIcon.setVisibility(View.GONE);
            shotCoinText.setVisibility(View.GONE);
            cameraClosedIcon.setVisibility(View.VISIBLE);
            cameraClosedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getHelper().showAlert(getActivity().getString(R.string.warning),
                            getActivity().getString(R.string.challenge_closed),
                            getActivity().getString(R.string.ok)
                    );
                }
            });
        }

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status is read when the arrow is tapped, not when the row was bound, so the
                // current value of the challenge decides between opening the camera and the alert.
                if (ChallengeStatus.OPEN == (challenge.getStatus()) || ChallengeStatus.PENDING == (challenge.getStatus())) {
                    CameraShotActivity.launchWithChallenge(getActivity(), challenge);
                } else {
                    getActivity().getHelper().showAlert(getActivity().getString(R.string.warning),
                            getActivity().getString(R.string.challenge_closed),
                            getActivity().getString(R.string.ok)
                    );
                }
            }
        });


        if (challenge.getShots() != null && challenge.getShots().size() > 0) {
            setupShares(challenge);
            // getShotCount is unboxed with intValue, so a challenge with shots must also have a
            // non-null shot count.
            bindShares(challenge.getShots(), challenge.getShotCount().intValue(), challenge.getAdapter());
            sharesRecycler.setVisibility(View.VISIBLE);
            noShotLayout.setVisibility(View.GONE);
            // The challenge is stored on the name view's tag and read back in the click handler,
            // so a tap opens whatever challenge this row holds at that moment.
            challengeName.setTag(challenge);

            challengeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Challenge ch = (Challenge) v.getTag();
                    ChallengeManager.openChallenge(getActivity(), ch);
                }
            });
        } else {
            // With no shots, the tag and click listener are cleared so tapping the name does
            // nothing, and the progress bar is hidden here because bindShares doesn't run.
            challengeName.setTag(null);
            challengeName.setOnClickListener(null);
            sharesRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noShotLayout.setVisibility(View.VISIBLE);
            // Joinable challenges offer a first-challenger button that opens the camera for the
            // tagged challenge; others show the closed message in place of the join prompt and
            // hide that button.
            if ((ChallengeStatus.OPEN == (challenge.getStatus())) || (ChallengeStatus.PENDING == (challenge.getStatus()))) {
                firstChallengerRipple.setVisibility(View.VISIBLE);
                firstChallengerRipple.setTag(challenge);
                firstChallengerRipple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Challenge ch = (Challenge) v.getTag();
                        CameraShotActivity.launchWithChallenge(getActivity(), ch);
                    }
                });
            } else {
                noShotText.setVisibility(View.VISIBLE);
                noShotText.setText(getActivity().getString(R.string.challenge_closed));
                noShotLayout.setVisibility(View.VISIBLE);
                firstChallengerRipple.setVisibility(View.GONE);
            }
        }
    }

  
}
