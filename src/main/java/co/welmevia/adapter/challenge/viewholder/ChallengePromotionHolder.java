/*
 * Shows a promotion taken from a Share's ad info as text, an image and an optional action button.
 * bind loads the primary media URL, or the fallback URL when the primary one is null. The button
 * appears only when the promotion has a real action, and a click passes that action to
 * ActionRouter. ChallengePromotionVideoHolder builds on this binding and hides promoImage once its
 * video plays.
 */
package co.welmevia.adapter.challenge.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.actions.ActionRouter;
import app.action.ActionType;
import app.model.shot.ShotPromo;
import app.image.ImageHelper;
import app.model2.Share;

import java.util.List;

/**
 * A viewholder for displaying a promotion in the challenge screen.
 */
public class ChallengePromotionHolder extends ChallengeViewHolder {

    /**
     * Protected so that the video subclass can hide and show the image around playback.
     */
    protected ImageView promoImage;
    private TextView promoText;
    private Button promoButton;

    /**
     * Create a new view holder
     *
     * @param itemView the view to bind
     */
    public ChallengePromotionHolder(View itemView) {
        super(itemView);

        promoImage = itemView.findViewById(R.id.ivPromo);
        promoText = itemView.findViewById(R.id.tvPromotionText);
        promoButton = itemView.findViewById(R.id.btnPromotion);

    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        super.bind(holder, data, position);
        Share share = data.get(position);

        promoText.setText(share.getAdInfo().getPromoText());

        final String mediaUrl = share.getAdInfo().getMedia().getFallbackUrl();
        // For example, when getPrimaryUrl() returns null the image is loaded from
        // getFallbackUrl(); otherwise the fallback is read but not used.
        ImageHelper.loadUrl((share.getAdInfo().getMedia().getPrimaryUrl() != null) ? share.getAdInfo().getMedia().getPrimaryUrl() : mediaUrl, promoImage);

        // A missing action and an action of type NONE both remove the button entirely with GONE.
        if (share.getAdInfo().getAction() == null || share.getAdInfo().getAction().getType() == ActionType.NONE) {
            promoButton.setVisibility(View.GONE);
        } else {
            promoButton.setVisibility(View.VISIBLE);
            promoButton.setText(share.getAdInfo().getAction().getText());
            // The ShotPromo is stored as the tag and read back in the listener, while the promo
            // text comes from the share captured by the lambda.
            promoButton.setTag(share.getAdInfo());
            promoButton.setOnClickListener(v -> {
                final ShotPromo promo = (ShotPromo) v.getTag();
                ActionRouter.handleActionView(getChallengeContext(), promo.getAction(), promoImage, share.getAdInfo().getPromoText());
            });
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing the drawable stops a recycled holder from briefly showing the previous
        // promotion's image.
        promoImage.setImageDrawable(null);
    }
}
