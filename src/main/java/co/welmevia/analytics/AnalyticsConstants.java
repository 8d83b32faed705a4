/*
 * Named string keys for user identity attributes, each equal to the name of its field.
 */
package co.welmevia.analytics;

public class AnalyticsConstants {
    public static String UserName = "UserName";
    public static String Email = "Email";
    public static String PhoneNumber = "PhoneNumber";
    public static String UserId  = "UserId";
}
