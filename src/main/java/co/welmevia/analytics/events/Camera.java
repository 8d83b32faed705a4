/*
 * Names the Camera event and its parameter keys. Each string is the simple name of a class, so
 * renaming a class changes the string it produces.
 */
package co.welmevia.analytics.events;

public class Camera {
    public static String getEventName() {
        return Camera.class.getSimpleName();
    }
    public static class SubAction{
        public static String getKey(){return SubAction.class.getSimpleName();}
        /**
         * SubAction has three enums, Values, Values1 and Values2, all under the one key
         * "SubAction".
         */
        public enum Values {SingleTapStart,SingleTapStop,LongPressStart,LongPressStop,DoubleTapStart,DoubleTapStop}
        public enum Values1{Auto,On,Off,Torch,RedEye}
        public enum Values2{Front1, Back1, Front2, Back2}
    }
    public static class Value{
        public static String getKey(){return Value.class.getSimpleName();}
    }
    public static class Action{
        public static String getKey(){return Action.class.getSimpleName();}
        public enum Values {VideoClicked, PhotoClicked,FlashClicked,SwitchClicked,ShotCodeChange}
    }
}
