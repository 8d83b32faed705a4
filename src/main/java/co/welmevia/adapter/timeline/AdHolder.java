/*
 * Renders a native ad from the Facebook Audience Network library in a timeline row. The
 * constructor looks up the ad views once. bind takes the NativeAd from the Share at the position
 * and stores it; bindAd then fills the texts, replaces the AdChoices icon and registers the row
 * for ad interaction.
 */
package co.welmevia.adapter.timeline;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Share;

import co.welmevia.app.R;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline row for a native ad. The holder keeps the last bound ad so recycle can unregister it.
 */
public class AdHolder extends TimelineViewHolder {

    private NativeAd nativeAd;

    private TextView titleText;
    private TextView socialContextText;
    private TextView bodyText;
    private TextView sponsoredText;
    private Button ctaButton;
    private AdIconView adIconView;
    private MediaView mediaView;

    private LinearLayout adChoicesContainer;
    private AdChoicesView adChoicesView;

    private View rootView;

    public AdHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
        adIconView = itemView.findViewById(R.id.native_ad_icon);
        titleText = itemView.findViewById(R.id.native_ad_title);
        mediaView = itemView.findViewById(R.id.native_ad_media);
        socialContextText = itemView.findViewById(R.id.native_ad_social_context);
        bodyText = itemView.findViewById(R.id.native_ad_body);
        sponsoredText = itemView.findViewById(R.id.native_ad_sponsored_label);
        ctaButton = itemView.findViewById(R.id.native_ad_call_to_action);
    }

    private void bindAd(View adView, NativeAd nativeAd) {
        // The ad may still be registered to views from an earlier bind, so it is unregistered
        // before new views are registered below.
        nativeAd.unregisterView();

        // Add the AdChoices icon
        if (adChoicesView != null) {
            adChoicesContainer.removeView(adChoicesView);
        }
        // A new AdChoices view is built for each bind and placed first in the container; removing
        // the old one just above keeps icons from piling up across rebinds.
        adChoicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        titleText.setText(nativeAd.getAdvertiserName());
        bodyText.setText(nativeAd.getAdBodyText());
        socialContextText.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        ctaButton.setText(nativeAd.getAdCallToAction());
        sponsoredText.setText(nativeAd.getSponsoredTranslation());

        // Only the title, call-to-action button and media view are clickable; the body, social
        // context and sponsored label are not registered.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleText);
        clickableViews.add(ctaButton);
        clickableViews.add(mediaView);

        nativeAd.registerViewForInteraction(
                adView,
                mediaView,
                adIconView,
                clickableViews);
    }

    @Override
    public void bind(TimelineViewHolder holder, List<Share> data, int position, List<Object> payloads) {
        Share item = data.get(position);
        nativeAd = item.getNativeAd();

        bindAd(rootView, nativeAd);
    }

    @Override
    public void recycle() {
        super.recycle();
        nativeAd.unregisterView();
    }
}
