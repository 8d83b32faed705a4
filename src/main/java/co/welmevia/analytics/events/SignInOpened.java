/*
 * Names the SignInOpened event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class SignInOpened {
    public static String getEventName() {
        return SignInOpened.class.getSimpleName();
    }
}
