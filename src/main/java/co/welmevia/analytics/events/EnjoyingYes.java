/*
 * Names the EnjoyingYes event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class EnjoyingYes {
    public static String getEventName() {
        return EnjoyingYes.class.getSimpleName();
    }
}
