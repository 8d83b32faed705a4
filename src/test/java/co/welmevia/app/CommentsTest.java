/*
 * Exercises a post's comment screen against the stub backend State shared through PostDetailTest.
 * It covers posting, paging, hashtag suggestions, likes, replies, edit and delete, and a moderator
 * command. openComments seeds Ben's post and comments, signs Ana in and walks from the timeline
 * through the post pager to CommentsActivity, setting the ana, ben and post fields that the tests
 * and comment() read. The static helpers find rows by the text after the author's name, type one
 * character at a time and send real touch events, while editFrom and clickText drive the edit
 * screen and its delete dialog.
 */
package co.welmevia.app;

import static co.welmevia.app.PostDetailTest.currentPage;
import static co.welmevia.app.PostDetailTest.follow;
import static co.welmevia.app.PostDetailTest.newUser;
import static co.welmevia.app.PostDetailTest.st;
import static co.welmevia.app.PostDetailTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Set by openComments and still null before a test calls it.
     */
    State.User ana, ben;
    State.Share post;

    @After
    public void close() { PostDetailTest.closeAll(); }

    /** ben's post with n comments of his; ana signed in, the app started, the post opened from the timeline and its comments from there. */
    ActivityController<CommentsActivity> openComments(int n) {
        ana = newUser("ana"); ben = newUser("ben");
        synchronized (st()) {
            post = st().addShare(ben, null, "Roofs #paris", "EARTHSHOT", "Earthpix");
            for (int i = 1; i <= n; i++) {
                State.Comment c = new State.Comment();
                // Comment ids are 2,000,000 plus the post id times 100 plus the index, so post 7's
                // third comment gets 2,000,703.
                c.id = 2_000_000 + post.id * 100 + i; c.shareId = post.id; c.userId = ben.id; c.text = "Comment " + i;
                st().comments.put(c.id, c);
            }
        }
        // Sign-in comes after seeding and before launch, so the first timeline load already holds
        // the post.
        Session.signIn(st(), ana);
        WelmeVia main = Launcher.launch(null, WelmeVia.class, 30000);
        // tap and follow come from PostDetailTest; follow yields a controller for the activity the
        // app started last.
        tap(main.findViewById(R.id.itemLayout));
        MediaDetailPager pager = follow(MediaDetailPager.class).get();
        currentPage(pager).findViewById(R.id.linearLayoutComment).performClick();
        return follow(CommentsActivity.class);
    }

    static List<String> rows(CommentsActivity a) {
        List<String> out = new ArrayList<>();
        // Gathers every text in the comment list's attached views, so only rows laid out at that
        // moment count.
        Launcher.collectTexts(a.findViewById(R.id.recyclerViewComment), out);
        return out;
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        CommentsActivity a = openComments(1).get();
        // Three spaces count as empty, so the toast asks for a comment and the post keeps only its
        // seeded one.
        type(a.findViewById(R.id.et_comment), "   ");
        a.findViewById(R.id.linearLayoutSendComment).performClick();
        Launcher.idleUntil(() -> false, 500);
        assertEquals(a.getString(R.string.string_comments_is_required), ShadowToast.getTextOfLatestToast());
        assertEquals(1, st().comments.values().stream().filter(c -> c.shareId == post.id).count());
    }

    @Test
    public void theUserEditsAndDeletesOwnCommentAndTheListShowsItOnReturn() {
        ActivityController<CommentsActivity> c = openComments(2);
        State.Comment mine = new State.Comment();
        synchronized (st()) {
            mine.id = st().comments.size() + 3_000_000L; mine.shareId = post.id; mine.userId = ana.id; mine.text = "Nice place";
            st().comments.put(mine.id, mine);
        }
        CommentsActivity a = c.get();
        // The comment was written to the State after the screen opened, so refresh() must reload
        // the list before it can show.
        a.refresh();
        assertTrue(Launcher.idleUntil(() -> shows(a, "Nice place"), 5000));

        CommentEditActivity edit = editFrom(c, "Nice place");
        EditText input = edit.findViewById(R.id.et_comment);
        input.setText("Nice place at night");
        edit.findViewById(R.id.riv_update).performClick();
        // Saving finishes the edit screen, and the backend changes the very Comment object held
        // here, so its text is read directly.
        assertTrue(Launcher.idleUntil(edit::isFinishing, 5000));
        assertEquals("Nice place at night", mine.text);
        // restart and resume bring the comments screen back to the front, where it must reload to
        // show the edited text.
        c.restart().resume();
        assertTrue(Launcher.idleUntil(() -> shows(a, "Nice place at night"), 2000));

        edit = editFrom(c, "Nice place at night");
        edit.findViewById(R.id.riv_delete).performClick();
        List<String> texts = new ArrayList<>();
        // The dialog's texts are gathered from its window so the warning can be checked and the
        // Delete button found by its label.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Launcher.collectTexts(dialog, texts);
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.delete_comment_text)));
        clickText(dialog, a.getString(R.string.delete));
        assertTrue(Launcher.idleUntil(edit::isFinishing, 5000));
        assertFalse(st().comments.containsKey(mine.id));
        c.restart().resume();
        // Comment 2 still showing proves the reload ran and dropped only the deleted comment.
        assertTrue(Launcher.idleUntil(() -> !shows(a, "Nice place at night") && shows(a, "Comment 2"), 2000));
    }

    @Test
    public void aRefusedLikeOnAReplyIsUndone() {
        ActivityController<CommentsActivity> c = openComments(1);
        State.Comment reply = new State.Comment();
        synchronized (st()) {
            reply.id = 3_500_000L + post.id; reply.shareId = post.id; reply.userId = ben.id; reply.text = "A reply";
            // parentId links the reply to the seeded "Comment 1", which makes that row show a
            // reply count.
            reply.parentId = comment("Comment 1").id;
            st().comments.put(reply.id, reply);
        }
        CommentsActivity a = c.get();
        a.refresh();
        assertTrue(Launcher.idleUntil(() -> rowOf(a, "Comment 1").findViewById(R.id.linearLayoutCommentReplyCount).getVisibility() == View.VISIBLE, 5000));
        rowOf(a, "Comment 1").findViewById(R.id.linearLayoutCommentReplyCount).performClick();
        assertTrue(Launcher.idleUntil(() -> shows(a, "A reply"), 5000));
        RecyclerView replies = rowOf(a, "Comment 1").findViewById(R.id.recyclerViewCommentReply);
        // With the reply gone from the State, the backend refuses the like below.
        synchronized (st()) { st().comments.remove(reply.id); } // its author deletes it
        replies.getChildAt(0).findViewById(R.id.likeLinearLayout).performClick();
        // The count rises to 1 before the backend answers, then after the refusal falls back to 0
        // with the like button enabled again.
        assertEquals("1", ((TextView) replies.getChildAt(0).findViewById(R.id.textviewCommentUpCount)).getText().toString());
        assertTrue(Launcher.idleUntil(() -> replies.getChildAt(0).findViewById(R.id.likeLinearLayout).isEnabled()
                && "0".contentEquals(((TextView) replies.getChildAt(0).findViewById(R.id.textviewCommentUpCount)).getText()), 5000));
    }

    @Test
    public void aModeratorsMbotCommentSwitchesTheAppToTheBotAccount() {
        CommentsActivity a = openComments(1).get();
        synchronized (st()) { ana.shotMod = true; }
        type(a.findViewById(R.id.et_comment), "/mbot hello");
        a.findViewById(R.id.linearLayoutSendComment).performClick();
        // Sending "/mbot hello" as a moderator gives Ana a botId and stores the bot as the
        // signed-in user, with its token as the access token. The null checks let the wait run on
        // while those are still unset.
        assertTrue(Launcher.idleUntil(() -> ana.botId != null && PrefsStore.getUser(a) != null && ana.botId.equals(PrefsStore.getUser(a).getId()), 5000));
        State.User bot = st().users.get(ana.botId);
        assertEquals(bot, st().userByToken(PrefsStore.getAccessToken(a)));
        List<String> texts = new ArrayList<>();
        Launcher.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        // The switch-account dialog names the bot's username.
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.switch_account_body, bot.username)));
    }

    /** Taps Edit on the row showing text; the comments screen goes behind the edit screen. */
    static CommentEditActivity editFrom(ActivityController<CommentsActivity> c, String text) {
        rowOf(c.get(), text).findViewById(R.id.textViewEditComment).performClick();
        // Pausing and stopping the comments screen does what the system does when another activity
        // covers it, so a later restart matches a real return.
        c.pause().stop();
        return follow(CommentEditActivity.class).get();
    }

    /** Clicks the view under root whose text is this. */
    static void clickText(View root, String text) {
        // A matching TextView is clicked through its nearest clickable ancestor, or through the
        // topmost view when none is clickable.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            return;
        }
        // The search goes on after a hit, so every matching TextView under root gets its own
        // click.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
    }

    State.Comment comment(String text) {
        // Takes the first stored comment of this post with exactly this text; get() throws if
        // there is none.
        return st().comments.values().stream().filter(c -> c.shareId == post.id && c.text.equals(text)).findFirst().get();
    }

    /** The comment row showing this text. */
    static View rowOf(CommentsActivity a, String text) {
        // Matching a space plus the text at the end keeps rows apart: a row ending in "Comment 11"
        // does not end with " Comment 1".
        return child(a.findViewById(R.id.recyclerViewComment), t -> t.endsWith(" " + text));
    }

    /** The row of a list with a text that matches. */
    static View child(RecyclerView list, Predicate<String> match) {
        // Only attached children are searched, so a row scrolled out of view is not found, and no
        // match ends in an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            Launcher.collectTexts(list.getChildAt(i), t);
            if (t.stream().anyMatch(match)) return list.getChildAt(i);
        }
        throw new AssertionError("no such row");
    }

    /** A finger's tap on a row of a list. */
    static void tapRow(RecyclerView list, View c) {
        // The point is the row's centre in the list's own frame; for example, a row at top 100
        // with height 60 gives y 130.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The tap goes through the list's touch dispatch as a DOWN and then an UP 50 ms later, the
        // way a finger's tap reaches the list and its rows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.idleUntil(() -> false, 200);
    }

    /** Types the text at the cursor, one key at a time. */
    static void type(EditText input, String text) {
        // Each insert changes the text once, so text watchers see every prefix, "L", then "Lo" and
        // so on, just as with typing.
        for (char ch : text.toCharArray()) input.getText().insert(input.getSelectionStart(), String.valueOf(ch));
    }

    /** Whether a comment row shows this text after its author's name. */
    static boolean shows(CommentsActivity a, String text) {
        return rows(a).stream().anyMatch(t -> t.endsWith(" " + text));
    }

    @Test
    public void theUserPagesCommentsWritesRepliesGetsHashtagsAndLikes() {
        CommentsActivity a = openComments(12).get();
        RecyclerView list = a.findViewById(R.id.recyclerViewComment);
        // Of 12 comments the first page holds 10, and Comment 12 is among them.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(shows(a, "Comment 12"));
        list.scrollToPosition(0);
        Launcher.idleUntil(() -> false, 200);
        // The top row's count control loads the older comments and brings the list to 12.
        list.getChildAt(0).findViewById(R.id.linearLayoutCommentCount).performClick();
        assertTrue(Launcher.idleUntil(() -> list.getAdapter().getItemCount() == 12, 5000));
        // a row shown before the older page came in likes its own comment
        rowOf(a, "Comment 3").findViewById(R.id.likeLinearLayout).performClick();
        assertTrue(Launcher.idleUntil(() -> comment("Comment 3").likes.contains(ana.id), 5000));

        EditText input = a.findViewById(R.id.et_comment);
        type(input, "Lovely #pa");
        View tags = a.findViewById(R.id.relativeLayoutSearchHashTag);
        assertTrue(Launcher.idleUntil(() -> tags.getVisibility() == View.VISIBLE, 5000));
        // Typing searched "p" and "pa": let both answer, or a late answer shows the list again after the pick.
        Launcher.idleUntil(() -> false, 800);
        RecyclerView tagList = a.findViewById(R.id.recyclerViewSearchTags);
        // Picking #paris replaces the partial "#pa" and hides the suggestion panel.
        tapRow(tagList, child(tagList, "#paris"::equals));
        assertEquals("Lovely #paris", input.getText().toString().trim());
        assertEquals(View.GONE, tags.getVisibility());
        a.findViewById(R.id.linearLayoutSendComment).performClick();
        assertTrue(Launcher.idleUntil(() -> shows(a, "Lovely #paris"), 5000));
        // The sent comment is stored on this post with Ana as its author.
        assertTrue(st().comments.values().stream().anyMatch(c -> c.userId == ana.id && c.shareId == post.id && c.text.equals("Lovely #paris")));

        View row = rowOf(a, "Comment 12");
        row.findViewById(R.id.likeLinearLayout).performClick();
        assertTrue(Launcher.idleUntil(() -> comment("Comment 12").likes.contains(ana.id), 5000));
        // The reply control fills the input with an @ mention of the comment's author, and the
        // typed text follows it.
        row.findViewById(R.id.textViewParentCommentReply).performClick();
        assertEquals("@" + ben.username, input.getText().toString().trim());
        type(input, "thanks");
        a.findViewById(R.id.linearLayoutSendComment).performClick();
        // The reply must be stored with parentId equal to Comment 12's id; Long.valueOf boxes that
        // id for the equals check.
        assertTrue(Launcher.idleUntil(() -> st().comments.values().stream().anyMatch(c -> c.userId == ana.id
                && Long.valueOf(comment("Comment 12").id).equals(c.parentId) && c.text.equals("@" + ben.username + " thanks")), 5000));
        assertTrue(Launcher.idleUntil(() -> shows(a, "@" + ben.username + " thanks"), 5000));
    }
}
