/*
 * Lists Challenges in a RecyclerView through BaseListAdapter, building every row with the holder
 * factory of CompletedChallengesAdapter.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.challenge.completed.CompletedChallengesAdapter;
import app.challenge.Challenge;
import app.ui.base.BaseActivity;

public class CategoryAdapter extends BaseListAdapter<Challenge> {

    public CategoryAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Every position reports type 1, so the factory receives 1 for each row.
        return 1;
    }

    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new CompletedChallengesAdapter(parent).createHolder(parent, i);
    }
}
