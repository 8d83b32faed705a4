/*
 * Names the RateApp event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class RateApp {
    public static String getEventName() {
        return RateApp.class.getSimpleName();
    }
}
