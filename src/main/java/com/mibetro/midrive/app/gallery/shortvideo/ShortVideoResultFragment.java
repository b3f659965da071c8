/*
 * Lets the user pick one frame of a video as its cover and save it as an image. When the view is
 * created, the video is probed on a background thread for its size and duration, and a
 * MediaMetadataRetriever is opened on the same path. The preview is then sized to the video's
 * aspect ratio and a strip of six evenly spaced thumbnails is filled. Dragging the selection frame
 * over the strip maps the drag distance to a time, and preview frames are extracted with at most
 * one request in flight, while newer requests collapse into one queued time. Bitmaps go through
 * the host activity's cache under hashed keys, and the next button writes the chosen frame as a
 * PNG in the activity's work directory and passes that path back to the activity.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.task.VideoInfoTask;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.ffmpeg.FFmpegClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import io.reactivex.functions.Consumer;

/**
 * Must be hosted by VideoTrimActivity, because getTrimActivity casts the activity and the trim
 * args, bitmap cache, snack bar and work directory all come from it.
 */
public class ShortVideoResultFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ShortVideoResultFragment.class.getSimpleName();
    /**
     * Sets the number of strip cells, the divisor for the cell width and the spacing of sample
     * times: cell i sits at duration*i/(FRAME_COUNT-1), so the first cell shows time 0 and the
     * last shows the full duration.
     */
    private static final int FRAME_COUNT = 6;

    private VideoTrimActivity.TrimArgs args;
    /**
     * Random for each fragment instance and part of every cache key, so two instances asking for
     * the same time build different keys.
     */
    private String sessionId = UUID.randomUUID().toString();

    private View thumbContainer;
    /**
     * Width of one strip cell in whole pixels, though stored as a float; FrameViewHolder reads it
     * to size each cell.
     */
    private volatile float frameWidth;
    private int leftPadding;
    /**
     * Largest width the left edge view may take, frameWidth*(FRAME_COUNT-1), which puts the
     * selection frame over the last cell; it is also the divisor that turns a drag offset into a
     * time.
     */
    private int maxEdgeOffset;
    private RecyclerView thumbList;
    private View thumbFrame;
    private View leftEdge;
    private ImageView thumbnail;
    private LinearLayoutManager layoutManager;
    /**
     * Null while no drag is in progress; set on down and cleared on up or cancel, so move events
     * without a preceding down are ignored.
     */
    private Float touchStartX = null;

    /**
     * Time of the preview extraction now running, or null when idle; queuedSeekTime keeps only the
     * newest request made meanwhile, since each new one overwrites it.
     */
    private Long pendingSeekTime;
    private Long queuedSeekTime;
    private long videoDuration;
    private float screenWidth;
    private Disposable thumbDisposable;
    private int videoWidth;
    private int videoHeight;
    /**
     * Created on the background thread in parseVideo and read by extraction on other threads,
     * hence volatile; released in onDestroyView.
     */
    private volatile MediaMetadataRetriever retriever;
    /**
     * Chosen cover time in milliseconds; starting at 0 makes the first frame both the first
     * preview and the default cover.
     */
    private long selectedTime = 0;

    private FrameAdapter adapter;

    public static ShortVideoResultFragment newInstance() {
        ShortVideoResultFragment fragment = new ShortVideoResultFragment();
        return fragment;
    }

    public VideoTrimActivity getTrimActivity() {
        return (VideoTrimActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so createView can pass args.videoPath to parseVideo.
        args = getTrimActivity().getTrimArgs();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_video_result, container);
        setupViews(view);
        parseVideo(args.videoPath);
    }

    private void setupViews(View view) {
        view.findViewById(R.id.result_return).setOnClickListener(this);
        view.findViewById(R.id.result_next).setOnClickListener(this);

        thumbContainer = view.findViewById(R.id.thumb_container);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // The int cast drops any remainder. Example: a 1080 px screen at density 3 has 60 px
        // margins, so frameWidth is (1080-120)/6 = 160, leftPadding is (1080-960)/2 = 60, and
        // maxEdgeOffset is 800.
        frameWidth = (int) ((screenWidth - (DensityUtils.dpToPx(getResources(), 20) * 2)) / FRAME_COUNT);
        leftPadding = (int) ((screenWidth - frameWidth * FRAME_COUNT) / 2);
        // Whatever the left padding leaves over goes here: on a 1081 px screen the left side gets
        // 60 px and the right gets 61.
        int rightPadding = (int) (screenWidth - frameWidth * FRAME_COUNT - leftPadding);
        maxEdgeOffset = (int) frameWidth * (FRAME_COUNT - 1);
        thumbContainer.setPadding(leftPadding, 0, rightPadding, 0);
        thumbList = view.findViewById(R.id.thumb_list);
        thumbFrame = view.findViewById(R.id.thumb_frame);
        leftEdge = view.findViewById(R.id.left_edge);
        thumbnail = view.findViewById(R.id.thumbnail);
        // Makes the selection frame exactly one strip cell wide.
        ViewGroup.LayoutParams layoutParams = thumbFrame.getLayoutParams();
        layoutParams.width = (int) frameWidth;
        thumbFrame.setLayoutParams(layoutParams);

        // Returns true for every event, so the frame keeps the whole gesture and receives the
        // following move and up events.
        thumbFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录手指按下的位置
                        touchStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartX != null) {
                            // 计算手指移动的距离
                            float distance = event.getRawX() - touchStartX;
                            // 响应移动
                            onFrameDragged(distance);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchStartX = null;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchStartX = null;
                        break;
                }
                return true;
            }
        });

        // With the item animator removed, notifyItemChanged calls from thumbnail generation swap
        // cell images without a change animation.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        thumbList.setItemAnimator(null);
        adapter = new FrameAdapter();
        thumbList.setAdapter(adapter);
    }

    /**
     * Does nothing once detached; otherwise it shows the unsupported message and leaves through a
     * back press.
     */
    private void showUnsupportedAndExit() {
        if (getTrimActivity() != null) {
            getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            getActivity().onBackPressed();
        }
    }

    /**
     * Subtracts leftPadding, clamps the result to 0..maxEdgeOffset, and uses it as the left edge
     * width, which positions the selection frame. Example: with maxEdgeOffset 800 and a 10,000 ms
     * video, an offset of 400 selects 10000*400/800 = 5000 ms.
     */
    private void onFrameDragged(float x) {
        int distance = (int) (x - leftPadding);
        distance = distance < 0 ? 0 : distance;
        distance = distance > maxEdgeOffset ? maxEdgeOffset : distance;
        ViewGroup.LayoutParams layoutParams = leftEdge.getLayoutParams();
        layoutParams.width = distance;
        leftEdge.setLayoutParams(layoutParams);

        // Multiplying first in long arithmetic keeps precision; dividing distance by maxEdgeOffset
        // first would give 0 everywhere except the far end.
        selectedTime = videoDuration * distance / maxEdgeOffset;
        showFrameAt(selectedTime);
    }

    /**
     * While an extraction runs, only the newest time is remembered and the method returns. The
     * subscriber starts that queued time when the running one finishes, so a fast drag decodes the
     * first and last positions of a burst, not every step.
     */
    private void showFrameAt(final long time) {
        if (pendingSeekTime != null) {
            queuedSeekTime = time;
            return;
        }

        pendingSeekTime = time;

        addDisposable(Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                // The big flag keeps these preview-sized frames apart from the strip thumbnail
                // cached for the same time.
                String key = buildFrameCacheKey(pendingSeekTime, true);
                if (e.isDisposed()) {
                    return;
                }

                Bitmap frame = getTrimActivity().getCachedBitmap(key);
                if (frame == null) {
                    // Caps the width at 480 and keeps the aspect ratio: 1920x1080 becomes 480x270,
                    // 640x480 becomes 480x360, and 320x240 stays unchanged.
                    int scaledWidth = videoWidth > 480 ? 480 : videoWidth;
                    int scaledHeight = videoWidth > 480 ? videoHeight * 480 / videoWidth : videoHeight;
                    frame = extractFrame(pendingSeekTime, scaledWidth, scaledHeight);
                    if (frame != null && getTrimActivity() != null) {
                        getTrimActivity().cacheBitmap(key, frame);
                    }
                    e.onNext(frame);
                } else {
                    e.onNext(frame);
                }
                e.onComplete();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Views are touched only while still attached. Clearing pendingSeekTime
                        // before replaying the queued time is what lets that call start a new
                        // extraction instead of queueing itself again.
                        if (getTrimActivity() != null) {
                            thumbnail.setImageBitmap(bitmap);
                            pendingSeekTime = null;
                            if (queuedSeekTime != null) {
                                showFrameAt(queuedSeekTime);
                                queuedSeekTime = null;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Clearing the pending time lets a later drag start a new extraction; a
                        // time queued before the failure is not replayed.
                        LogUtils.logThrowable(TAG, throwable);
                        pendingSeekTime = null;
                    }
                })
        );
    }

    /**
     * Joins TAG, sessionId and the time, appends "big" for preview-sized frames, and hashes the
     * result, so one time maps to two distinct keys, one for each size.
     */
    public String buildFrameCacheKey(long time, boolean big) {
        String key = TAG + sessionId + time;
        if (big) {
            key = key + "big";
        }
        return HashUtils.hash(key);
    }

    /**
     * Converts milliseconds to the microseconds the retriever expects. On API 27 and up the
     * decoder scales directly, trying the closest sync frame and then the previous one. Older
     * versions decode at full size, then ThumbnailUtils center-crops to width by height. If no
     * frame is found, it falls back to a solid placeholder 160 px wide with the video's aspect,
     * for example 160x90 for a 1920x1080 video.
     */
    private Bitmap extractFrame(long timeMs, int width, int height) {
        Bitmap frame;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            frame = retriever.getScaledFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
            if (frame == null) {
                frame = retriever.getScaledFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, height);
            }
        } else {
            frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            }
            if (frame != null) {
                frame = ThumbnailUtils.extractThumbnail(frame, width, height);
            }
        }
        if (frame == null) {
            int defaultWidth = 160;
            frame = Bitmap.createBitmap(defaultWidth, defaultWidth * videoHeight / videoWidth, Bitmap.Config.RGB_565);
            frame.eraseColor(Color.parseColor("#E1E1E1"));
        }
        return frame;
    }

    /**
     * Starts VideoInfoTask with a listener that turns its callback into a single result or an
     * error, then opens the retriever on the same path. The subscriber takes the size from the
     * first video track; a probe failure or a file without a video track shows the unsupported
     * message and leaves.
     */
    private void parseVideo(final String path) {
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<FFmpegVideoInfo>() {
            @Override
            public void subscribe(ObservableEmitter<FFmpegVideoInfo> e) throws Exception {
                new VideoInfoTask(getContext(), path, new FFmpegClient.ProbeListener() {
                    @Override
                    public void onInfo(FFmpegVideoInfo info) {
                        // A result that arrives after the subscription was disposed is dropped.
                        if (e.isDisposed()) {
                            return;
                        }
                        if (info != null) {
                            e.onNext(info);
                            e.onComplete();
                        } else {
                            e.onError(new Exception("parse videoInfo fail"));
                        }
                    }
                }).execute();

                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<FFmpegVideoInfo>() {
            @Override
            public void accept(FFmpegVideoInfo info) throws Exception {
                FFmpegVideoTrackInfo[] tracks = info.videoTracks;
                if (tracks.length > 0) {
                    videoWidth = tracks[0].width;
                    videoHeight = tracks[0].height;
                    videoDuration = info.durationMillis;
                    int width;
                    int height;
                    LogUtils.debug(TAG, "video duration: " + videoDuration);
                    // 调整显示大小
                    float imageWidth = thumbnail.getWidth();
                    float imageHeight = thumbnail.getHeight();
                    // Fits the video inside the preview view. A 1000x800 view with 1920x1080 video
                    // is limited by width, giving 1000x562. With 1080x1920 video it is limited by
                    // height, giving 450x800.
                    if ((imageWidth / imageHeight) > (videoWidth * 1.f / videoHeight)) {
                        height = (int) imageHeight;
                        width = (int) (imageHeight * videoWidth / videoHeight);
                    } else {
                        width = (int) imageWidth;
                        height = (int) (imageWidth * videoHeight / videoWidth);
                    }
                    ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    thumbnail.setLayoutParams(layoutParams);

                    // Up to this point videoDuration was 0, so earlier binds used time 0 keys.
                    // Rebinding makes the cells use the real sample times; the first preview and
                    // the strip generation also need a positive duration.
                    if (videoDuration > 0) {
                        adapter.notifyDataSetChanged();
                        showFrameAt(selectedTime);
                        generateThumbnails();
                    }

                    // Hidden on this branch even when the duration is 0 and no frames were
                    // requested.
                    hideCircleProgress();
                } else {
                    showUnsupportedAndExit();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.error(TAG, "getVideoInfo fail", throwable);
                showUnsupportedAndExit();
            }
        }));
    }

    /**
     * Thumbnail height is 82dp capped at 200 px, and the width follows the video's aspect: at
     * density 3, 246 px is capped to 200, so a 1920x1080 video gives 355x200. For a 10,000 ms
     * video the six sample times are 0, 2000, 4000, 6000, 8000 and 10000. Each newly extracted
     * frame is cached before its index is emitted, so the cell refreshed by notifyItemChanged
     * finds it under the same key. The disposable is kept so saveCover can stop this work.
     */
    private void generateThumbnails() {
        addDisposable(thumbDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                int scaledHeight = (int) DensityUtils.dpToPx(getResources(), 82);
                scaledHeight = scaledHeight > 200 ? 200 : scaledHeight;
                int scaledWidth = videoWidth * scaledHeight / videoHeight;
                for (int i = 0; i < FRAME_COUNT; i++) {
                    if (e.isDisposed()) {
                        return;
                    }
                    long frameTime = videoDuration * i / (FRAME_COUNT - 1);
                    if (frameTime > videoDuration) {
                        frameTime = videoDuration;
                    }
                    String key = buildFrameCacheKey(frameTime, false);
                    Bitmap frame = getTrimActivity().getCachedBitmap(key);
                    if (frame == null) {
                        frame = extractFrame(frameTime, scaledWidth, scaledHeight);
                        if (frame != null && getTrimActivity() != null) {
                            getTrimActivity().cacheBitmap(key, frame);
                            e.onNext(i);
                        }
                    }
                }
                e.onComplete();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                adapter.notifyItemChanged(integer);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.logThrowable(TAG, throwable);
            }
        }));
    }

    /**
     * Forces each cell to frameWidth, so six cells exactly fill the padded container.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public FrameViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) frameWidth;
            itemView.setLayoutParams(layoutParams);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Always reports six cells, and binding recomputes the same times and keys as
     * generateThumbnails, so each cell asks the activity for the bitmap that generation stores.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

        @Override
        public void onBindViewHolder(FrameViewHolder frameViewHolder, int i) {
            long frameTime = videoDuration * i / (FRAME_COUNT - 1);
            if (frameTime > videoDuration) {
                frameTime = videoDuration;
            }
            getTrimActivity().loadCachedBitmap(frameViewHolder.thumbnail, buildFrameCacheKey(frameTime, false));
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            FrameViewHolder frameViewHolder = new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_short_video_item, viewGroup, false));
            return frameViewHolder;
        }

        @Override
        public int getItemCount() {
            return FRAME_COUNT;
        }
    }

    /**
     * Stops strip generation and drops any queued preview before writing cover.png in the work
     * directory, replacing an existing file. It reuses the cached preview frame for selectedTime,
     * or else extracts one at the same 480-capped size. PNG is lossless, so the quality value 70
     * has no effect. A failed compress throws IOException, which reaches the error consumer and
     * hides the progress.
     */
    private void saveCover() {
        if (thumbDisposable != null && !thumbDisposable.isDisposed()) {
            thumbDisposable.dispose();
        }
        queuedSeekTime = null;
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String filePath = getTrimActivity().workDir + "/cover.png";
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    String key = buildFrameCacheKey(selectedTime, true);
                    Bitmap bitmap = getTrimActivity().getCachedBitmap(key);
                    if (bitmap == null) {
                        int scaledWidth = videoWidth > 480 ? 480 : videoWidth;
                        int scaledHeight = videoWidth > 480 ? videoHeight * 480 / videoWidth : videoHeight;
                        bitmap = extractFrame(selectedTime, scaledWidth, scaledHeight);
                    }
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
                        fos.flush();
                    } else {
                        throw new IOException("compress cover fail");
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    throw e1;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    throw e1;
                } finally {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }

                // The file has already been written by now; disposal only stops the path from
                // being delivered.
                if (e.isDisposed()) {
                    return;
                }

                e.onNext(filePath);
                e.onComplete();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        hideCircleProgress();
                        if (getTrimActivity() != null) {
                            LogUtils.debug(TAG, "capture thumb to file path: " + path);
                            getTrimActivity().onCoverCaptured(path);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.logThrowable(TAG, throwable);
                        hideCircleProgress();
                    }
                }
        ));
    }

    @Override
    public void onClick(View v) {
        // Pending handler messages are removed before going back, so none of them run afterward.
        if (v.getId() == R.id.result_return) {
            mSafeHandler.removeCallbacksAndMessages(null);
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.result_next) {
            saveCover();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the retriever when the view goes away; any exception thrown by release is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mSafeHandler.removeCallbacksAndMessages(null);
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
