/*
 * Fills a promotion row in the timeline from a Share's ad info: text, an image and an optional
 * action button. The button and the media layout share one click listener that routes the ad's
 * action through ActionRouter. setClickListeners runs at the end of bind and is public, so
 * subclasses can override it to add their own listeners.
 */
package co.welmevia.adapter.timeline;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.actions.ActionRouter;
import app.action.Action;
import app.action.ActionType;
import app.model2.Share;
import app.image.ImageHelper;

import co.welmevia.app.R;

import java.util.List;

public class PromotionHolder extends TimelineViewHolder {

    public PromotionHolder(View itemView) {
        super(itemView);
        mediaLayout = itemView.findViewById(R.id.mediaLayout);
        promotionText = itemView.findViewById(R.id.textviewPromotionText);
        promotionImage = itemView.findViewById(R.id.imageViewPromotion);
        promotionButton = itemView.findViewById(R.id.buttonPromotion);
    }

    RelativeLayout mediaLayout;
    TextView promotionText;
    ImageView promotionImage;
    Button promotionButton;

    @Override
    public void bind(TimelineViewHolder holder, List<Share> data, int position, List<Object> payloads) {
        Share shareData = data.get(position);

        promotionText.setText(shareData.getAdInfo().getText());

        String mediaUrl = shareData.getAdInfo().getMedia().getMediaUrl();
        String coverUrl = shareData.getAdInfo().getMedia().getCoverUrl();

        // The cover URL is preferred; the media URL is loaded only when the cover is null, and an
        // empty cover string is still used as is.
        ImageHelper.loadUrl(coverUrl != null ? coverUrl : mediaUrl, promotionImage);

        Action action = shareData.getAdInfo().getAction();
        // With no action, or with type NONE, the button is hidden; the listeners are set either way,
        // and routing a missing or NONE action does nothing.
        if (action != null && action.getType() != ActionType.NONE) {
            promotionButton.setVisibility(View.VISIBLE);
            promotionButton.setText(shareData.getAdInfo().getAction().getText());
        } else {
            promotionButton.setVisibility(View.GONE);
        }
        setClickListeners(holder, data, position);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Clearing the image on recycle stops a reused row from briefly showing the previous
        // promotion.
        promotionImage.setImageDrawable(null);
    }

    /**
     * A new listener is built on each call; a click reads the action and text from the Share
     * passed to onItemClick and hands them, with the promotion image and the host, to the router.
     */
    public void setClickListeners(TimelineViewHolder holder, List<Share> data, int position) {
        TimelineViewHolder.ItemClickListener clickListener = new TimelineViewHolder.ItemClickListener(holder, data) {
            @Override
            public void onItemClick(Share item, int position) {
                ActionRouter.handleActionView(getHost(), item.getAdInfo().getAction(), promotionImage, item.getAdInfo().getText());
            }
        };

        promotionButton.setOnClickListener(clickListener);
        mediaLayout.setOnClickListener(clickListener);
    }
}
