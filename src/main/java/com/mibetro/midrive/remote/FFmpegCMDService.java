package com.mibetro.midrive.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

import tv.danmaku.ijk.media.player.pragma.Pragma;

public class FFmpegCMDService extends Service {

    private static final String TAG = FFmpegCMDService.class.getSimpleName();

    /**
     * With one thread, the log callback a job installs is not replaced by another job while that
     * job runs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Group 3 is the elapsed time on a status line, and the time must end with exactly two digits
     * after the seconds.
     */
    public static final Pattern FRAME_PATTERN = Pattern.compile("frame=(.*)size=(.*)time=([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}).*");

    /**
     * Group 1 is the total duration in HH:MM:SS.hh, the layout parseTime reads.
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile("Duration: ([0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}), start: (.*), bitrate: (\\d*) kb\\/s");

    /**
     * Group 2 is the stream number within the input. Group 3 is everything after "Video:", which
     * parseVideoTrack splits on commas.
     */
    public static final Pattern VIDEO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Video:(.*)");

    /**
     * Same groups as the video pattern, for Audio lines.
     */
    public static final Pattern AUDIO_STREAM_PATTERN = Pattern.compile("Stream #([0-9]+):([0-9]+).*Audio:(.*)");


    /**
     * Matches a part whose first digits form WxH. For example, "1280x720 [SAR 1:1 DAR 16:9]" gives
     * 1280 and 720, while "yuv420p(tv" fails because its digits are followed by "p", not "x".
     */
    public static final Pattern RESOLUTION_PATTERN = Pattern.compile("^\\D*(\\d+)x(\\d+).*$");

    /**
     * Read and set under the class lock, so each library is loaded once per process.
     */
    private static volatile boolean librariesLoaded = false;

    public static void loadLibraries() {
        synchronized (FFmpegCMDService.class) {
            if (!librariesLoaded) {
                System.loadLibrary("ijkffmpeg");
                System.loadLibrary("ffmpegcmd");
                librariesLoaded = true;
            }
        }
    }

    /**
     * Fills index, codec, width, height and fps from the text after "Video:". Parts that match
     * neither a size nor an fps value are skipped, and unset fields keep their defaults of 0 or
     * null.
     */
    private static FFmpegVideoTrackInfo parseVideoTrack(String index, String codec) {
        FFmpegVideoTrackInfo track = new FFmpegVideoTrackInfo();
        track.index = Integer.valueOf(index.trim());
        String[] videoParts = codec.split(",");
        if (videoParts.length > 0) {
            // The codec is the first part up to any "(", so "h264 (High)" gives "h264". When "("
            // is at position 0, the whole trimmed part is used.
            int s = videoParts[0].indexOf("(");
            if (s > 0) {
                track.codec = videoParts[0].substring(0, s).trim();
            } else {
                track.codec = videoParts[0].trim();
            }
            /**
             解析Aspect和fps
             h264 (High), yuv420p(tv, bt709, progressive), 1280x720 [SAR 1:1 DAR 16:9], 18811 kb/s, 30 fps, 30 tbr, 90k tbn, 180k tbc
             */
            for (int i = 1; i < videoParts.length; i++) {
                String compress = videoParts[i].trim();
                Matcher matcher = RESOLUTION_PATTERN.matcher(compress);
                if (matcher.matches()) {
                    try {
                        int width = Integer.valueOf(matcher.group(1));
                        int height = Integer.valueOf(matcher.group(2));
                        track.width = width;
                        track.height = height;
                    } catch (Exception e) {
                        // malformed size is ignored
                    }
                } else {
                    // Only parts not read as a size are checked for fps. "30 fps" gives 30.0,
                    // while "90k tbn" has no "fps" and is ignored.
                    if (compress.contains("fps")) {
                        String fps = compress.substring(0, compress.indexOf("fps")).trim();
                        try {
                            float value = Float.valueOf(fps);
                            track.fps = value;
                        } catch (Exception e) {
                            // malformed fps is ignored
                        }
                    }
                }
            }
        }
        return track;
    }

    /**
     * Audio tracks keep only index and codec; the comma parts after the first are not read.
     */
    private static FFmpegAudioTrackInfo parseAudioTrack(String index, String codec) {
        FFmpegAudioTrackInfo track = new FFmpegAudioTrackInfo();
        track.index = Integer.valueOf(index.trim());
        String[] audioParts = codec.split(",");
        if (audioParts.length > 0) {
            int s = audioParts[0].indexOf("(");
            if (s > 0) {
                track.codec = audioParts[0].substring(0, s).trim();
            } else {
                track.codec = audioParts[0].trim();
            }
        }
        return track;
    }

