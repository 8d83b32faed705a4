/*
 * Image presets keyed by name, kept in insertion order by the LinkedHashMap. All are at quality 90
 * except the quality-100 entry, whose target size is 0.
 */
package app.compress;

import java.util.LinkedHashMap;

public class CompressPresets {
    static String preset1920 = "CompressQ90S1920";
    static String preset1080 = "CompressQ90S1080";
    static String preset540 = "CompressQ90S540";
    static String preset100 = "CompressQ100";
    static final LinkedHashMap<String, CompressPreset> PRESETS = new LinkedHashMap<String, CompressPreset>() {{
        put(preset1920, new CompressPreset(preset1920, 90, 1920));
        put(preset1080, new CompressPreset(preset1080, 90, 1080));
        put(preset540, new CompressPreset(preset540, 90, 540));
        put(preset100, new CompressPreset(preset100, 100, 0));
    }};
}
