/*
 * Names the SignUpOpened event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class SignUpOpened {
    public static String getEventName() {
        return SignUpOpened.class.getSimpleName();
    }
}
