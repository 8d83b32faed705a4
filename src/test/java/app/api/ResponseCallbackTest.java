/*
 * Feeds error responses to ResponseCallback and checks what it does with the JSON error body. An
 * SMS_CHECKPOINT body opens WebViewActivity at its redirect URL. The 403 BLOCKED and 400 bodies
 * show their errorMessage as a toast. A 408 answer or a body that is not JSON shows no toast and
 * starts nothing.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.welmevia.app.AboutActivity;
import co.welmevia.app.WebViewActivity;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {
    private static void answer(AboutActivity host, int status, String body) {
        // Response.error builds an unsuccessful Retrofit response with this status and body; the
        // call argument is null.
        new ResponseCallback<Void>(host).onResponse(null,
                Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void anErrorBodyOpensTheCheckpointOrShowsTheMessage() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        try {
            answer(host, 403, "{\"errorCode\":\"SMS_CHECKPOINT\",\"errorMessage\":\"Verify\",\"redirectUrl\":\"http://h/cp/7\"}");
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://h/cp/7", next.getStringExtra("webUrl"));
        } finally {
            // Resets WebViewActivity's static webViewOpen field to false whether or not the
            // asserts pass, so the answers below start from false.
            ReflectionHelpers.setStaticField(WebViewActivity.class, "webViewOpen", false);
        }
        answer(host, 403, "{\"errorCode\":\"BLOCKED\",\"errorMessage\":\"Your account is blocked\"}");
        assertEquals("Your account is blocked", ShadowToast.getTextOfLatestToast());
        answer(host, 400, "{\"errorCode\":\"WRONG_CODE\",\"errorMessage\":\"The code is not correct\"}");
        assertEquals("The code is not correct", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts, so the null check below only sees the 408 and 500 answers.
        ShadowToast.reset();
        answer(host, 408, "{\"errorCode\":\"TIMEOUT\",\"errorMessage\":\"timeout\"}");
        answer(host, 500, "not json");
        assertNull(ShadowToast.getLatestToast());
        // The checkpoint intent was already taken from the queue above, so null means neither of
        // the last two answers started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
