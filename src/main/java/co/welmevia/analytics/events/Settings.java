/*
 * Names the Settings event, with an Item key listing twelve settings and a State key.
 */
package co.welmevia.analytics.events;

public class Settings {
    public static String getEventName() {
        return Settings.class.getSimpleName();
    }
    public static class Item{
        public static String getKey(){return Item.class.getSimpleName();}
        public enum Values {NotifyFriend, QuickShot, SaveGalery,
            ShowAlertBeforeHide,AskFollowCustomPlace,NoNeedAskFriend,WhoCanSeeNewShot,
            FavoriteListVisibility,FriendListVisibility,PlacesListVisibility,ShotListVisibility,UpdateSettings}
    }
    /**
     * State has two enums under one key: Values for On or Off, and Values1 for Public, Friend or
     * OnlyMe.
     */
    public static class State{
        public static String getKey(){return State.class.getSimpleName();}
        public enum Values {On, Off}
        public enum Values1 {Public, Friend,OnlyMe}
    }
}
