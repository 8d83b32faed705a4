/*
 * Names the WalletOpened event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class WalletOpened {
    public static String getEventName() {
        return WalletOpened.class.getSimpleName();
    }
}
