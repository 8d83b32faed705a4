/*
 * Names the MockLocationShot event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class MockLocationShot {
    public static String getEventName() {
        return MockLocationShot.class.getSimpleName();
    }
}
