// Stand-in for tv.danmaku.ijk.media.player.pragma.Pragma of the app's ijkplayer/ffmpeg build (native, not served): the ffmpeg command entry.
package tv.danmaku.ijk.media.player.pragma;

import io.reactivex.functions.Consumer;

/**
 * Runs an ffmpeg command line and reports ffmpeg's log lines to the callback. This build carries
 * no ffmpeg, so a command is refused: its failure is logged through the callback, as ffmpeg logs
 * its own errors, and a non-zero code is returned.
 */
public class Pragma {

    /** Returned for any command: ffmpeg is not part of this build. */
    public static final int ERROR_NO_FFMPEG = -38;

    private static volatile Consumer<String> sLogCallback;

    public static void setLogCallback(Consumer<String> callback) {
        sLogCallback = callback;
    }

    public static int FFmpegExec(String[] argv) {
        StringBuilder cmd = new StringBuilder();
        if (argv != null) {
            for (String arg : argv) {
                cmd.append(arg).append(' ');
            }
        }
        log("ffmpeg is not available in this build: " + cmd.toString().trim() + "\n");
        return ERROR_NO_FFMPEG;
    }

    private static void log(String line) {
        Consumer<String> callback = sLogCallback;
        if (callback == null) {
            return;
        }
        try {
            callback.accept(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
