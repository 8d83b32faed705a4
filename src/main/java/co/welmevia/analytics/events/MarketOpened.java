/*
 * Names the MarketOpened event from the class's simple name; it has no keys.
 */
package co.welmevia.analytics.events;

public class MarketOpened {
    public static String getEventName() {
        return MarketOpened.class.getSimpleName();
    }
}
