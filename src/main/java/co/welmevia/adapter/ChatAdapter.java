/*
 * Shows chat messages in a RecyclerView and lets the user pick several of them. Each message is
 * drawn as either the in bubble or the out bubble, chosen by isSender. A long press turns on
 * selection mode, and then each click flips the message's acknowledged flag. That flag is the
 * selection state: it picks the bubble background, and the matching ids are kept in selectedIds.
 * Every toggle posts a ShowHideSendTextEvent on the default EventBus. Removing the last selected
 * id turns selection mode off again.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Message;
import app.ui.base.BaseActivity;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.R;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Used only to look up drawables for the selected and unselected backgrounds.
     */
    private BaseActivity context;
    private List<Message> messages = new ArrayList<>();
    
    /**
     * Kept in step with each message's acknowledged flag by toggleSelection; clearSelection
     * empties it.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * True while clicks toggle selection; set by a long press or enterSelectionMode, and cleared
     * when no ids remain or by clearSelection.
     */
    private AtomicBoolean selectionMode = new AtomicBoolean(false);

    public ChatAdapter(BaseActivity context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

	/**
	 * Inserting each item at index i keeps the batch in its own order ahead of the old messages:
	 * existing [C,D] plus [A,B] gives [A,B,C,D]. A range insert at 0 of the batch size is then
	 * reported.
	 */
	public void prependMessages(List<Message> list) {
		if (list == null || list.size() <= 0) return; 

		for (int i = 0; i < list.size(); i++) {
			messages.add(i, list.get(i));
		}
		notifyItemRangeInserted(0, list.size());
	}

	public void appendMessages(List<Message> list) {
		if (list == null || messages == null || list.size() <= 0) return; 

		// The old size is where the new range starts: 5 existing plus 3 new reports an insert at 5
		// of 3 items.
		int start = messages.size();

		this.messages.addAll(list);
		notifyItemRangeInserted(start, list.size());
	}

	/**
	 * Replaces the contents of the adapter's own list rather than the reference, so lists handed
	 * out earlier by getMessages stay live.
	 */
	public void setMessages(List<Message> list) {
		this.messages.clear();
		this.messages.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Only turns the mode on; nothing is selected until the next click on a bubble.
	 */
	public void enterSelectionMode() {
		selectionMode.set(true);
	}

	/**
	 * Returns the adapter's own list, so callers see later toggles and clearSelection.
	 */
	public List<Long> getSelectedIds() {
		return selectedIds;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public boolean isSelectionMode() {
		return selectionMode.get();
	}

    @Override
    public long getItemId(int i) {
        return i;
    }

	/**
	 * Runs on every bind, so the background is redrawn from the current flag and the listeners
	 * replace those of the message this recycled view showed before.
	 */
	private void bindSelectable(Message message, final RelativeLayout layout) {
		layout.setBackground(context.getResources().getDrawable(
				message.isAcknowledged() ? R.drawable.bg_corner_chat_selected 
					: R.drawable.bg_corner_chat_unselected));
		// The click handler reads the message from the tag, so it always acts on the message bound
		// last to this layout.
		layout.setTag(message); 

		layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				selectionMode.set(true);
				// Not consumed, so the following click selects this message
				return false;
			}
		});
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectionMode.get()) {
					Message m = (Message) v.getTag();
					toggleSelection(m, layout);
				}
			}
		});
	}
	
	/**
	 * Redraws this layout's background directly instead of notifying the adapter, so only the
	 * clicked bubble changes.
	 */
	private void toggleSelection(Message message, RelativeLayout layout) {

		message.setAcknowledged(!message.isAcknowledged());
		if (message.isAcknowledged()) {
			selectedIds.add(message.getMessageId());
		} else {
			selectedIds.remove(message.getMessageId());
		}
		// Selecting the last remaining message and then unselecting it ends selection mode, so a
		// later plain click does nothing.
		if (selectedIds.size() <= 0) {
			selectionMode.set(false);
		}
		ChatActivity.ShowHideSendTextEvent event = new ChatActivity.ShowHideSendTextEvent();
		org.greenrobot.eventbus.EventBus.getDefault().post(event);
		layout.setBackground(context.getResources().getDrawable(message.isAcknowledged() 
					? R.drawable.bg_corner_chat_selected 
					: R.drawable.bg_corner_chat_unselected));
	}


    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        Message message = messages.get(position);
		Logger.log("Chat message pos:"+position+" size:"+(messages != null ? messages.size() : "null"));
        Logger.log("Chat message "+(message != null ? message.getMessageId() : "null"));
        if (message != null) {
			

            // Only one of the two layouts shows per row. Hiding the other is needed because a
            // recycled holder may still show the opposite side.
            if (message.isSender()) {

				holder.inLayout.setVisibility(View.VISIBLE);
				holder.outLayout.setVisibility(View.GONE);
                holder.inMessageText.setText(message.getMessage());
                holder.inTimeText.setText(message.getPrettyTime());

				bindSelectable(message, holder.inLayout);

            } else {

				holder.outLayout.setVisibility(View.VISIBLE);
				holder.inLayout.setVisibility(View.GONE);
                holder.outMessageText.setText(message.getMessage());
                holder.outTimeText.setText(message.getPrettyTime());

				bindSelectable(message, holder.outLayout);

            }
			
            
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat, viewGroup, false);

        return new ChatViewHolder(v);
    }

	/**
	 * Resets every flag and empties the ids, but calls no notify method, so bubbles already on
	 * screen keep their backgrounds until they are bound again.
	 */
	public void clearSelection() {
		for (Message m : messages) {
			m.setAcknowledged(false);
		}
		selectedIds.clear();
		selectionMode.set(false);
	}

    /**
     * Holds both bubble variants from item_chat; onBindViewHolder decides which one is visible.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView inMessageText, inTimeText, outMessageText, outTimeText;
		RelativeLayout inLayout, outLayout;

        public ChatViewHolder(View itemView) {
            super(itemView);
            inMessageText = (TextView) itemView.findViewById(R.id.tv_msg_in);
            inTimeText = (TextView) itemView.findViewById(R.id.tv_time_in);
            outMessageText = (TextView) itemView.findViewById(R.id.tv_msg_out);
            outTimeText = (TextView) itemView.findViewById(R.id.tv_time_out);

			inLayout = (RelativeLayout) itemView.findViewById(R.id.chatInLayout);
			outLayout = (RelativeLayout) itemView.findViewById(R.id.chatOutLayout);
        }
    }
}
