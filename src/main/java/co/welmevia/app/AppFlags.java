/*
 * Holds one global on/off switch that starts switched on.
 */
package co.welmevia.app;

public class AppFlags {

    public static boolean enabled = true;

}
