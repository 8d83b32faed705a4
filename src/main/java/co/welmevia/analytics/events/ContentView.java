/*
 * Names the ContentView event. Visibility takes Opened or Closed, while ContentName has a key but
 * no enum of values.
 */
package co.welmevia.analytics.events;

public class ContentView {
    public static String getEventName() {
        return ContentView.class.getSimpleName();
    }
    public static class Visibility{
        public static String getKey(){return Visibility.class.getSimpleName();}
        public enum Values {Opened, Closed}
    }
    public static class ContentName{
        public static String getKey(){return ContentName.class.getSimpleName();}
    }
}
