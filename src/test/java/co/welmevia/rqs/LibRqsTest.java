/*
 * Checks that LibRqs signs a request as an unpadded URL-safe Base64 HMAC-SHA256 over the full URL
 * followed by the body. The key is taken from the welmevia.rqs.key system property, which the test
 * sets and restores afterwards.
 */
package co.welmevia.rqs;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibRqsTest {
    @Test
    public void signsUrlAndBodyWithTheKeyTheNativeLibraryGives() throws Exception {
        String saved = System.getProperty("welmevia.rqs.key");
        System.setProperty("welmevia.rqs.key", "test-key");
        try {
        // Port 1 on the loopback address is never contacted, since only the signature is computed.
        String url = "http://127.0.0.1:1/api/v1/mobile/update?a=1";
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"v\":1}")).build();

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("test-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal((url + "{\"v\":1}").getBytes(StandardCharsets.UTF_8)));

        assertEquals(expected, new LibRqs().signRequest(request));
        // A 32-byte HMAC-SHA256 encodes to ceil(32 × 8 / 6) = 43 characters without padding,
        // whatever the body.
        assertEquals(43, new LibRqs().sign(url, "").length());
        } finally {
            if (saved != null) System.setProperty("welmevia.rqs.key", saved);
        }
    }
}
