/*
 * Shows a Facebook Audience Network native ad as one item of the challenge list. The constructor
 * looks up every ad view once. bind takes the NativeAd carried by the Share at the given position,
 * keeps it in nativeAd, and bindAd fills the views and registers them with the ad. onRecycle
 * unregisters the kept ad so that the same views can be registered again with another ad on the
 * next bind.
 */
package co.welmevia.adapter.challenge.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import app.model2.Share;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewHolder for displaying facebook native ad in the challenge screen.
 */
public class ChallengeNativeAdHolder extends ChallengeViewHolder {

    private TextView adTitle;
    private MediaView adMedia;
    private AdIconView adIcon;
    private TextView adBodyText;
    private TextView socialContextText;
    private TextView sponsoredLabel;
    private Button ctaButton;
    private AdChoicesView adChoicesView;
    private LinearLayout adChoicesContainer;
    private View adView;

    /**
     * The ad from the latest bind, kept so that onRecycle can unregister it. It stays null until
     * the first bind.
     */
    private NativeAd nativeAd;

    public ChallengeNativeAdHolder(View itemView) {
        super(itemView);
        adView = itemView;

        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        adIcon = itemView.findViewById(R.id.native_ad_icon);
        adTitle = itemView.findViewById(R.id.native_ad_title);
        adMedia = itemView.findViewById(R.id.native_ad_media);
        socialContextText = itemView.findViewById(R.id.native_ad_social_context);
        adBodyText = itemView.findViewById(R.id.native_ad_body);
        sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
        ctaButton = itemView.findViewById(R.id.native_ad_call_to_action);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        nativeAd = data.get(position).getNativeAd();
        bindAd(adView, nativeAd);
    }

    private void bindAd(View currAdView, NativeAd nativeAd) {
        // Clears any view registration the ad still holds before it is registered again at the end
        // of this method.
        nativeAd.unregisterView();

        // Add the Ad Choices icon
        if (adChoicesView != null) {
            // A recycled holder still holds the AdChoicesView of the previous ad. Removing it
            // keeps the container to a single icon, because a new one is built on every bind.
            adChoicesContainer.removeView(adChoicesView);
        }

        adChoicesView = new AdChoicesView(currAdView.getContext(), nativeAd, true);
        // Index 0 places the icon ahead of any other children of the container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Set the Text.
        adTitle.setText(nativeAd.getAdvertiserName());
        adBodyText.setText(nativeAd.getAdBodyText());
        socialContextText.setText(nativeAd.getAdSocialContext());

        // INVISIBLE rather than GONE keeps the button's space, so the layout stays the same
        // whether or not the ad has a call to action.
        ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        ctaButton.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the title, CTA button and media to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(ctaButton);
        clickableViews.add(adMedia);
        // The whole item view is registered as the ad view. adMedia and adIcon are handed over to
        // show the ad's media and icon, and only the three views in the list respond to clicks.
        nativeAd.registerViewForInteraction(currAdView, adMedia, adIcon, clickableViews);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // This unregisters the ad from the last bind so it can be bound again. Recycling before
        // any bind throws NullPointerException.
        nativeAd.unregisterView();
    }
}
