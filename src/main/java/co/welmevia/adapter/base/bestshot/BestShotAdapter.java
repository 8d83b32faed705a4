/*
 * Base holder for best-shot rows that picks a concrete subclass by view type and passes bind and
 * host lookup down to it. createViewHolder calls initInflater first, then inflates the layout for
 * the type and wraps it in BestShotImageViewHolder or PrizedShotViewHolder. getHost reaches the
 * activity through the adapter, which is cast to TimelineAdapter.
 */
package co.welmevia.adapter.base.bestshot;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.TimelineAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model2.Share;
import app.ui.base.BaseActivity;

import java.util.List;

public class BestShotAdapter extends BaseChallengeViewHolder<Share> {

    public BestShotAdapter(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BaseChallengeViewHolder vHolder, List<Share> list, int position) {
        super.bind(vHolder, list, position);
    }

    // View type 1: own profile, view type 2: another user's profile
    public BestShotAdapter createViewHolder(ViewGroup parent, int type) {
        // Runs before the switch because each case inflates through the inherited inflater field.
        super.initInflater(parent, type);

        View v;
        BestShotAdapter vHolder;
        switch (type) {
            case 1:
                v = inflater.inflate(R.layout.item_best_shot_prize_image_myprofil, parent, false);
                vHolder = new BestShotImageViewHolder(v);
                break;

            case 2:
                v = inflater.inflate(R.layout.item_best_shot_prize_image_userprofil, parent, false);
                vHolder = new PrizedShotViewHolder(v);
                break;


            // Any type other than 1 or 2 throws instead of returning a null holder.
            default:
                throw new IllegalArgumentException("Non supported view type: " + type);
        }

        return vHolder;
    }

    @Override
    public TimelineAdapter getAdapter() {
        // Throws ClassCastException if the holder is attached to an adapter that is not a
        // TimelineAdapter.
        return (TimelineAdapter) super.getAdapter();
    }


    public BaseActivity getHost() {
        return getAdapter().getActivity();
    }


}
