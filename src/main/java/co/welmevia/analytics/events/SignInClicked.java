/*
 * Names the SignInClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class SignInClicked {
    public static String getEventName() {
        return SignInClicked.class.getSimpleName();
    }
}
