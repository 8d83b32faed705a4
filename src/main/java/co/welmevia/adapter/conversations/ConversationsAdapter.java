/*
 * Makes conversation rows and narrows the adapter type. initInflater accepts only view type 1,
 * inflating item_conversations into a ConversationViewHolder; any other type throws
 * IllegalArgumentException. getAdapter casts the base adapter to SelectionAdapter, so row code can
 * reach selectionActive and toggleSelection. The cast fails with ClassCastException if the base
 * returns an adapter of another type.
 */
package co.welmevia.adapter.conversations;

import android.view.View;
import android.view.ViewGroup;

import co.welmevia.adapter.SelectionAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.model.Chat2;

public class ConversationsAdapter extends BaseChallengeViewHolder<Chat2> {
    public ConversationsAdapter(View view) {
        super(view);
    }

    @Override
    public BaseChallengeViewHolder initInflater(ViewGroup parent, int viewType) {
        super.initInflater(parent, viewType);
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.item_conversations, parent, false);
                return new ConversationViewHolder(view);
            default:
                throw new IllegalArgumentException("Non supported view type: " + viewType);
        }
    }

    @Override
    public SelectionAdapter getAdapter() {
        return (SelectionAdapter) super.getAdapter();
    }
}
