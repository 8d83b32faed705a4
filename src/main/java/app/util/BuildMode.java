/*
 * True only when the package-private mode string equals release, ignoring case; it starts as
 * debug.
 */
package app.util;

public class BuildMode {

    static String mode = "debug";

    public static boolean isRelease(){
        return "release".equalsIgnoreCase(mode);
    }
}
