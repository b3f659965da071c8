package tv.danmaku.ijk.media.rsvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * Writes a copy of a video with the RS panel drawn into every frame. The panel of each RS record
 * is drawn into a transparent image as RsView draws it; the ffmpeg service lays the images over
 * the video in step with the records, re-encodes it as H.264 and copies the sound track. Listener
 * methods are called on the main thread.
 */
public class RsVideo {
    private static final String TAG = "RsVideo";
    private static final String PANEL_NAME = "rs_%05d.png";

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
    /** Counts the runs; results of a run that is no longer the current one are dropped. */
    private volatile int mRun;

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
        final int run = mRun;
        FFmpegClient.probe(mContext, mInputPath, info -> {
            if (info == null || !info.hasVideoTracks() || info.durationMillis <= 0) {
                fail(run, new IllegalArgumentException("not a video: " + mInputPath));
            } else {
                new Thread(() -> drawPanels(run, info), TAG).start();
            }
        });
    }

    public synchronized void stop() {
        mRun++;
    }

    /** Draws one panel image per RS record (the first half of the progress), then overlays them. */
    private void drawPanels(int run, FFmpegVideoInfo info) {
        try {
            // The encoder wants even sizes.
            int width = info.videoTracks[0].width & ~1;
            int height = info.videoTracks[0].height & ~1;
            File dir = new File(mContext.getCacheDir(), TAG);
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
            dir.mkdirs();
            RsView rsView = new RsView(mContext);
            rsView.setRsData(mRsData);
            for (int i = 0; i < mRsData.size() && run == mRun; i++) {
                Bitmap panel = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                rsView.drawRs(i, new Canvas(panel), width, height);
                try (OutputStream out = new FileOutputStream(new File(dir, String.format(Locale.ROOT, PANEL_NAME, i)))) {
                    panel.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                panel.recycle();
                int progress = (i + 1) * 50 / mRsData.size();
                post(run, () -> mListener.onProgress(progress));
            }
            rsView.resetCanvas();
            // Records per second of video, as RsView works it out for playback.
            float recordsPerSecond = mRsData.size() / Math.max(1f, Math.round(info.durationMillis / 1000f));
            post(run, () -> overlay(run, dir, recordsPerSecond));
        } catch (Exception e) {
            fail(run, e);
        }
    }

    private void overlay(int run, File panels, float recordsPerSecond) {
        String[] command = mRsData.isEmpty()
                ? new String[]{"ffmpeg", "-i", mInputPath, "-map", "0:v", "-map", "0:a?",
                "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-acodec", "copy", mOutputPath, "-y"}
                : new String[]{"ffmpeg", "-i", mInputPath,
                "-framerate", String.format(Locale.ROOT, "%.3f", recordsPerSecond),
                "-i", new File(panels, PANEL_NAME).getPath(),
                "-filter_complex", "[0:v][1:v]overlay=eof_action=repeat[v]", "-map", "[v]", "-map", "0:a?",
                "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-acodec", "copy", mOutputPath, "-y"};
        FFmpegClient.exec(mContext, command, new FFmpegClient.ExecListener() {
            @Override
            public void onProgress(int progress) {
                if (run == mRun && mListener != null) {
                    mListener.onProgress(Math.min(99, 50 + progress / 2));
                }
            }

            @Override
            public void onSuccess() {
                if (run == mRun && mListener != null) {
                    mListener.onFinish();
                }
            }

            @Override
            public void onFailure() {
                fail(run, new IllegalStateException("ffmpeg failed: " + mInputPath));
            }
        });
    }

    private void fail(int run, Exception e) {
        LogUtils.e(TAG, "rs video failed: " + e);
        if (run == mRun) {
            new File(mOutputPath).delete();
        }
        post(run, () -> mListener.onError(e));
    }

    private void post(int run, Runnable r) {
        mMainHandler.post(() -> {
            if (run == mRun && mListener != null) {
                r.run();
            }
        });
    }
}
