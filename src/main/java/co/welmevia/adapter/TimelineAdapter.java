/*
 * Lists Share items through BaseListAdapter in one of two layouts. The compact flag decides the
 * view type, and a BestShotAdapter instance builds the holder for that type.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.base.bestshot.BestShotAdapter;
import app.ui.base.BaseActivity;
import app.model2.Share;

public class TimelineAdapter extends BaseListAdapter<Share> {

    public boolean compact;

    public TimelineAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: 1 when compact is set, 2 otherwise.
        return compact ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BestShotAdapter(parent).createViewHolder(parent, viewType);
    }

    /**
     * There is no notify call here, so rows already bound keep their view type until the caller
     * refreshes the adapter.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
