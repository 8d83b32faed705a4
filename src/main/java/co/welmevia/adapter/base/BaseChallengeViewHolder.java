/*
 * Serves as the shared base for challenge list holders. It keeps a lazily created LayoutInflater
 * for the create-holder helpers in subclasses, a reference to the owning BaseListAdapter, and
 * empty bind and onRecycle hooks that subclasses override. getActivity goes through the adapter,
 * so setAdapter must be called before anything asks for the activity.
 */
package co.welmevia.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.BaseListAdapter;

import app.ui.base.BaseActivity;

import java.util.List;

public abstract class BaseChallengeViewHolder<T> extends RecyclerView.ViewHolder  {

    public LayoutInflater inflater;
    private BaseListAdapter adapter;

    public BaseChallengeViewHolder(View itemView) {
        super(itemView);
    }

    // Only prepares the inflater; subclasses create the actual holder
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        // The inflater is fetched once per holder instance and reused on later calls.
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return null;
    }

    public BaseActivity getActivity() {
        return getAdapter().getActivity();
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }
    public void bind(BaseChallengeViewHolder holder, List<T> items, int position) {
    }

    public void onRecycle() {
    }

}
