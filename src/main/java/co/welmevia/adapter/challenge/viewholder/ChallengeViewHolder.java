package co.welmevia.adapter.challenge.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.welmevia.adapter.FeedAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model2.Share;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.ScreenUtils;

import java.util.List;

/**
 * Base for every challenge list holder. bind sizes each item for a horizontal list. createHolder
 * maps a view type to a layout and a subclass. getChallengeContext gives subclasses the
 * FeedAdapter's activity for resources and navigation.
 */
public class ChallengeViewHolder  extends BaseChallengeViewHolder<Share> {
    RelativeLayout rlItem;

    public ChallengeViewHolder(View itemView) {
        super(itemView);
         rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Share> data, int position) {
        super.bind(holder, data, position);
        // For example, on a 1080px-wide screen at density 3, 64dp is 192px, so basicWidth is 888
        // and dp32 is 96. The first item is then 984 wide with 96 of left padding, and the last is
        // 984 wide with 96 of right padding. A single-item list takes only the first branch.
        int basicWidth = (int) (ScreenUtils.getRealWidth() - AppUtils.dpToPx(64.0f));
        int dp32 = (int) AppUtils.dpToPx( 32.0f);
        if (position == 0) {
            rlItem.getLayoutParams().width = basicWidth + dp32;
            rlItem.setPadding(dp32,0,0,0);
        } else if (position == data.size() - 1) {
            rlItem.getLayoutParams().width = basicWidth + dp32;
            rlItem.setPadding(0,0,dp32,0);
        } else {
            rlItem.getLayoutParams().width = basicWidth;
            rlItem.setPadding(0,0,0,0);
        }
    }

    /**
     * initInflater must run first so that inflater is ready. Types 1 and 2 share the detail
     * layout, and types 3 and 4 share the promotion layout. Any value outside 1 to 6 throws
     * IllegalArgumentException.
     */
    public ChallengeViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        super.initInflater(viewGroup, viewType);
        ChallengeViewHolder holder;
        switch (viewType) {
            case 1: { // wow challenge
                View v = inflater.inflate(R.layout.item_challenges_detail, viewGroup, false);
                holder = new ChallengeWowHolder(v);
                break;
            }
            case 2: { // video challenge
                View v = inflater.inflate(R.layout.item_challenges_detail, viewGroup, false);
                holder = new ChallengeVideoHolder(v);
                break;
            }
            case 3: { // promotion
                View v = inflater.inflate(R.layout.item_challenges_ads_promotion, viewGroup, false);
                holder = new ChallengePromotionHolder(v);
                break;
            }
            case 4: { // promotion video
                View v = inflater.inflate(R.layout.item_challenges_ads_promotion, viewGroup, false);
                holder = new ChallengePromotionVideoHolder(v);
                break;
            }
            case 5: { // admob native ad
                View v = inflater.inflate(R.layout.item_challenges_ads_admob_native, viewGroup, false);
                holder = new ChallengeAdmobNativeHolder(v);
                break;
            }
            case 6: { // facebook native ad
                View v = inflater.inflate(R.layout.item_challenges_ads_facebook, viewGroup, false);
                holder = new ChallengeNativeAdHolder(v);
                break;
            }

            default:
                throw new IllegalArgumentException("Non supported view type: " + viewType);
        }
        return holder;
    }

    @Override
    public FeedAdapter getAdapter() {
        // The cast fails with ClassCastException if the holder belongs to an adapter that is not a
        // FeedAdapter.
        return (FeedAdapter) super.getAdapter();
    }

    /**
     * Subclasses use this for resources, drawables and action handling.
     */
    public BaseActivity getChallengeContext() {
        return getAdapter().getActivity();
    }
}
