/*
 * Names the GoogleSignUpClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class GoogleSignUpClicked {
    public static String getEventName() {
        return GoogleSignUpClicked.class.getSimpleName();
    }
}
