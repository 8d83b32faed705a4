/*
 * Ordered FFmpeg argument presets that the video fallback tries one after another. Each command
 * ends in -s, so a WxH size can follow.
 */
package app.compress;

import java.util.ArrayList;
import java.util.List;

public class CompressCommands {
    static final List<CompressPreset> commands = new ArrayList<CompressPreset>() {
        {
            add(new CompressPreset("CompressCRF20S960", "-vcodec libx264 -crf 20 -s", 960));
            add(new CompressPreset("CompressH264S960", "-vcodec h264 -acodec aac -s", 960));
            add(new CompressPreset("Compress2MBitRateS960", "-b 2000000 -s", 960));
        }
    };
}
