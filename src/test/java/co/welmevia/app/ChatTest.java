/*
 * Drives the conversation list and the chat screen against the stub backend's shared State. Users,
 * chats and messages are written straight into that State before the main activity is launched.
 * The helpers chat and user write under a lock on the State, and conversations opens the
 * notification hub's fourth tab and returns its list. One test selects and deletes conversations,
 * then checks that a row opens a chat and that the new-conversation button jumps to people search.
 * The other pages, accepts, answers, copies and deletes messages in a request chat, then checks
 * read state after leaving it.
 */
package co.welmevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * This is the State object the stub backend serves, so what is written here is what the app
     * loads, and the app's changes show up here.
     */
    final State st = Host.backend().state();

    @After
    public void signOut() {
        // Runs after every test so the next one starts signed out.
        Session.signOut();
    }

    /** A chat started by `from` holding `count` messages from them, oldest first. */
    State.Chat chat(State.User from, State.User to, String state, int count) {
        // Locked because the backend also reads and writes this State, and every edit in these
        // tests takes the same lock.
        synchronized (st) {
            State.Chat c = new State.Chat();
            // The chat id is the user count times 1000 plus the sender's id, so 4 users and sender
            // 2 give 4002. Message ids are the chat id times 100 plus the index, 400201 for the
            // first, so up to 99 messages stay in the chat's own id range.
            c.id = st.users.size() * 1000L + from.id; c.a = from.id; c.b = to.id; c.startedBy = from.id; c.state = state;
            st.chats.put(c.id, c);
            for (int i = 1; i <= count; i++) {
                State.Msg m = new State.Msg(); m.id = c.id * 100 + i; m.chatId = c.id; m.senderId = from.id; m.text = from.firstName + " " + i;
                st.messages.put(m.id, m);
            }
            return c;
        }
    }

    State.User user(String name) {
        synchronized (st) {
            // The nanoTime remainders vary the phone number and username between calls, so each
            // user added here differs from those already stored.
            return st.addUser("+1557" + System.nanoTime() % 10000000, name + System.nanoTime() % 100000, name, "Other");
        }
    }

    RecyclerView conversations(WelmeVia main) {
        NotificationPagerFragment hub = NotificationsTest.find(main.getSupportFragmentManager(), NotificationPagerFragment.class);
        ((TabLayout) hub.getView().findViewById(R.id.tabs)).getTabAt(3).select();
        ConversationListFragment f = NotificationsTest.find(main.getSupportFragmentManager(), ConversationListFragment.class);
        // A condition that is never true turns this into a plain 1.5-second wait for the list to
        // load.
        Launcher.idleUntil(() -> false, 1500);
        return NotificationsTest.list(f);
    }

    @Test
    public void conversationsListSelectDeleteAndStartNew() {
        State.User me = NotificationsTest.signIn("me"), ana = user("Ana"), ben = user("Ben"), cem = user("Cem");
        State.Chat a = chat(ana, me, "ACCEPTED", 1), b = chat(ben, me, "ACCEPTED", 2);
        State.Chat c = chat(cem, me, "ACCEPTED", 1);
        synchronized (st) { // Ana's chat gets the newest message: it comes first
            // The extra message belongs to Ana's chat, though its id is taken from Cem's id range
            // at offset 50, clear of Cem's single message.
            State.Msg m = new State.Msg(); m.id = c.id * 100 + 50; m.chatId = a.id; m.senderId = ana.id; m.text = "Ana again";
            st.messages.put(m.id, m);
        }
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_notification).performClick();
        RecyclerView list = conversations(main);
        assertEquals(3, list.getAdapter().getItemCount());
        // Ben's row shows his last message, "Ben 2", not his first.
        assertTrue(NotificationsTest.texts(list).toString(), NotificationsTest.texts(list).contains("Ben 2"));
        assertTrue(NotificationsTest.texts(list.getChildAt(0)).contains("Ana again"));

        View first = list.getChildAt(0).findViewById(R.id.rl_chat_con), second = list.getChildAt(1).findViewById(R.id.rl_chat_con);
        // The checks after deletion show that rows 0 and 1 are Ana's and Cem's chats. This long
        // click and the two clicks leave both rows selected and make the delete button visible.
        first.performLongClick();
        first.performClick();
        second.performClick();
        View delete = main.findViewById(R.id.iv_delete_conversation);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirming in the warning dialog leaves only Ben's chat in the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        // Deletion is per user: the chats stay in the State, and the signed-in user's id is added
        // to their deletedFor.
        assertTrue(a.deletedFor.contains(me.id) && c.deletedFor.contains(me.id) && !b.deletedFor.contains(me.id));

        // A row opens its chat; a new conversation starts from the people search.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Because started activities were cleared just before, the next started activity must be
        // the one this click opens.
        list.getChildAt(0).findViewById(R.id.rl_chat_con).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_new_conversation).performClick();
        // Waits half a second for the switch to the main pager's search tab.
        Launcher.idleUntil(() -> false, 500);
        assertTrue(((MainPagerFragment) main.getSupportFragmentManager().getFragments().get(0)).isTabSelected(WelmeVia.NavTab.SEARCH));
    }

    @Test
    public void aFirstMessageFromAStrangerPagesIsAcceptedAnsweredSelectedAndReadOnLeaving() throws Exception {
        State.User me = NotificationsTest.signIn("me"), ben = user("Ben");
        // The chat gets 25 messages, five more than the first page of 20 checked below.
        State.Chat c = chat(ben, me, "REQUEST", 25);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        main.findViewById(R.id.iv_notification).performClick();
        RecyclerView list = conversations(main);
        list.getChildAt(0).findViewById(R.id.rl_chat_con).performClick();
        // Under Robolectric the row click only records the intent, so the test builds ChatActivity
        // from it itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = controller.get();
        RecyclerView messages = chat.findViewById(R.id.recyclerViewChat);
        assertTrue(Launcher.idleUntil(() -> messages.getAdapter().getItemCount() == 20, 5000));
        // A chat in REQUEST state shows the accept/reject bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linearlayoutAcceptReject).getVisibility());
        // Pull to refresh pages older messages.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull gesture would call it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        assertTrue(Launcher.idleUntil(() -> messages.getAdapter().getItemCount() == 25, 5000));

        chat.findViewById(R.id.textviewAddtoContacts).performClick();
        // Tapping add-to-contacts accepts the request: the backend sets the chat to ACCEPTED and
        // the bar is then hidden.
        assertTrue(Launcher.idleUntil(() -> "ACCEPTED".equals(c.state), 5000));
        assertTrue(Launcher.idleUntil(() -> chat.findViewById(R.id.linearlayoutAcceptReject).getVisibility() == View.GONE, 5000));

        EditText text = chat.findViewById(R.id.et_chat);
        // An empty message is not sent.
        text.setText("");
        chat.findViewById(R.id.linearLayoutSendChat).performClick();
        // The 300 ms wait gives the empty send time to take effect before the real message goes
        // out.
        Launcher.idleUntil(() -> false, 300);
        text.setText("Hi Ben");
        chat.findViewById(R.id.linearLayoutSendChat).performClick();
        assertTrue(Launcher.idleUntil(() -> messages.getAdapter().getItemCount() == 26, 5000));
        synchronized (st) {
            // Exactly one message from the signed-in user proves that the empty text stored
            // nothing.
            assertEquals(1, st.messages.values().stream().filter(m -> m.chatId == c.id && m.senderId == me.id).count());
        }

        // Edit mode is entered before a row is picked for copy and delete.
        chat.findViewById(R.id.imageViewEdit).performClick();
        // Positions 0 to 24 hold Ben's messages oldest first and position 25 holds the reply, so
        // position 24 is "Ben 25".
        messages.scrollToPosition(25);
        Launcher.idleUntil(() -> false, 300);
        View last = messages.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.chatOutLayout);
        last.performClick();
        chat.findViewById(R.id.imageviewCopy).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("Ben 25"));
        chat.findViewById(R.id.imageviewDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
        // Id c.id*100+25 is "Ben 25", and deleting it only adds the user to its deletedFor.
        assertTrue(Launcher.idleUntil(() -> st.messages.get(c.id * 100 + 25).deletedFor.contains(me.id), 5000));

        chat.onBackPressed();
        // Leaving the chat marks its messages read; the oldest one, id c.id*100+1, is the one
        // checked.
        assertTrue(Launcher.idleUntil(() -> st.messages.get(c.id * 100 + 1).read, 5000));
    }
}
