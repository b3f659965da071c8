package tv.danmaku.ijk.media.rsvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * Writes a copy of a video with the RS panel drawn into every frame. Frames are read from the
 * input, painted with the matching RS record and re-encoded as H.264; the sound track is copied as
 * it is. The work runs on its own thread; the listener is called on the main thread.
 */
public class RsVideo {
    private static final String TAG = "RsVideo";
    private static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final long TIMEOUT_US = 10_000;

    public interface OnVideoCutFinishListener {
        void onProgress(int progress);

        void onFinish();

        void onError(Exception e);
    }

    private final Context mContext;
    private final List<RsData> mRsData;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mInputPath;
    private String mOutputPath;
    private OnVideoCutFinishListener mListener;
    private volatile boolean mStopped;
    private Thread mThread;

    public RsVideo(Context context, List<RsData> rsData) {
        mContext = context.getApplicationContext();
        mRsData = rsData;
    }

    public void setInputVideoPath(String path) {
        mInputPath = path;
    }

    public void setOutputVideoPath(String path) {
        mOutputPath = path;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        mListener = listener;
    }

    /** Starts writing the output; a run still going is stopped first. */
    public synchronized void addRsVideo() {
        stop();
        mStopped = false;
        mThread = new Thread(this::run, TAG);
        mThread.start();
    }

    public synchronized void stop() {
        mStopped = true;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private void run() {
        try {
            encode();
            if (!mStopped) {
                post(() -> mListener.onFinish());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "rs video failed: " + e);
            new File(mOutputPath).delete();
            if (!mStopped) {
                post(() -> mListener.onError(e));
            }
        }
    }

    private void post(Runnable r) {
        if (mListener != null) {
            mMainHandler.post(() -> {
                if (mListener != null) {
                    r.run();
                }
            });
        }
    }

    private void encode() throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        Surface inputSurface = null;
        try {
            retriever.setDataSource(mInputPath);
            long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (durationMs <= 0 || width <= 0 || height <= 0) {
                throw new IllegalArgumentException("not a video: " + mInputPath);
            }
            if (rotation == 90 || rotation == 270) {
                int t = width;
                width = height;
                height = t;
            }
            // The encoder wants even sizes.
            width &= ~1;
            height &= ~1;
            int frameCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                frameCount = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            }
            int frameRate = frameCount > 0 ? Math.max(1, Math.round(frameCount * 1000f / durationMs)) : DEFAULT_FRAME_RATE;
            if (frameCount <= 0) {
                frameCount = (int) (durationMs * frameRate / 1000);
            }
            long frameUs = 1_000_000L / frameRate;

            MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_AVC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();

            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaExtractor audio = new MediaExtractor();
            audio.setDataSource(mInputPath);
            int audioIn = -1;
            for (int i = 0; i < audio.getTrackCount(); i++) {
                String mime = audio.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioIn = i;
                    break;
                }
            }
            int audioOut = -1;
            if (audioIn >= 0) {
                audio.selectTrack(audioIn);
                audioOut = muxer.addTrack(audio.getTrackFormat(audioIn));
            }

            RsView rsView = new RsView(mContext);
            rsView.setRsData(mRsData);
            // Records per second of video, as RsView works it out for playback.
            float recordsPerSecond = mRsData.size() / Math.max(1f, Math.round(durationMs / 1000f));

            int[] videoOut = {-1};
            boolean[] muxerStarted = {false};
            Rect dst = new Rect(0, 0, width, height);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long[] written = {0};
            for (int i = 0; i < frameCount && !mStopped; i++) {
                long timeUs = i * frameUs;
                Bitmap frame = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? retriever.getFrameAtIndex(i)
                        : retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                Canvas canvas = inputSurface.lockCanvas(null);
                try {
                    canvas.drawColor(Color.BLACK);
                    if (frame != null) {
                        canvas.drawBitmap(frame, null, dst, null);
                    }
                    if (!mRsData.isEmpty()) {
                        int record = (int) (timeUs / 1000 * recordsPerSecond / 1000);
                        rsView.drawRs(Math.min(record, mRsData.size() - 1), canvas, width, height);
                    }
                } finally {
                    inputSurface.unlockCanvasAndPost(canvas);
                    if (frame != null) {
                        frame.recycle();
                    }
                }
                drain(encoder, muxer, info, videoOut, muxerStarted, audioOut, written, frameUs, false);
                int progress = (int) ((i + 1) * 100L / frameCount);
                post(() -> mListener.onProgress(Math.min(99, progress)));
            }
            if (mStopped) {
                return;
            }
            encoder.signalEndOfInputStream();
            drain(encoder, muxer, info, videoOut, muxerStarted, audioOut, written, frameUs, true);
            rsView.resetCanvas();

            if (audioOut >= 0 && muxerStarted[0]) {
                ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
                MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                while (!mStopped) {
                    int size = audio.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    audioInfo.set(0, size, audio.getSampleTime(), 0);
                    muxer.writeSampleData(audioOut, buffer, audioInfo);
                    audio.advance();
                }
            }
            audio.release();
            if (muxerStarted[0]) {
                muxer.stop();
            }
        } finally {
            retriever.release();
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Exception ignore) {
                }
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Moves the encoded frames to the muxer. The surface input stamps frames with the wall clock,
     * so each output frame is given its place in the frame sequence instead.
     */
    private void drain(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int[] videoOut,
                       boolean[] muxerStarted, int audioOut, long[] written, long frameUs, boolean endOfStream) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US * 10 : TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoOut[0] = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted[0] = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && muxerStarted[0] && data != null) {
                    info.presentationTimeUs = written[0] * frameUs;
                    written[0]++;
                    muxer.writeSampleData(videoOut[0], data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
