/*
 * Checks that deleting comment rows in CommentAdapter removes the comment of the tapped row, even
 * after an earlier row's removal has shifted positions. It creates a user and a share in the
 * shared in-process backend state and posts three comments through the API. It loads them into the
 * adapter and binds one holder per row. It then deletes rows 0 and 2, each through its delete
 * button and the confirm dialog, and checks both the adapter and the backend.
 */
package co.welmevia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import app.api.RetrofitClient;
import app.api.ShotApiService;
import app.model2.Comment2;
import app.util.PrefsStore;

import co.welmevia.app.AboutActivity;
import co.welmevia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;
import stubs.host.Host;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {
    @Test
    public void aDeletedRowTakesItsOwnCommentAwayEvenAfterEarlierRowsWent() throws Exception {
        State st = Host.backend().state();
        // The nanoTime suffix keeps the username distinct from those other tests add to the same
        // backend state.
        State.User me = st.addUser(null, "commenter" + System.nanoTime(), "Com", "Menter");
        State.Share shot = st.addShare(me, null, "Talk", "EARTHSHOT");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PrefsStore.saveAccessToken(st.tokenFor(me), host);
        ShotApiService api = RetrofitClient.getRetrofit().create(ShotApiService.class);
        for (String text : new String[]{"first", "second", "third"}) {
            Comment2 c = new Comment2();
            c.setText(text);
            api.addShareComment(shot.id, c).execute();
        }
        CommentAdapter adapter = new CommentAdapter(host, shot.id);
        // The row order is the order getShotComments returns; the final assertion assumes "first",
        // "second" and "third" land at positions 0 to 2.
        adapter.setComments(api.getShotComments(shot.id, null).execute().body());
        FrameLayout parent = new FrameLayout(host);
        CommentAdapter.CommentViewHolder[] rows = new CommentAdapter.CommentViewHolder[3];
        // All three holders are created and bound before any deletion, so rows[2] keeps the view
        // bound to "third" after row 0 is gone.
        for (int i = 0; i < 3; i++) adapter.onBindViewHolder(rows[i] = adapter.onCreateViewHolder(parent, 0), i);

        // Trace: deleting row 0 takes "first" and the count goes from 3 to 2; rows[2] still shows
        // "third" at a position the adapter no longer has, and deleting it must take "third",
        // leaving "second".
        for (int row : new int[]{0, 2}) {
            int before = adapter.getItemCount();
            rows[row].deleteButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.textViewDoneAlertWarn).performClick();
            // The count must drop by exactly one within 10 s, so each deletion finishes before the
            // next click.
            assertTrue(Launcher.idleUntil(() -> adapter.getItemCount() == before - 1, 10000));
        }
        assertEquals("second", adapter.getComments().get(0).getText());
        // Only one comment of this share is left in the backend state.
        assertEquals(1, st.comments.values().stream().filter(c -> c.shareId == shot.id).count());
    }
}
