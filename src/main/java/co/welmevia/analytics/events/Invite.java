/*
 * Names the Invite event, whose single Action key takes CopyLink or ShareLink.
 */
package co.welmevia.analytics.events;

public class Invite {
    public static String getEventName() {
        return Invite.class.getSimpleName();
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {CopyLink, ShareLink}
    }
}
