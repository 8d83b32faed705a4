package co.welmevia.rqs;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import r.b0;
import r.c0;

import s.c;

import u.a.a;

public class LibRqs {

    private byte[] secretKey;

    public LibRqs(){
        this.secretKey = getRqs();
    }

    /**
     * Signs url followed directly by body, with no separator. getBytes uses the platform default
     * charset, which is UTF-8 on Android.
     */
    public String sign(String url, String body){
        String message = url + body;
        return hmacSha256Base64 (message.getBytes());
    }

    /**
     * If writing the body fails, the error is logged and request.i() is signed with an empty body.
     */
    public String signRequest(b0 request){
        String body = "";
        try {
            final c buffer = new c();
            final c0 requestBody = request.a();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                body = buffer.z();
            }
        } catch (Exception e) {
            a.e(e);
        }
         return sign (request.i().toString(), body);
    }

    public String hmacSha256Base64(byte[] data){
        Mac mac;
        SecretKeySpec key = new SecretKeySpec(secretKey,"HmacSHA256");
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
        }
        catch (Exception e) {
            a.e(e);
            // Callers get an empty string when the MAC cannot be set up.
            return "";
        }
        byte[] transformedBytes = mac.doFinal(data);
        // URL-safe Base64: '+' and '/' become '-' and '_', and padding and line breaks are
        // dropped. A 32-byte MAC gives 43 characters.
        String output = Base64.encodeToString(transformedBytes, Base64.DEFAULT).replace('+', '-').replace('/', '_').replace("=", "").replace("\n", "");
        return output;
    }

    public native byte[] getRqs();
    static {
        System.loadLibrary("rqsmod");
    }
}
