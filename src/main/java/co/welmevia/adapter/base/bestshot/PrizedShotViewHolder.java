/*
 * Profile row for a share that placed in a challenge, with preview image, rank or winner label,
 * prize amount, challenge name, a medal for top ranks and a shot-type icon. bind loads the image
 * and the fixed labels first. bindResult then fills rank, prize and name, and bindMedal shows or
 * hides the medal from the same rank. Tapping the card opens the post pager over the list at this
 * share, and recycling clears the preview image.
 */
package co.welmevia.adapter.base.bestshot;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.actions.AppActions;
import app.core.actions.MedalHelper;
import app.actions.ShotHelper;
import app.image.ImageHelper;
import app.model2.Share;
import app.util.AppUtils;

import java.util.List;

public class PrizedShotViewHolder extends BestShotAdapter{

    protected ImageView shareImage;
    protected ImageView medalIcon;
    protected ImageView codesIcon;
    private TextView resultText;
    private TextView challengeName;
    private TextView resultLabel;
    private TextView prizeLabel;
    private TextView prizeCount;
    private CardView prizeCard;


    public PrizedShotViewHolder(View v) {
        super(v);

        prizeCard = (CardView) v.findViewById(R.id.cardViewPrizedShot);
        challengeName = (TextView) v.findViewById(R.id.textViewChallengeName);
        resultLabel = (TextView) v.findViewById(R.id.textViewChallengeResult);
        resultText = (TextView) v.findViewById(R.id.textViewChallengeResultText);
        prizeCount = (TextView) v.findViewById(R.id.tvChallengePrizeCount);
        prizeLabel = (TextView) v.findViewById(R.id.textViewChallengePrizeText);

        shareImage = (ImageView) v.findViewById(R.id.imageViewShare);
        medalIcon = (ImageView) v.findViewById(R.id.imageViewMedal);
        codesIcon = (ImageView) v.findViewById(R.id.imageViewShotCodesIcon);

        RelativeLayout bodyRel = (RelativeLayout) v.findViewById(R.id.relativeLayoutShare);

    }

    /**
     * Rank 1 shows the localized winner string, and any other rank shows as '#' plus the number,
     * so rank 4 reads "#4".
     */
    private void bindResult(Share share) {

        // With no rank, resultLabel shows "-".
        if (share.getRank() != null) {
            // equals compares the boxed Integer by value, so this does not depend on Integer
            // caching.
            if (share.getRank().equals(1))
                resultLabel.setText(getAdapter().getActivity().getResources().getString(R.string.winner));
            else
                resultLabel.setText("#" + share.getRank());
        } else {
            resultLabel.setText("-");
        }


        // A null prize shows "-"; otherwise the value is formatted by AppUtils.formatDecimal.
        if (share.getPrize() != null) {
            prizeCount.setText(AppUtils.formatDecimal(share.getPrize()));
        } else {
            prizeCount.setText("-");
        }

        // Needs every share to carry a challenge, since getName is called on it without a check.
        challengeName.setText(share.getChallenge().getName());
    }

    // Only the first three ranks get a medal
    private void bindMedal(Integer medal) {

        // Both branches set visibility because rows are reused and an earlier medal must be hidden
        // again. For example rank 2 passes and takes its drawable from MedalHelper, while rank 5
        // or a null rank clears and hides the icon.
        if (medal == null || medal > 3) {
            medalIcon.setImageDrawable(null);
            medalIcon.setVisibility(View.GONE);
        } else {
            medalIcon.setImageDrawable(getAdapter().getActivity().getResources().getDrawable(MedalHelper.getMedalDrawable(medal)));
            medalIcon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void bind(BaseChallengeViewHolder vHolder,final List<Share> list, int position) {
        super.bind(vHolder, list, position);

        final Share share = list.get(position);


        // Like the image holder, this reads only the first media item, so the list must not be
        // empty.
        ImageHelper.loadPreviewImage(share.getMediaList().get(0), shareImage);
        // The fixed labels are set again on every bind from the activity's resources.
        resultText.setText(getAdapter().getActivity().getResources().getString(R.string.result));
        prizeLabel.setText(getAdapter().getActivity().getResources().getString(R.string.challenges_prize));
        // The codes icon is the white variant chosen by the share's shot type.
        codesIcon.setImageDrawable(getAdapter().getActivity().getResources().getDrawable(ShotHelper.getWhiteIconForType(share.getShotType())));

        bindResult(share);
        // The rank also serves as the medal number.
        bindMedal(share.getRank());


        // Here the card carries the click listener, not the image.
        prizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppActions.openPostPager(getHost(), list, share.getShareId(), "408556937");
            }
        });

    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        shareImage.setImageDrawable(null);
    }
}
