package app.core.wallet;

import android.content.Context;

/**
 * Checks that an Ethereum wallet address has the right form ("0x" and 40 hex digits) and reports
 * the result to the listener.
 */
public class EthAddressValidator {

    public interface ValidationListener {
        void onValid();

        void onInvalid();
    }

    public static void validate(Context context, String address, ValidationListener listener) {
        if (address != null && address.matches("0x[0-9a-fA-F]{40}")) {
            listener.onValid();
        } else {
            listener.onInvalid();
        }
    }
}
