/*
 * Binds one Chat2 into a conversation row and routes taps on it. bind shows the username, the last
 * message and its time, an unread badge and the profile image, then sets three handlers. The
 * handlers share the adapter's selectionActive flag. A long press sets the flag; while it is set,
 * a row tap toggles that chat's selection instead of opening it, and an avatar tap does nothing.
 * onRecycle clears the avatar image.
 */
package co.welmevia.adapter.conversations;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;
import co.welmevia.app.ChatActivity;
import co.welmevia.app.R;

import app.actions.AppActions;
import app.image.ImageHelper;
import app.model.Chat2;
import app.util.PrefsStore;

import java.util.List;

public class ConversationViewHolder extends ConversationsAdapter {

    ImageView avatar;
    TextView usernameText;
    TextView lastMessageText;
    TextView timeText;
    TextView unreadCountText;
    RelativeLayout backgroundLayout;
    LinearLayout rowLayout;

    public ConversationViewHolder(View view) {
        super(view);
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_back_con);
        avatar = (ImageView) view.findViewById(R.id.iv_user_con);
        usernameText = (TextView) view.findViewById(R.id.tv_username_con);
        lastMessageText = (TextView) view.findViewById(R.id.tv_lastmsg_con);
        timeText = (TextView) view.findViewById(R.id.tv_time_con);
        unreadCountText = (TextView) view.findViewById(R.id.tv_unreadcount_con);
        rowLayout = (LinearLayout) view.findViewById(R.id.rl_chat_con);
    }

    @Override
    public void bind(BaseChallengeViewHolder holder, List<Chat2> items, int position) {

        super.bind(holder, items, position);

        final Chat2 chat = items.get(position);

        usernameText.setText(chat.getUser().getUsername());
        // Text and time come from the last message and are cleared when there is none.
        if (chat.getLastMessage() != null) {
            lastMessageText.setText(chat.getLastMessage().getText());
            timeText.setText(chat.getLastMessage().getTime());
        } else {
            lastMessageText.setText("");
            timeText.setText("");
        }

        // A null or zero count hides the badge and resets the background to white; a count of 3
        // shows "3" on the selected color. Both branches set every property, so a reused row never
        // keeps the previous chat's badge.
        if (chat.getUnreadCount() != null && chat.getUnreadCount() > 0) {
            unreadCountText.setText(chat.getUnreadCount() + "");
            unreadCountText.setVisibility(View.VISIBLE);
            backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.selected_items));
        } else {
            unreadCountText.setVisibility(View.GONE);
            backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        }

        // This runs after the color calls above and replaces backgroundLayout's background with a
        // rounded drawable chosen by isProcessed, so the color just set does not stay as the
        // background.
        backgroundLayout.setBackground(getActivity().getResources().getDrawable(chat.isProcessed() ? R.drawable.bg_corner_selected_10 : R.drawable.bg_corner_white_10));

        ImageHelper.loadProfile(chat.getUser(), avatar);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Profile opening is suppressed while selection mode is on, so an avatar tap then
                // has no effect.
                if (!getAdapter().selectionActive.get())
                    AppActions.openUserProfile(chat.getUser(), getActivity());
            }
        });

        // The chat is stored as the row's tag and read back in the click handler, so a tap acts on
        // whichever chat the row was last bound to.
        rowLayout.setTag(chat);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chat2 chat = (Chat2) view.getTag();
                if (!getAdapter().selectionActive.get()) {
                    // Records the move from the chat list to chat detail, then starts the chat
                    // screen for a result with request code PrefsStore.CODE_716.
                    Analytics.navigate(ViewName.ChatList, ViewName.ChatDetail);
                    ChatActivity.startWithChatForResult(getActivity(), chat.getUser(), chat.getChatId(),
                            chat.getFirstDm(), PrefsStore.CODE_716);
                } else {
                    // In selection mode the chat and this row's background view go to the adapter,
                    // which toggles the chat's selection; the chat is not opened.
                    getAdapter().toggleSelection(chat, backgroundLayout);
                }
            }
        });

        // A long press switches the list into selection mode.
        rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getAdapter().selectionActive.set(true);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing the image stops a reused row from showing the previous user's avatar before the
        // next load.
        avatar.setImageDrawable(null);
    }
}
