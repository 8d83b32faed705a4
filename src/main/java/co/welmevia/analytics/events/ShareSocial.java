/*
 * Names the ShareSocial event with Value and InView keys, neither of which defines an enum of
 * values.
 */
package co.welmevia.analytics.events;

public class ShareSocial {
    public static String getEventName() {
        return ShareSocial.class.getSimpleName();
    }
    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
    public static class InView{
        public static String getKey(){return InView.class.getSimpleName();}
    }
}
