/*
 * Names the GoogleSignInClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class GoogleSignInClicked {
    public static String getEventName() {
        return GoogleSignInClicked.class.getSimpleName();
    }
}
