/*
 * Names the EnjoyingNo event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class EnjoyingNo {
    public static String getEventName() {
        return EnjoyingNo.class.getSimpleName();
    }
}
