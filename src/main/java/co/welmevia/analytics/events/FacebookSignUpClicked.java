/*
 * Names the FacebookSignUpClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class FacebookSignUpClicked {
    public static String getEventName() {
        return FacebookSignUpClicked.class.getSimpleName();
    }
}
