/*
 * Names the SignUpClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class SignUpClicked {
    public static String getEventName() {
        return SignUpClicked.class.getSimpleName();
    }
}