    /**
     * Reads fixed offsets after trimming, and the last pair counts hundredths. For example,
     * "00:01:02.50" gives 60000 + 2000 + 50*10 = 62500 ms. Any parse failure, including a string
     * shorter than 11 characters, returns -1.
     */
    static long parseTime(String time) {
        try {
            time = time.trim();
            int hour = Integer.valueOf(time.substring(0, 2));
            int minute = Integer.valueOf(time.substring(3, 5));
            int second = Integer.valueOf(time.substring(6, 8));
            int tens = Integer.valueOf(time.substring(9, 11));
            return hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + tens * 10l;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // shutdown lets running and queued jobs finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Returns at once; CommandRunnable reports through callback from the worker thread.
     */
    private void runCommand(FFmpegCMDParam param, ExecCallback callback) {
        executor.execute(new CommandRunnable(this, callback, param));
    }

    private void probeVideo(final String path, final ProbeCallback listener) {
        executor.execute(new Runnable() {

            // Created only when a Duration line parses. If none is seen, it stays null and is sent
            // as null.
            FFmpegVideoInfo info;
            // Log text may arrive in several pieces, and this holds them until a piece ends with a
            // line break.
            StringBuilder logBuffer = new StringBuilder();

            List<FFmpegVideoTrackInfo> videoTracks = new ArrayList<>();
            List<FFmpegAudioTrackInfo> audioTracks = new ArrayList<>();

            @Override
            public void run() {
                loadLibraries();
                Pragma.setLogCallback(new Consumer<String>() {
                    @Override
                    public void accept(String log) throws Exception {
                        if (log != null && log.length() > 0) {
                            // A piece ending in \n or \r completes the line, and line-break
                            // characters are stripped before the pieces are joined.
                            if (log.endsWith("\n") | log.endsWith("\r") | log.endsWith("\r\n")) {
                                logBuffer.append(log.replace("\n", "").replace("\r", ""));
                                String line = logBuffer.toString();
                                logBuffer = new StringBuilder();
                                Log.d(TAG, line);
                                line = line.trim();
                                // Stream lines are parsed only once the info object exists, so a
                                // stream line logged before any Duration line is dropped.
                                if (info == null) {
                                    Matcher matcher = DURATION_PATTERN.matcher(line);
                                    if (matcher.find()) {
                                        long duration = parseTime(matcher.group(1));
                                        if (duration >= 0) {
                                            info = new FFmpegVideoInfo(duration);
                                        }
                                    }
                                } else {
                                    Matcher videoMatcher = VIDEO_STREAM_PATTERN.matcher(line);
                                    if (videoMatcher.find()) {
                                        videoTracks.add(parseVideoTrack(videoMatcher.group(2), videoMatcher.group(3)));
                                    }
                                    Matcher audioMatcher = AUDIO_STREAM_PATTERN.matcher(line);
                                    if (audioMatcher.find()) {
                                        audioTracks.add(parseAudioTrack(audioMatcher.group(2), audioMatcher.group(3)));
                                    }
                                }

                            } else {
                                logBuffer.append(log.replace("\n", "").replace("\r", ""));
                            }
                        }
                    }
                });
                // The return value is ignored because only the log output is used. Given just an
                // input and no output, ffmpeg prints the input's description and exits with an
                // error.
                Pragma.FFmpegExec(new String[]{"ffmpeg", "-i", path});
                if (info != null) {
                    // A track array stays null when no stream of that kind was found, which
                    // hasVideoTracks and hasAudioTracks treat as none.
                    if (videoTracks.size() > 0) {
                        info.videoTracks = videoTracks.toArray(new FFmpegVideoTrackInfo[videoTracks.size()]);
                    }
                    if (audioTracks.size() > 0) {
                        info.audioTracks = audioTracks.toArray(new FFmpegAudioTrackInfo[audioTracks.size()]);
                    }
                }
                try {
                    listener.onInfo(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared after the result is sent, so no later output reaches this job's parser.
                Pragma.setLogCallback(null);
            }
        });
    }

    /**
     * Both methods only queue work, so binder calls return before ffmpeg has run.
     */
    private IFFmpegCMDService.Stub binder = new IFFmpegCMDService.Stub() {

        @Override
        public void probe(String path, ProbeCallback listener) throws RemoteException {
            probeVideo(path, listener);
        }

        @Override
        public void execute(FFmpegCMDParam param, ExecCallback callback) throws RemoteException {
            runCommand(param, callback);
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // If the system kills the service after a start request, it is not recreated.
        return START_NOT_STICKY;
    }

}
