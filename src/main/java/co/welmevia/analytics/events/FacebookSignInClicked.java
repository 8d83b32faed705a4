/*
 * Names the FacebookSignInClicked event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class FacebookSignInClicked {
    public static String getEventName() {
        return FacebookSignInClicked.class.getSimpleName();
    }
}
