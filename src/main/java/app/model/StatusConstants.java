/*
 * Holds the shared status text COMPLETED.
 */
package app.model;

public class StatusConstants {
    public static String COMPLETED_STATUS = "COMPLETED";
}
