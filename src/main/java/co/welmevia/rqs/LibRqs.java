/*
 * Signs a URL together with a request body as an HMAC-SHA256 digest, encoded as unpadded URL-safe
 * Base64 on a single line. The key comes from a native method in the library loaded by the static
 * block and is fetched once per instance. signRequest reads an OkHttp request's body into a buffer
 * and signs its URL plus that text.
 */
package co.welmevia.rqs;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import timber.log.Timber;

public class LibRqs {

    private byte[] secretKey;

    public LibRqs(){
        this.secretKey = getRqs();
    }

    public String sign(String url, String body){
        String message = url + body;
        return hmacSha256Base64 (message.getBytes());
    }

    public String signRequest(Request request){
        String body = "";
        try {
            final Buffer buffer = new Buffer();
            final RequestBody requestBody = request.body();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                body = buffer.readUtf8();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
         // A body that fails to serialize is logged and signed as empty text.
         return sign (request.url().toString(), body);
    }

    public String hmacSha256Base64(byte[] data){
        Mac mac;
        SecretKeySpec key = new SecretKeySpec(secretKey,"HmacSHA256");
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
        }
        catch (Exception e) {
            Timber.e(e);
            // If key setup fails, the method returns an empty string instead of a signature.
            return "";
        }
        byte[] transformedBytes = mac.doFinal(data);
        String output = Base64.encodeToString(transformedBytes, Base64.DEFAULT).replace('+', '-').replace('/', '_').replace("=", "").replace("\n", "");
        return output;
    }

    public native byte[] getRqs();
    static {
        System.loadLibrary("rqsmod");
    }
}
