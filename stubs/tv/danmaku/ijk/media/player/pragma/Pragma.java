// Stand-in for the native ffmpeg command library (libffmpegcmd/libijkffmpeg JNI): runs the system ffmpeg binary.
package tv.danmaku.ijk.media.player.pragma;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Runs one ffmpeg command line and passes its log output, one line (with its "\n" or "\r" ending)
 * at a time, to the log callback.
 */
public class Pragma {

    private static final String FFMPEG_BINARY = "ffmpeg";

    private static volatile Consumer<String> logCallback;

    public static void setLogCallback(Consumer<String> callback) {
        logCallback = callback;
    }

    /**
     * args is a full argument vector whose first entry is the program name ("ffmpeg"). Returns
     * ffmpeg's exit code, or -1 if it could not be started.
     */
    public static int FFmpegExec(String[] args) {
        if (args == null || args.length == 0) {
            return -1;
        }
        List<String> command = new java.util.ArrayList<>();
        command.add(FFMPEG_BINARY);
        command.addAll(Arrays.asList(args).subList(1, args.length));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            log(e.toString() + "\n");
            return -1;
        }
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                line.append((char) c);
                if (c == '\n' || c == '\r') {
                    log(line.toString());
                    line.setLength(0);
                }
            }
            if (line.length() > 0) {
                log(line.append('\n').toString());
            }
        } catch (IOException e) {
            log(e.toString() + "\n");
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static void log(String text) {
        Consumer<String> callback = logCallback;
        if (callback != null) {
            try {
                callback.accept(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
