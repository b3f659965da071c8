/*
 * Player file helpers: named pipes handed out as raw descriptors, and MP4 copies built by reading
 * samples with MediaExtractor and writing them unchanged with MediaMuxer. cutFileWithSpeed and
 * filterStream follow one pattern: select tracks and add them to the muxer, start it, copy each
 * sample with its timestamp and key-frame flag, then stop, with both objects released in finally.
 * cutFileWithSpeed also publishes its progress through a static volatile field that getCutProgress
 * returns, so every running cut writes to that one field.
 */
package tv.danmaku.ijk.media.viewer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * File helpers for the players: named pipes, and MP4 remuxing (cut, speed, stream removal) done
 * with the platform extractor and muxer, without re-encoding.
 */
public class VideoUtils {
    private static final String TAG = "VideoUtils";
    /**
     * Size in bytes (4 MiB) of the buffer each sample is read into; one buffer is reused for all
     * samples of a call.
     */
    private static final int BUFFER_SIZE = 4 * 1024 * 1024;

    /**
     * volatile, so a thread polling getCutProgress sees the writes made by the thread running the
     * cut.
     */
    private static volatile int sCutProgress;

    /**
     * Creates a named pipe at path and keeps it open for reading and writing, so a writer opening
     * it does not wait for the player. Returns the descriptor for {@link #closeFifo}, or -1.
     */
    public static int createFifo(String path) {
        try {
            // Mode 0600 gives read and write to the owning user only; if the path already exists,
            // mkfifo throws ErrnoException and the result is -1.
            Os.mkfifo(path, 0600);
            // A FIFO opened read-write returns at once, whereas opening it read-only would block
            // until a writer appears.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE);
            // detachFd hands the raw descriptor to the caller, who owns it from then on and
            // releases it through closeFifo.
            return pfd.detachFd();
        } catch (ErrnoException | IOException e) {
            LogUtils.e(TAG, "createFifo " + path + ": " + e);
            return -1;
        }
    }

    public static void closeFifo(int fd) throws IOException {
        if (fd >= 0) {
            // adoptFd takes ownership back so that close releases the descriptor; negative values,
            // such as the -1 from createFifo, are ignored.
            ParcelFileDescriptor.adoptFd(fd).close();
        }
    }

    /** Progress of the running {@link #cutFileWithSpeed}, 0 to 100. */
    public static int getCutProgress() {
        return sCutProgress;
    }

    /**
     * Copies [startSec, endSec) of input to output, with timestamps divided by speed (2 plays
     * twice as fast). Sound cannot follow a changed speed without re-encoding, so it is kept only
     * at speed 1.
     */
    public static boolean cutFileWithSpeed(String input, String output, float startSec, float endSec, double speed) {
        // Reset before any check, so a call that fails early leaves progress at 0.
        sCutProgress = 0;
        if (speed <= 0) {
            return false;
        }
        // Seconds become microseconds: 1.5 gives 1500000. An endSec of 0 or less gives an endUs
        // the loop treats as no end limit.
        long startUs = (long) (startSec * 1_000_000L);
        long endUs = (long) (endSec * 1_000_000L);
        // Exact comparison: any other speed, such as 1.01, drops every audio track.
        boolean keepAudio = speed == 1.0;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(input);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> trackMap = new HashMap<>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // Tracks with no MIME type, or with a type that is neither video nor kept audio,
                // are never selected and so are left out of the output.
                if (mime.startsWith("video/") || (keepAudio && mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    // Maps the extractor track index to the muxer track index so each sample can
                    // be routed.
                    trackMap.put(i, muxer.addTrack(format));
                    if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        // Copies the video track's rotation so the output has the same
                        // orientation; with several video tracks the last one's rotation applies.
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }
            if (trackMap.isEmpty()) {
                // Without a selected track there is nothing to write; finally releases the muxer
                // without starting it.
                return false;
            }
            // Seeking to the previous sync sample makes the output start at a key frame, so the
            // first samples may lie before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // At least 1, so the progress calculation never divides by zero.
            long span = Math.max(1, endUs - startUs);
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                // Ends at the first sample, in read order across all selected tracks, at or after
                // endUs.
                if (endUs > 0 && timeUs >= endUs) {
                    break;
                }
                if (firstUs < 0) {
                    // Output timestamps count from the first sample read, not from startUs, so the
                    // output starts at 0.
                    firstUs = timeUs;
                }
                Integer outTrack = trackMap.get(extractor.getSampleTrackIndex());
                if (outTrack != null) {
                    info.offset = 0;
                    info.size = size;
                    // Example: at speed 2, a sample 3000000 us after the first is written at
                    // 1500000 us.
                    info.presentationTimeUs = (long) ((timeUs - firstUs) / speed);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                // The share of the range passed, kept between 0 and 99 so that 100 is reported
                // only after muxer.stop succeeds. Example: a start of 10 s, an end of 20 s and a
                // sample at 15 s give 50.
                sCutProgress = (int) Math.min(99, Math.max(0, (timeUs - startUs) * 100 / span));
                extractor.advance();
            }
            muxer.stop();
            sCutProgress = 100;
            return true;
        } catch (Exception e) {
            // Any failure, including one from the muxer, returns false; the output file the muxer
            // created is not deleted.
            LogUtils.e(TAG, "cutFileWithSpeed: " + e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // Any exception from release is ignored, so it cannot replace the method's
                    // result.
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Copies source to output without the streams named by options, each "v:N" or "a:N" (the
     * N-th video or audio stream, from 0), several separated by commas or spaces.
     */
    public static boolean filterStream(String source, String output, String options) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> trackMap = new HashMap<>();
            // Video and audio streams are numbered separately, in extractor order. Example: for
            // tracks video, audio, video, the options "v:1,a:0" keep only the first video track.
            int videoIndex = 0;
            int audioIndex = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                String spec;
                if (mime != null && mime.startsWith("video/")) {
                    spec = "v:" + videoIndex++;
                } else if (mime != null && mime.startsWith("audio/")) {
                    spec = "a:" + audioIndex++;
                } else {
                    // Tracks that are neither video nor audio get no name and are always left out.
                    continue;
                }
                if (isNamed(options, spec)) {
                    continue;
                }
                extractor.selectTrack(i);
                trackMap.put(i, muxer.addTrack(format));
            }
            if (trackMap.isEmpty()) {
                return false;
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                Integer outTrack = trackMap.get(extractor.getSampleTrackIndex());
                if (outTrack != null) {
                    info.offset = 0;
                    info.size = size;
                    // Timestamps are copied unchanged, so the kept streams stay in step with each
                    // other.
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "filterStream: " + e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private static boolean isNamed(String options, String spec) {
        if (options == null) {
            return false;
        }
        // Splits on runs of commas and whitespace, so "v:0, a:1" and "v:0 a:1" name the same
        // streams; with null options nothing is removed.
        for (String part : options.split("[,\\s]+")) {
            if (spec.equals(part.trim())) {
                return true;
            }
        }
        return false;
    }
}
