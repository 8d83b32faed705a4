// Stand-in for bravobit FFmpeg: runs the machine's /usr/bin/ffmpeg in a background thread; unsupported where it is missing.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final File BINARY = new File("/usr/bin/ffmpeg");
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private FFmpeg() {}

    /**
     * The context argument is ignored here, whereas the library uses it to locate the ffmpeg
     * binary bundled in the app's own files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public boolean isSupported() { return BINARY.canExecute(); }

    /**
     * Returns nothing in this stub, whereas the library's execute returns a task object for
     * checking on or stopping the run.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        if (!isSupported()) throw new IllegalStateException("ffmpeg is not available");
        List<String> command = new ArrayList<>();
        command.add(BINARY.getPath());
        command.addAll(Arrays.asList(cmd));
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int code;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        output.append(line).append('\n');
                        String message = line;
                        main.post(() -> handler.onProgress(message));
                    }
                }
                code = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                code = -1;
            }
            String result = output.toString();
            boolean ok = code == 0;
            main.post(() -> {
                if (ok) handler.onSuccess(result);
                else handler.onFailure(result);
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
