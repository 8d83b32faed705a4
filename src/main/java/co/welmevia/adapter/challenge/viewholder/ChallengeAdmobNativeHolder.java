package co.welmevia.adapter.challenge.viewholder;

import android.view.View;

import app.model2.Share;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.timeline.AdMobHolder;

import java.util.List;

/**
 * Challenge card for an AdMob native ad; shows the ad the same way as the timeline row.
 */
public class ChallengeAdmobNativeHolder extends ChallengeViewHolder {

    public ChallengeAdmobNativeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        super.bind(holder, data, position);
        AdMobHolder.showAd(rlItem, data.get(position).getUnifiedNativeAd());
    }
}
