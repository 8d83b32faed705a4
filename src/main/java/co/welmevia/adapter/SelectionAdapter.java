/*
 * Lists Chat2 conversations and tracks a multi-selection over them. An item's processed flag marks
 * it selected, selectedIds holds the chosen chat ids, and selectionActive is cleared when the
 * selection empties or is reset. toggleSelection changes one item, posts a
 * ConversationsChangedEvent and repaints its row. setItems drops any selection before new items
 * arrive, and ConversationsAdapter builds the rows.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.welmevia.app.R;
import co.welmevia.app.WelmeVia;
import co.welmevia.app.ConversationsChangedEvent;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.conversations.ConversationsAdapter;

import app.ui.base.BaseActivity;
import app.model.Chat2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectionAdapter extends BaseListAdapter<Chat2> {

    public List<Long> selectedIds = new ArrayList<>();
    public AtomicBoolean selectionActive;

    public SelectionAdapter(BaseActivity activity) {
        super(activity);
        selectionActive = new AtomicBoolean(false);
    }

    @Override
    public void setItems(List<Chat2> items) {
        // Unmarks the old items before they are cleared and replaced.
        clearSelection();
        clearItems();
        super.setItems(items);
    }

    public void resetItemCount(Long chatId) {

        // Every item with this chat id gets an unread count of 0. A sticky UserNotificationEvent
        // is then posted, which EventBus also hands to subscribers that register later.
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getChatId().equals(chatId)) {
                getItems().get(i).setUnreadCount(0);
            }

        }
        notifyDataSetChanged();
        EventBus.getDefault().postSticky(new WelmeVia.UserNotificationEvent());

    }
    public List<Long> getSelectedIds() {
        return selectedIds;
    }
    @Override
    public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationsAdapter(parent).initInflater(parent, viewType);
    }

    public void clearSelection() {
        for (Chat2 challenge : getItems()) {
            challenge.setProcessed(false);
        }
        selectedIds.clear();

        selectionActive.set(false);
    }

    public void toggleSelection(Chat2 challenge, RelativeLayout holder) {
        challenge.setProcessed(!challenge.isProcessed());
        if (challenge.isProcessed()) {
            selectedIds.add(challenge.getChatId());
        } else {
            // The id is a Long, so this removes an equal value rather than an index.
            selectedIds.remove(challenge.getChatId());
        }
        // This method only clears the flag; it never sets it.
        if (selectedIds.size() <= 0) {
            selectionActive.set(false);
        }
        ConversationsChangedEvent event = new ConversationsChangedEvent();
        EventBus.getDefault().post(event);
        holder.setBackground(getActivity().getResources().getDrawable(challenge.isProcessed() ? R.drawable.bg_corner_selected_10 : R.drawable.bg_corner_white_10));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
