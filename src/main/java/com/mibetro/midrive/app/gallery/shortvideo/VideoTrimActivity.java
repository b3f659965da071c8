package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.constants.RouteConstants;

/**
 * Trim screen (action com.mibetro.midrive.action.video.trim): VideoTrimFragment cuts the video,
 * then ShortVideoResultFragment picks its cover. The result intent carries the PublishObject
 * VideoObject extras (video, cover and rs paths, time span, size, playback speed).
 * <p>
 * Input extras: "file" (video path), "videoStart" (recording start, epoch ms), "hevc",
 * "rs_path" (rs data of the video, optional).
 */
@Route(path = RouteConstants.ROUTE_VIDEO_TRIM, group = "app")
public class VideoTrimActivity extends BaseActivity {

    /**
     * What the cover page works on: the trimmed video.
     */
    public static class TrimArgs {
        public String videoPath;

        public TrimArgs(String videoPath) {
            this.videoPath = videoPath;
        }
    }

    /** Working directory for the trim files and the cover. */
    public String workDir;

    private final List<TrimResult> trimResults = new ArrayList<>();
    private TrimArgs trimArgs;
    private long videoStart;
    private int containerId;

    /** Frames shared by both pages, sized by bitmap bytes (1/8 of the heap). */
    private final LruCache<String, Bitmap> frameCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String file = intent.getStringExtra("file");
        if (file == null) {
            finish();
            return;
        }
        videoStart = intent.getLongExtra("videoStart", System.currentTimeMillis());
        workDir = new File(FileUtil.getTempDirPath(), "trim").getPath();
        new File(workDir).mkdirs();
        trimResults.add(new TrimResult(file, intent.getStringExtra("rs_path"), intent.getBooleanExtra("hevc", false), workDir));

        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setSuperContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, VideoTrimFragment.newInstance())
                    .commit();
        }
    }

    public List<TrimResult> getTrimResults() {
        return trimResults;
    }

    public TrimArgs getTrimArgs() {
        return trimArgs;
    }

    /**
     * The cut is done: the cover page opens on the trimmed video; back returns to trimming.
     */
    public void onTrimFinished() {
        TrimResult result = trimResults.get(trimResults.size() - 1);
        trimArgs = new TrimArgs(result.outputPath);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, ShortVideoResultFragment.newInstance())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Returns the trimmed video with its cover to the caller. The time span starts at the
     * recording start and lasts the kept range.
     */
    public void onCoverCaptured(String coverPath) {
        TrimResult result = trimResults.get(trimResults.size() - 1);
        Intent data = new Intent();
        data.putExtra(PublishObject.VideoObject.EXTRA_VIDEO_PATH, result.outputPath);
        data.putExtra(PublishObject.VideoObject.EXTRA_THUMB_PATH, coverPath);
        File rsd = FileUtil.getRsdFile(result.outputPath);
        if (rsd.exists()) {
            data.putExtra(PublishObject.VideoObject.EXTRA_RS_PATH, rsd.getPath());
        }
        data.putExtra(PublishObject.VideoObject.EXTRA_START_TIME, videoStart);
        data.putExtra(PublishObject.VideoObject.EXTRA_END_TIME, videoStart + result.getDurationMs());
        if (result.width > 0 && result.height > 0) {
            data.putExtra(PublishObject.VideoObject.EXTRA_VIDEO_WIDTH, result.width);
            data.putExtra(PublishObject.VideoObject.EXTRA_VIDEO_HEIGHT, result.height);
        }
        data.putExtra(PublishObject.VideoObject.EXTRA_PLAYBACK_RATE, result.getSpeed());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Enough free space for the trim output (at least the source's size). */
    public boolean isStorageAvailable() {
        TrimResult result = trimResults.get(trimResults.size() - 1);
        long needed = new File(result.sourcePath).length();
        try {
            return FileUtil.getAvailableStorageSize() > needed;
        } catch (Exception e) {
            return false;
        }
    }

    public Bitmap getCachedFrame(String key) {
        return frameCache.get(key);
    }

    public void cacheFrame(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            frameCache.put(key, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String key) {
        return getCachedFrame(key);
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        cacheFrame(key, bitmap);
    }

    /** Shows the cached frame, or nothing while it is not extracted yet. */
    public void loadFrame(ImageView imageView, String key) {
        imageView.setImageBitmap(getCachedFrame(key));
    }

    public void loadCachedBitmap(ImageView imageView, String key) {
        loadFrame(imageView, key);
    }
}
