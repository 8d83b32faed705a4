/*
 * Names the AppInstall analytics event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class AppInstall {
    public static String getEventName() {
        return AppInstall.class.getSimpleName();
    }
}
