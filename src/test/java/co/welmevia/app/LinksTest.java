/*
 * Robolectric tests that launching the app with a link intent opens the matching content: a post
 * by its share hash, a post by its first media's id, and a challenge by id. They reuse
 * PostDetailTest's state, user and screen helpers, and every screen is closed after each test
 * through PostDetailTest.closeAll().
 */
package co.welmevia.app;

import static co.welmevia.app.PostDetailTest.currentPage;
import static co.welmevia.app.PostDetailTest.follow;
import static co.welmevia.app.PostDetailTest.newUser;
import static co.welmevia.app.PostDetailTest.st;
import static co.welmevia.app.PostDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.State;
import stubs.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    @After
    public void close() { PostDetailTest.closeAll(); }

    /** The app started from a link the way the phone opens it: the launcher's intent carries the link. */
    static void open(Intent link) {
        // Each call makes and signs in a new user, so the second open in a test signs in someone
        // else.
        State.User ana = newUser("ana");
        Session.signIn(st(), ana);
        assertNotNull(Launcher.launch(link, WelmeVia.class, 30000));
    }

    static State.Share post(String title) {
        // Each post is owned by a fresh user, not by the one who opens the link.
        synchronized (st()) { return st().addShare(newUser("ben"), null, title, "EARTHSHOT", "Earthpix"); }
    }

    @Test
    public void aPostLinkAndAShotLinkOpenThePost() {
        State.Share byShare = post("Shared by link"), byShot = post("Shot by link");
        // This link carries share- plus the share's hash; the next one uses the www host with
        // shot- plus the first media's awsId. Both must land on a pager page showing the title as
        // caption.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://welmevia.co/share-" + byShare.hash)));
        assertEquals("Shared by link", text(currentPage(follow(MediaDetailPager.class).get()), R.id.tv_caption));
        // Closes everything before the second launch.
        PostDetailTest.closeAll();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.welmevia.co/shot-" + byShot.media.get(0).awsId)));
        assertEquals("Shot by link", text(currentPage(follow(MediaDetailPager.class).get()), R.id.tv_caption));
    }

    @Test
    public void aChallengeLinkOpensTheChallenge() {
        State.Challenge c;
        synchronized (st()) {
            c = st().addChallenge("Rivers", "OPEN", 10, 1);
            // The post is tied to the challenge before the challenge is completed.
            post("River at noon").challengeId = c.id;
            st().completeChallenge(c);
        }
        // This intent has no data, only the type and challenge_id extras, with the id as a string.
        open(new Intent().putExtra("type", "CHALLENGE_ENTERED").putExtra("challenge_id", String.valueOf(c.id)));
        ChallengesDetailActivity detail = follow(ChallengesDetailActivity.class).get();
        assertTrue(PostDetailTest.texts(detail).contains("Rivers"));
    }
}
