/*
 * Names the Location event and six keys: Latitude, Longitude, Accuracy, Speed, Bearing and
 * GpsTime. Each getKey returns its nested class's simple name, and none of them defines an enum of
 * values.
 */
package co.welmevia.analytics.events;

public class Location {
    public static String getEventName() {
        return Location.class.getSimpleName();
    }
    public static class Latitude{
        public static String getKey(){return Latitude.class.getSimpleName();}
    }
    public static class Longitude{
        public static String getKey(){return Longitude.class.getSimpleName();}
    }
    public static class Accuracy{
        public static String getKey(){return Accuracy.class.getSimpleName();}
    }
    public static class Speed{
        public static String getKey(){return Speed.class.getSimpleName();}
    }
    public static class Bearing{
        public static String getKey(){return Bearing.class.getSimpleName();}
    }
    /**
     * The key is "GpsTime", spelled exactly as the class name.
     */
    public static class GpsTime{
        public static String getKey(){return GpsTime.class.getSimpleName();}
    }
}
