/*
 * Binds a native-ad share into a row by building the ad view in code rather than from a layout.
 * The static showAd is shared with the challenge ad card, which calls it on its own container
 * after its base binding.
 */
package co.welmevia.adapter.timeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Share;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * Timeline row for an AdMob native ad: the share's ad with its headline, body and call to action.
 */
public class AdMobHolder extends TimelineViewHolder {

    public AdMobHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(TimelineViewHolder holder, List<Share> data, int position, List<Object> payloads) {
        // The item view must be a ViewGroup for this cast. Payloads are ignored, so even a partial
        // update rebuilds the whole ad view.
        showAd((ViewGroup) itemView, data.get(position).getUnifiedNativeAd());
    }

    /**
     * Replaces the container's content with an ad view registered for the ad, so the SDK handles
     * its clicks.
     */
    public static void showAd(ViewGroup container, UnifiedNativeAd ad) {
        // Clearing first stops a recycled row from keeping the previous ad's view.
        container.removeAllViews();
        UnifiedNativeAdView adView = new UnifiedNativeAdView(container.getContext());
        LinearLayout content = new LinearLayout(container.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(container.getContext());
        headline.setText(ad.getHeadline());
        TextView body = new TextView(container.getContext());
        body.setText(ad.getBody());
        Button callToAction = new Button(container.getContext());
        callToAction.setText(ad.getCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        callToAction.setVisibility(ad.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        content.addView(headline);
        content.addView(body);
        content.addView(callToAction);
        adView.addView(content);
        // The asset views are registered before setNativeAd, the order the SDK expects for wiring
        // them.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(ad);
        container.addView(adView);
    }
}
