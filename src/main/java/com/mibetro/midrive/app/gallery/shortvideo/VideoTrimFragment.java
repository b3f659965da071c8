/*
 * Shows a video as a horizontal strip of thumbnails, one cell per 10 seconds of source, with two
 * draggable handles that select a range. It previews that range in a looping player and exports it
 * through a chain of FFmpeg tasks. loadVideoInfo probes the file, then buildFrameList lays out the
 * strip and startFrameExtraction fills thumbnails into the activity's frame cache on a background
 * thread. Scrolling and handle drags both end in updateTrimRange, which turns pixel positions into
 * startTime and endTime, and every playback change goes through mSafeHandler messages handled in
 * handleMessage. confirmTrim runs CutSegmentTask, then in slow or fast mode CutVideoTask,
 * AudioSpeedTask and MergeTask in turn, each step posting MSG_FINISH or MSG_FAIL.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.task.AudioSpeedTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.CutSegmentTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.CutVideoTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.MergeTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.VideoInfoTask;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.ffmpeg.FFmpegClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import functions.Consumer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.viewer.IjkVideoView;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Holds the state shared by the trim screen: the pixel geometry of the strip, the selected range
 * in milliseconds, and the TrimResult taken from the hosting VideoTrimActivity, whose paths every
 * export step reads and writes.
 */
public class VideoTrimFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = VideoTrimFragment.class.getSimpleName();

    /**
     * Selection limits in milliseconds. MAX_TRIM_MS sets how far apart the handles may spread and
     * MIN_TRIM_MS how close they may come; confirmTrim rejects ranges of MIN_TRIM_MS or less.
     */
    private static final int MIN_TRIM_MS = 3000;
    private static final int MAX_TRIM_MS = 60000;
    /**
     * One frame cell of frameWidth pixels stands for NORMAL_INTERVAL_MS of source, so every
     * pixel-to-time conversion multiplies by this value and divides by frameWidth. SLOW and FAST
     * are 5000 and 20000 ms; they map extracted frame times to list positions, and SLOW is also
     * the thumbnail sampling step.
     */
    private static final int NORMAL_INTERVAL_MS = 10000;
    private static final int SLOW_INTERVAL_MS = NORMAL_INTERVAL_MS / 2;
    private static final int FAST_INTERVAL_MS = NORMAL_INTERVAL_MS * 2;

    /**
     * Number of full cells across the visible strip. At 10 s per cell that is 60 s, the same as
     * MAX_TRIM_MS.
     */
    private static final int FRAME_COUNT = 6;
    /**
     * Set once in initViews. frameWidth and frameHeight are also read on the background thread in
     * startFrameExtraction.
     */
    private volatile int frameWidth, frameHeight;
    private volatile int leftPadding, rightPadding;
    private int screenWidth;

    /**
     * Chosen preview and export speed; it is changed only through setSpeedMode.
     */
    private PlaybackSpeed speedMode = PlaybackSpeed.normal;
    /**
     * One entry per frame cell. Adapter position p maps to frameItems.get(p - 1) because position
     * 0 is the left spacer.
     */
    private List<FrameItem> frameItems = new ArrayList<>();
    private FrameAdapter frameAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Screen-x limits for the handles. leftBound keeps its initial 0, while rightBound is
     * recomputed by buildFrameList from the width of the strip content.
     */
    private int leftBound = 0;
    private int rightBound = 0;
    /**
     * Last scroll state seen, so that a pause is posted only when a drag starts from rest.
     */
    private int scrollState;
    /**
     * Taken from the activity in onCreate. It receives the probe results and the export settings.
     */
    private TrimResult mTrimResult;
    /**
     * Set when the first audio track is AAC; its negation is passed to CutSegmentTask.
     */
    private boolean hasAacAudio = false;
    private FFmpegVideoInfo videoInfo;
    private boolean rsAvailable;
    /**
     * startTime and endTime are the selection in source milliseconds, clamped to 0 and mDuration
     * by updateTrimRange. mDuration is the probed length.
     */
    private long startTime, endTime, mDuration;
    private HorizontalProgressDialog progressDialog;
    /**
     * Created on an io thread in loadVideoInfo, read by the thumbnail loop on another io thread
     * and released in onDestroyView.
     */
    private volatile MediaMetadataRetriever retriever;
    private RecyclerView scroll_list;
    private View handlerLeft, handlerRight;
    private IjkVideoView mPreview;

    /**
     * The player inside mPreview, pulled out by reflection in loadVideoInfo so its speed can be
     * set. It stays null until then, which setSpeedMode checks.
     */
    private IjkMediaPlayer mediaPlayer;
    private View speedContainer;
    private View speedSlow, speedNormal, speedFast;
    private SwitchCompat sc_rs;

    /**
     * Keeps the preview in step with the strip. The range is recomputed on every scroll step, and
     * playback pauses while dragging and restarts from startTime once the list is idle.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrollState = RecyclerView.SCROLL_STATE_IDLE;
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    }
                    scrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    scrollState = RecyclerView.SCROLL_STATE_SETTLING;
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The handles stay put while a different part of the video passes under them, so the
            // times are recomputed from the new offset.
            int scrollX = getScrollOffset();
            updateTrimRange(scrollX);

            if (mPreview != null) {
                // Only the newest seek stays queued, so fast scrolling does not pile up seeks.
                // arg1 carries startTime as an int.
                mSafeHandler.removeMessages(MSG_CHECK_POSITION);
                mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_CHECK_POSITION, (int) startTime, 0));
            }
        }
    };

    /**
     * Null outside a touch sequence, so moves without a preceding down are ignored.
     */
    private Float touchStartX = null;
    /**
     * Drags either handle. ACTION_DOWN stores the finger's x inside the handle, and each move
     * turns it into the target screen x of the handle's left edge, which moveLeftHandle or
     * moveRightHandle then clamps. Returning true consumes every event so the handle keeps
     * receiving moves.
     */
    private View.OnTouchListener handleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    touchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    touchStartX = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchStartX = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStartX == null) {
                        break;
                    }
                    // getRawX is relative to the screen while touchStartX is relative to the view.
                    // For example, a touch 20 px into the handle that reaches raw x 320 asks for
                    // the handle at x 300.
                    float touchMoveX = event.getRawX();
                    float moveDistance = touchMoveX - touchStartX;
                    if (v.getId() == R.id.handler_left) {
                        moveLeftHandle(moveDistance);
                    } else {
                        moveRightHandle(moveDistance);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Message codes for handleMessage. MSG_CHECK_POSITION carries its seek target in arg1.
     */
    private static final int MSG_PLAY = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_CHECK_POSITION = 3;
    private static final int MSG_LOOP_CHECK = 4;
    private static final int MSG_FINISH = 6;
    private static final int MSG_FAIL = 7;

    /**
     * Places the left handle at target screen x moveXDistance while keeping the gap between the
     * handles within the pixel widths for 3 s and 60 s. When the gap breaks a limit, the right
     * handle moves along. If that would push the right handle past rightBound, the left handle is
     * pulled back instead. finalRight stays -1 when the right handle need not move.
     */
    private void moveLeftHandle(float moveXDistance) {
        int maxWidth = getMaxSelectionWidth();
        int minWidth = getMinSelectionWidth();
        int handleWidth = handlerLeft.getWidth();
        int handleRightWidth = handlerRight.getWidth();
        float rightX = handlerRight.getX();
        float finalLeft = moveXDistance;
        float finalRight = -1;

        if (moveXDistance < leftBound) {
            moveXDistance = finalLeft = leftBound;
        }

        // The gap runs from the left handle's right edge to the right handle's left edge. Example
        // with frameWidth 146 (min 44, max 876), a handle 102 wide and the right handle at x 600:
        // a target of 470 leaves 28 px, below 44, so the right handle goes to 470 + 102 + 44 =
        // 616.
        float selectWidth = rightX - moveXDistance - handleWidth;
        if (selectWidth > maxWidth) {
            finalRight = moveXDistance + handleWidth + maxWidth;
            if (finalRight > rightBound) {
                finalRight = rightBound;
            }
        } else if (selectWidth < minWidth) {
            finalRight = moveXDistance + handleWidth + minWidth;
            if (finalRight > rightBound) {
                finalRight = rightBound;
                // The right handle is pinned at rightBound, so the left handle is set back to keep
                // exactly the minimum gap, but never left of leftBound.
                selectWidth = finalRight - minWidth - handleWidth;
                if (selectWidth < leftBound) {
                    finalLeft = leftBound;
                } else {
                    finalLeft = selectWidth;
                }
            }
        }

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handlerLeft.getLayoutParams();
        // 设置偏移
        leftParams.leftMargin = Math.round(finalLeft);
        handlerLeft.setLayoutParams(leftParams);

        // -1 marks the right handle as unchanged. Its margin is measured from the screen's right
        // edge, so its left x is converted using screenWidth and the handle width.
        if (finalRight >= 0) {
            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handlerRight.getLayoutParams();
            // 设置偏移
            rightParams.rightMargin = Math.round(screenWidth - finalRight - handleRightWidth);
            handlerRight.setLayoutParams(rightParams);
        }

        // Seeks to the new start so the preview shows the frame under the left handle while
        // dragging. This message also cancels the loop check until MSG_PLAY arrives on release.
        updateTrimRange(getScrollOffset());

        mSafeHandler.removeMessages(MSG_CHECK_POSITION);
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_CHECK_POSITION, (int) startTime, 0));
    }

    /**
     * Mirror of moveLeftHandle: moveXDistance is the target screen x of the right handle's left
     * edge, clamped to rightBound. When the gap breaks a limit, the left handle moves along. If
     * the left handle hits leftBound, the right handle is pushed back out to keep the minimum gap,
     * capped at rightBound. finalLeft stays -1 when the left handle need not move.
     */
    private void moveRightHandle(float moveXDistance) {
        int maxWidth = getMaxSelectionWidth();
        int minWidth = getMinSelectionWidth();
        int handleWidth = handlerLeft.getWidth();
        int handleRightWidth = handlerRight.getWidth();
        float leftX = handlerLeft.getX();
        float finalLeft = -1;
        float finalRight = moveXDistance;

        if (moveXDistance > rightBound) {
            moveXDistance = finalRight = rightBound;
        }

        // handleWidth is the left handle's width, since the gap starts at that handle's right
        // edge.
        float selectWidth = moveXDistance - leftX - handleWidth;
        if (selectWidth > maxWidth) {
            finalLeft = moveXDistance - maxWidth - handleWidth;
            if (finalLeft < leftBound) {
                finalLeft = leftBound;
            }
        } else if (selectWidth < minWidth) {
            finalLeft = moveXDistance - minWidth - handleWidth;
            if (finalLeft < leftBound) {
                finalLeft = leftBound;
                finalRight = finalLeft + minWidth + handleWidth;
                if (finalRight > rightBound) {
                    finalRight = rightBound;
                }
            }
        }

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handlerRight.getLayoutParams();
        // 设置偏移
        rightParams.rightMargin = Math.round(screenWidth - finalRight - handleRightWidth);
        handlerRight.setLayoutParams(rightParams);

        if (finalLeft >= 0) {
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handlerLeft.getLayoutParams();
            // 设置偏移
            leftParams.leftMargin = Math.round(finalLeft);
            handlerLeft.setLayoutParams(leftParams);
        }

        updateTrimRange(getScrollOffset());

        // Seeks to endTime so the preview shows the frame under the right handle while it is
        // dragged.
        mSafeHandler.removeMessages(MSG_CHECK_POSITION);
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_CHECK_POSITION, (int) endTime, 0));
    }

    /**
     * Pixel width matching MAX_TRIM_MS, rounded up. With frameWidth 146 this is ceil(876.0) = 876,
     * exactly six cells.
     */
    private int getMaxSelectionWidth() {
        return (int) Math.ceil(frameWidth * MAX_TRIM_MS * 1.0f / NORMAL_INTERVAL_MS);
    }

    /**
     * Pixel width matching MIN_TRIM_MS, rounded up. With frameWidth 146 this is ceil(43.8) = 44.
     */
    private int getMinSelectionWidth() {
        return (int) Math.ceil(frameWidth * MIN_TRIM_MS * 1.0f / NORMAL_INTERVAL_MS);
    }

    /**
     * Shows the selected length in whole seconds, at least 1, and colours only the "Ns" part: red
     * above 60 or at 3 and below, green otherwise. For example, 3400 ms rounds to 3 and shows red,
     * while 3600 ms rounds to 4 and shows green.
     */
    private void updateSelectedLengthText(float selectDurationMs) {
        int duration;
        if (selectDurationMs < 1000) {
            selectDurationMs = 1000;
        }
        duration = Math.round(selectDurationMs / 1000);
        String remindString = duration + "s";
        String lengthString = getString(R.string.video_trim_selected, remindString);
        SpannableString lengthSS = new SpannableString(lengthString);
        // The first occurrence of the seconds text in the formatted string bounds the coloured
        // span.
        int remindIndex = lengthString.indexOf(remindString);

        int color;
        if (duration > 60 || duration <= 3) {
            color = ContextCompat.getColor(requireContext(), R.color.auxiliary_remind_red);
        } else {
            color = ContextCompat.getColor(requireContext(), R.color.auxiliary_remind_green);
        }

        lengthSS.setSpan(new ForegroundColorSpan(color),
                remindIndex, remindIndex + remindString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedLengthText.setText(lengthSS);
    }


    private TextView selectedLengthText;


    /**
     * Switches the mode, marks the matching one of the three buttons as selected and sets the
     * preview speed to 0.5, 1 or 2. Choosing the current mode again returns at once. The export
     * reads speedMode later, so this choice also decides whether the speed task chain runs.
     */
    private void setSpeedMode(PlaybackSpeed speedMode) {
        if (this.speedMode == speedMode) {
            return;
        }

        this.speedMode = speedMode;
        speedSlow.setSelected(false);
        speedNormal.setSelected(false);
        speedFast.setSelected(false);

        float speed = 1f;

        switch (this.speedMode) {
            case slow:
                speed = 0.5f;
                speedSlow.setSelected(true);
                break;
            case normal:
                speedNormal.setSelected(true);
                break;
            case fast:
                speed = 2f;
                speedFast.setSelected(true);
                break;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    /**
     * True for slow or fast. It decides where CutSegmentTask writes and whether the speed tasks
     * run.
     */
    private boolean isNonNormalSpeed() {
        return speedMode == PlaybackSpeed.slow || speedMode == PlaybackSpeed.fast;
    }

    /**
     * Converts handle margins plus the scroll offset into source times. Each handle is as wide as
     * its spacer, so the left handle's leftMargin is the selection start in strip pixels and
     * barWidth is the right handle's left edge in strip pixels. Example: screen 1080, paddings
     * 102, frameWidth 146, margins 0 and 511, offset 0 give barWidth 365, a length of 365 * 10000
     * / 146 = 25000 ms, startTime 0 and endTime 25000.
     */
    private void updateTrimRange(int offset) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handlerLeft.getLayoutParams();
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handlerRight.getLayoutParams();
        int leftOffset = leftParams.leftMargin;
        int rightOffset = rightParams.rightMargin;

        int barWidth = screenWidth - leftPadding - rightOffset - rightPadding;
        // The displayed length depends only on the gap between the handles, because the scroll
        // offset cancels out.
        updateSelectedLengthText((barWidth - leftOffset) * NORMAL_INTERVAL_MS * 1.0f / frameWidth);

        // The long cast keeps the multiplication by NORMAL_INTERVAL_MS in long arithmetic.
        startTime = (leftOffset + offset) * (long) NORMAL_INTERVAL_MS / frameWidth;
        endTime = (barWidth + offset) * (long) NORMAL_INTERVAL_MS / frameWidth;

        if (startTime < 0) {
            startTime = 0;
        }

        if (endTime > mDuration) {
            endTime = mDuration;
        }
    }

    /**
     * Returns the total pixels the strip has scrolled, which is also the strip pixel under the
     * strip's left edge. Past the left spacer at position 0, every cell before the first visible
     * one is counted as frameWidth wide, which holds because only the last cell can be narrower.
     * Example: first visible position 3 with its left at -40 gives 102 + 146 * 2 + 40 = 434.
     */
    private int getScrollOffset() {
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstIndex);
        return firstIndex <= 0 ? -firstView.getLeft() : leftPadding + frameWidth * (firstIndex - 1) - firstView.getLeft();
    }

    public enum PlaybackSpeed {
        slow,
        normal,
        fast
    }

    public static VideoTrimFragment newInstance() {
        return new VideoTrimFragment();
    }

    /**
     * True when the probe reported audio tracks, or when no probe result is held yet.
     */
    private boolean needsAudioExtraction() {
        return videoInfo != null ? videoInfo.hasAudioTracks() : true;
    }

    /**
     * Sizes each item from its viewType: 0 and 1 are the left and right spacers, 2 is a full cell,
     * and any larger value is a narrower last cell of width viewType - 2 whose thumbnail keeps the
     * full frame size. For a 4 s remainder with frameWidth 146, the width is 59 and the viewType
     * 61.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public FrameViewHolder(View itemView, int viewType) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (viewType == 0) {
                layoutParams.width = leftPadding;
                layoutParams.height = frameHeight;
                itemView.setLayoutParams(layoutParams);
            } else if (viewType == 1) {
                layoutParams.width = rightPadding;
                layoutParams.height = frameHeight;
                itemView.setLayoutParams(layoutParams);
            } else if (viewType == 2) {
                layoutParams.width = frameWidth;
                layoutParams.height = frameHeight;
                itemView.setLayoutParams(layoutParams);
                thumbnail = itemView.findViewById(R.id.thumbnail);
            } else {
                layoutParams.width = viewType - 2;
                layoutParams.height = frameHeight;
                itemView.setLayoutParams(layoutParams);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                ViewGroup.LayoutParams childParams = thumbnail.getLayoutParams();
                childParams.width = frameWidth;
                childParams.height = frameHeight;
                thumbnail.setLayoutParams(childParams);
            }
        }
    }

    /**
     * timeLabel holds the frame cache key for the cell's start time, not display text.
     */
    class FrameItem {
        String timeLabel;
        int viewType;
    }

    /**
     * Wraps frameItems with a spacer at each end, so the first and last positions carry no frame
     * and the count is two more than frameItems.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Binds only real frames, passing the cell's key to the activity's loadFrame.
            // startFrameExtraction caches bitmaps under these same keys.
            if (getItemViewType(position) >= 2) {
                FrameItem item = frameItems.get(position - 1);
                getTrimActivity().loadFrame(holder.thumbnail, item.timeLabel);
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameViewHolder holder;
            // Spacers use the empty layout. Both frame viewTypes use the thumbnail layout, because
            // FrameViewHolder looks up R.id.thumbnail for them.
            if (viewType == 0 || viewType == 1) {
                holder = new FrameViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.frame_short_video_item_empty, parent, false), viewType);
            } else {
                holder = new FrameViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.frame_short_video_item, parent, false), viewType);
            }
            return holder;
        }

        /**
         * A distinct viewType for each partial width gives the last cell its own holder pool, so a
         * full-width holder is not rebound to it.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            }
            return frameItems.get(position - 1).viewType;
        }

        @Override
        public int getItemCount() {
            return frameItems.size() + 2;
        }
    }

    /**
     * Loads the ijk native libraries before any view uses them and starts the native profile that
     * onDestroyView ends. loadVideoInfo needs the views that initViews sets up.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        View contentView = inflater.inflate(R.layout.fragment_short_video_trim, container);
        initViews(contentView);
        loadVideoInfo();
    }

    /**
     * Wires the views and computes the strip geometry from the screen width. Example: on a 1080 px
     * screen where 34 dp is 102 px, frameWidth is (1080 - 204) / 6 = 146, leftPadding is (1080 -
     * 876) / 2 = 102 and rightPadding is 102. Any odd remainder pixel goes to rightPadding.
     */
    private void initViews(View contentView) {
        contentView.findViewById(R.id.trim_back).setOnClickListener(this);
        contentView.findViewById(R.id.trim_next).setOnClickListener(this);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Frames are square.
        frameWidth = (int) ((screenWidth - DensityUtils.dp2px(getResources(), 34.0f) * 2f) / FRAME_COUNT);
        frameHeight = frameWidth;
        leftPadding = (screenWidth - (frameWidth * FRAME_COUNT)) / 2;
        rightPadding = screenWidth - (frameWidth * FRAME_COUNT) - leftPadding;

        mPreview = contentView.findViewById(R.id.preview);
        scroll_list = contentView.findViewById(R.id.video_frame_list);
        handlerLeft = contentView.findViewById(R.id.handler_left);
        handlerRight = contentView.findViewById(R.id.handler_right);
        speedContainer = contentView.findViewById(R.id.speed_container);
        speedSlow = contentView.findViewById(R.id.speed_slow);
        speedNormal = contentView.findViewById(R.id.speed_normal);
        speedFast = contentView.findViewById(R.id.speed_fast);
        selectedLengthText = contentView.findViewById(R.id.selected_length);

        speedSlow.setOnClickListener(this);
        speedNormal.setOnClickListener(this);
        speedFast.setOnClickListener(this);

        speedNormal.setSelected(true);

        // Each handle is as wide as its spacer, so with zero margins the handles cover the spacers
        // and the selection spans the whole visible strip. updateTrimRange relies on this.
        ViewGroup.LayoutParams layoutParams = handlerLeft.getLayoutParams();
        layoutParams.width = leftPadding;
        handlerLeft.setLayoutParams(layoutParams);

        layoutParams = handlerRight.getLayoutParams();
        layoutParams.width = rightPadding;
        handlerRight.setLayoutParams(layoutParams);
        handlerLeft.setOnTouchListener(handleTouchListener);
        handlerRight.setOnTouchListener(handleTouchListener);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        scroll_list.setLayoutManager(layoutManager);
        // With no item animator, the many notifyItemChanged calls from thumbnail loading redraw
        // without change animations.
        scroll_list.setItemAnimator(null);
        frameAdapter = new FrameAdapter();
        scroll_list.setAdapter(frameAdapter);

        sc_rs = (SwitchCompat) contentView.findViewById(R.id.sc_rs);
        setupRsSwitch();
    }

    /**
     * Turns the preview's Rs display on or off with the switch.
     */
    private void onRsSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPreview.openRs();
        } else {
            mPreview.stopRs();
        }
    }

    /**
     * Hands the parsed data to the preview and turns its display on. It is called from
     * loadRsData's callback.
     */
    private void applyRsData(List datas) throws Exception {
        mPreview.setRsData(datas);
        mPreview.openRs();
    }

    /**
     * Cuts the Rs data file to the selected range and writes it next to the output file, using
     * mDuration as the source's full length. The work runs on an io thread and its observer is
     * empty, so the export does not wait for it and its errors are not reported.
     */
    private void saveRsData() {
        File rsFile = new File(mTrimResult.rsPath);
        if (rsFile.exists()) {
            List<Pair<File, Long>> rsLists = new ArrayList<>();
            rsLists.add(new Pair<File, Long>(rsFile, mDuration));
            File rsdOutFile = FileUtil.getRsdFile(mTrimResult.outputPath);
            RsData.combineRsData(rsLists, startTime, endTime, rsdOutFile)
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribe(new DisposableObserver<Object>() {
                        @Override
                        public void onNext(@NonNull Object o) {
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Decodes thumbnails every 5000 ms from 0 through mDuration on an io thread and stores them in
     * the activity's cache, skipping keys already cached. Each newly cached time is emitted to the
     * main thread to refresh a cell. Cells start every 10000 ms, so each cell's key is among those
     * decoded. The loop stops early when disposed or when the fragment has no activity.
     */
    private void startFrameExtraction() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                int requestWidth = frameWidth;
                int requestHeight = frameHeight;
                // Requests are capped at 200 x 200 pixels once the cell area exceeds 40000.
                if (requestWidth * requestHeight > 40000) {
                    requestWidth = 200;
                    requestHeight = 200;
                }
                for (long i = 0; i <= mDuration; i += NORMAL_INTERVAL_MS / 2) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    VideoTrimActivity parentActivity = getTrimActivity();
                    if (parentActivity == null) {
                        return;
                    }
                    String timeKey = getFrameCacheKey(i);
                    if (parentActivity.getCachedFrame(timeKey) == null) {
                        // getFrameAtTime takes microseconds. If the closest sync frame yields
                        // nothing, the previous sync frame is tried, and a time that still yields
                        // no bitmap is neither cached nor emitted.
                        Bitmap bitmap = retriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap == null) {
                            bitmap = retriever.getFrameAtTime(i * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, requestWidth, requestHeight);
                        if (bitmap != null) {
                            parentActivity.cacheFrame(timeKey, bitmap);
                            emitter.onNext(i);
                        }
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long i) throws Exception {
                if (isInValid()) {
                    return;
                }
                int position = 0;
                // Converts the time to a cell index using the current mode's interval. A time that
                // is not a multiple of that interval leaves position 0, which refreshes the first
                // frame cell. In normal mode, 20000 ms refreshes position 3 and 25000 ms refreshes
                // position 1.
                switch (speedMode) {
                    case slow:
                        if (i % SLOW_INTERVAL_MS == 0) {
                            position = (int) (i / SLOW_INTERVAL_MS);
                        }
                        break;
                    case normal:
                        if (i % NORMAL_INTERVAL_MS == 0) {
                            position = (int) (i / NORMAL_INTERVAL_MS);
                        }
                        break;
                    case fast:
                        if (i % FAST_INTERVAL_MS == 0) {
                            position = (int) (i / FAST_INTERVAL_MS);
                        }
                        break;
                }
                frameAdapter.notifyItemChanged(position + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.logThrowable(TAG, throwable);
            }
        }));
    }

    /**
     * The switch appears only when an Rs file exists. It starts checked, and the listener is
     * attached after setChecked so the initial state does not trigger it.
     */
    void setupRsSwitch() {
        rsAvailable = hasRsFile();

        if (!rsAvailable) {
            sc_rs.setVisibility(View.GONE);
        } else {
            sc_rs.setVisibility(View.VISIBLE);
            sc_rs.setChecked(true);
            sc_rs.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onRsSwitchChanged(buttonView, isChecked);
            });
        }
    }

    /**
     * Casts the host activity. It returns null once the fragment is detached, which the extraction
     * loop and showTrimError check.
     */
    public VideoTrimActivity getTrimActivity() {
        return (VideoTrimActivity) getActivity();
    }

    /**
     * Back closes the screen, next starts the export, and the three speed buttons set the mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trim_back) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.trim_next) {
            confirmTrim();
        } else if (v.getId() == R.id.speed_slow) {
            setSpeedMode(PlaybackSpeed.slow);
        } else if (v.getId() == R.id.speed_normal) {
            setSpeedMode(PlaybackSpeed.normal);
        } else if (v.getId() == R.id.speed_fast) {
            setSpeedMode(PlaybackSpeed.fast);
        }
    }

    /**
     * Uses the last TrimResult the activity holds. With none, mTrimResult stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<TrimResult> results = getTrimActivity().getTrimResults();
        if (results != null && results.size() > 0) {
            mTrimResult = results.get(results.size() - 1);
        }
    }

    /**
     * Stops the loop check, releases the frame retriever while ignoring any error, frees the
     * player and ends the native profile begun in createView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSafeHandler.removeMessages(MSG_LOOP_CHECK);
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        if (mPreview != null) {
            mPreview.stopPlayback();
            mPreview.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and play go through the same message queue as every other playback request.
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
    }

    /**
     * Central handler for playback and export results. MSG_PLAY seeks to startTime, starts
     * playback and arms MSG_LOOP_CHECK every 100 ms. The loop check seeks back to startTime once
     * playback reaches endTime, so the preview repeats the range. MSG_PAUSE and MSG_CHECK_POSITION
     * both cancel the loop check, so the preview does not jump back while a drag is held.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_PAUSE:
                if (mPreview != null) {
                    LogUtils.log(TAG, "MSG_PAUSE");
                    mPreview.pause();
                }
                mSafeHandler.removeMessages(MSG_LOOP_CHECK);
                break;
            case MSG_PLAY:
                if (mPreview != null) {
                    LogUtils.log(TAG, "MSG_PLAY" + (int) startTime);
                    mPreview.seekTo((int) startTime);
                    mPreview.start();
                    mSafeHandler.removeMessages(MSG_LOOP_CHECK);
                    mSafeHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK, 100);
                }
                break;
            case MSG_LOOP_CHECK:
                if (mPreview.getCurrentPosition() >= endTime) {
                    mPreview.seekTo((int) startTime);
                }
                // Re-posts itself, so it keeps running until a pause, a seek or onDestroyView
                // removes it.
                mSafeHandler.sendEmptyMessageDelayed(MSG_LOOP_CHECK, 100);
                break;
            case MSG_CHECK_POSITION:
                if (mPreview != null) {
                    LogUtils.log(TAG, "MSG_SEEK" + msg.arg1);
                    mPreview.seekTo(msg.arg1);
                }
                mSafeHandler.removeMessages(MSG_LOOP_CHECK);
                break;
            case MSG_FINISH:
                // Records the results for the activity: the cover key of the thumbnail at or
                // before startTime, the selected source length unscaled by speed, and the speed
                // factor, which follows the same mapping as setSpeedMode.
                long duration = endTime - startTime;
                float speed = 1.0f;
                switch (speedMode) {
                    case slow:
                        speed = 0.5f;
                        break;
                    case normal:
                        break;
                    case fast:
                        speed = 2f;
                        break;
                }
                mTrimResult.setCoverKey(getCurrentFrameKey());
                mTrimResult.setDurationMs(duration);
                mTrimResult.setSpeed(speed);
                progressDialog.dismiss();
                scroll_list.setKeepScreenOn(false);
                getTrimActivity().onTrimFinished();
                break;
            case MSG_FAIL:
                // On failure the preview resumes, and the snack tells a storage problem apart from
                // a generic failure.
                mSafeHandler.sendEmptyMessage(MSG_PLAY);
                progressDialog.dismiss();
                scroll_list.setKeepScreenOn(false);
                if (!getTrimActivity().isStorageAvailable()) {
                    getTrimActivity().showSnack(getString(R.string.download_storage_unavailable));
                } else {
                    getTrimActivity().showSnack(getString(R.string.video_trim_fail));
                }
                break;
        }
    }

    /**
     * Resets the TrimResult and probes the source with VideoInfoTask on an io thread, also opening
     * a MediaMetadataRetriever for thumbnails. On the main thread the result fills in width,
     * height and the HEVC flag, the AAC flag and mDuration, and points the preview at the source.
     * It then starts thumbnail decoding when the duration is positive and builds the strip. A null
     * probe result or any error shows the unsupported message and leaves the screen.
     */
    public void loadVideoInfo() {
        mTrimResult.reset();
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<FFmpegVideoInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<FFmpegVideoInfo> emitter) throws Exception {
                new VideoInfoTask(getContext(), mTrimResult.sourcePath, new FFmpegClient.ProbeListener() {
                    @Override
                    public void onInfo(FFmpegVideoInfo videoInfo) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (videoInfo != null) {
                            emitter.onNext(videoInfo);
                            emitter.onComplete();
                        } else {
                            // A failed probe becomes an error, so the error consumer runs
                            // showDefaultError.
                            emitter.onError(new Exception("parse videoInfo fail"));
                        }
                    }
                }).execute();

                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mTrimResult.sourcePath);
            }
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe(new Consumer<FFmpegVideoInfo>() {
            @Override
            public void accept(FFmpegVideoInfo info) throws Exception {
                if (isInValid()) {
                    return;
                }
                LogUtils.log(TAG, "getVideoInfo:" + JSON.toJSONString(info));
                videoInfo = info;
                if (info.hasVideoTracks()) {
                    // Only the first video track and the first audio track are inspected.
                    FFmpegVideoTrackInfo videoTrackInfo = info.videoTracks[0];
                    mTrimResult.width = videoTrackInfo.width;
                    mTrimResult.height = videoTrackInfo.height;
                    mTrimResult.setHevc("hevc".equalsIgnoreCase(videoTrackInfo.codec));
                }
                if (info.hasAudioTracks()) {
                    if ("aac".equalsIgnoreCase(info.audioTracks[0].codec)) {
                        hasAacAudio = true;
                    }
                }
                mDuration = info.durationMillis;
                // The selection starts as the whole video, and buildFrameList then narrows it
                // through updateTrimRange.
                endTime = info.durationMillis;
                LogUtils.log(TAG, "video duration: " + mDuration);
                if (mPreview != null) {
                    mPreview.enableMediacodechevc(mTrimResult.hevc);
                    mPreview.setVideoPath(mTrimResult.sourcePath);
                    mPreview.openVideo();
                    loadRsData();

                    // Reads the private mMediaPlayer field of IjkVideoView by reflection so
                    // setSpeedMode can call setSpeed on it.
                    mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", mPreview, "mMediaPlayer");
                    mediaPlayer.setLogEnabled(false);
                    // Reaching the end of the file restarts playback from startTime.
                    mPreview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            mSafeHandler.sendEmptyMessage(MSG_PLAY);
                        }
                    });

                    // Volume keys then adjust the media stream while this screen is shown.
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }

                speedContainer.setVisibility(View.VISIBLE);

                if (mDuration > 0) {
                    frameAdapter.notifyDataSetChanged();
                    startFrameExtraction();
                }
                // Runs even for a zero duration, which produces an empty strip with just the two
                // spacers.
                buildFrameList();
                hideCircleProgress();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.logError(TAG, "getVideoInfo fail", throwable);
                showDefaultError();
            }
        }));
    }

    private void showDefaultError() {
        showTrimError(null);
    }

    /**
     * Creates one cell per 10000 ms of source: full width when the whole interval fits, otherwise
     * sized in proportion and rounded up. It then sets the handles and rightBound from the total
     * width. Example with frameWidth 146 and 25000 ms: the cells at 0 and 10000 are 146 px, and
     * the cell at 20000 covers 5000 ms and is ceil(73.0) = 73 px with viewType 75, so offset is
     * 365.
     */
    private void buildFrameList() {
        frameItems.clear();
        int offset = 0;
        long timeMillis = 0;
        while (timeMillis < mDuration) {
            FrameItem item = new FrameItem();
            item.timeLabel = getFrameCacheKey(timeMillis);
            timeMillis += NORMAL_INTERVAL_MS;
            int width = 0;
            if (timeMillis <= mDuration) {
                width = frameWidth;
                item.viewType = 2;
            } else {
                // mDuration - timeMillis + NORMAL_INTERVAL_MS is the part of this cell's interval
                // that lies inside the video, since timeMillis already points past the cell.
                width = (int) Math.ceil(frameWidth * (mDuration - timeMillis + NORMAL_INTERVAL_MS) * 1.0f / NORMAL_INTERVAL_MS);
                item.viewType = 2 + width;
            }
            offset += width;
            frameItems.add(item);
        }
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handlerLeft.getLayoutParams();
        leftParams.leftMargin = 0;
        handlerLeft.setLayoutParams(leftParams);

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handlerRight.getLayoutParams();

        // When the content is narrower than the 60 s width, the right handle sits at the content
        // end: offset 365 gives rightMargin 876 - 365 = 511. Wider content gets a margin of the
        // strip width minus the maximum selection width, and content filling all six cells gets 0.
        if (offset < getMaxSelectionWidth()) {
            rightParams.rightMargin = frameWidth * FRAME_COUNT - offset;
        } else if (offset < frameWidth * FRAME_COUNT) {
            rightParams.rightMargin = frameWidth * FRAME_COUNT - getMaxSelectionWidth();
        } else {
            rightParams.rightMargin = 0;
        }

        // rightBound is the screen x of the content end, capped at the strip end. In the example
        // it is 102 + 365 = 467, exactly where the right handle's left edge sits.
        if (offset < frameWidth * FRAME_COUNT) {
            rightBound = leftPadding + offset;
        } else {
            rightBound = leftPadding + frameWidth * FRAME_COUNT;
        }

        // The scroll listener is detached while the list is reset and scrolled to the start, so
        // those changes post no range updates or pause and play messages. The range is set once
        // from offset 0 before the listener is re-attached.
        scroll_list.removeOnScrollListener(scrollListener);
        handlerRight.setLayoutParams(rightParams);
        frameAdapter.notifyDataSetChanged();
        scroll_list.scrollToPosition(0);
        updateTrimRange(0);
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
        scroll_list.addOnScrollListener(scrollListener);
    }

    /**
     * Pauses the preview, rejects selections of 3000 ms or less, replaces any earlier Rs output,
     * shows a non-cancelable progress dialog and keeps the screen on, then starts the export
     * chain. The dialog and keep-screen-on are cleared only by MSG_FINISH or MSG_FAIL from that
     * chain.
     */
    public void confirmTrim() {
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
        LogUtils.log(TAG, "trim to file path: " + mTrimResult.outputPath + " range: " + startTime + " - " + endTime);
        long videoDurationMs = endTime - startTime;
        if (videoDurationMs <= MIN_TRIM_MS) {
            showSnack(getString(R.string.video_trim_time_too_short));
            return;
        }

        // The old Rs file for this output is deleted even when the switch is off, so no earlier
        // file stays beside the new output.
        FileUtil.deleteRecursively(FileUtil.getRsdFile(mTrimResult.outputPath));
        if (sc_rs.isChecked() && rsAvailable) {
            saveRsData();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new HorizontalProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.video_triming));
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.hideCloseButton();
        scroll_list.setKeepScreenOn(true);
        progressDialog.setPercentAndProgress("", 0);

        exportTrimmedVideo();
    }

    /**
     * First export step: cuts startTime to endTime from the source. At normal speed it writes
     * straight to outputPath and finishes. Otherwise it writes segmentPath and hands on to
     * applySpeedTrim. The last argument is true when there is no audio or the first audio track is
     * not AAC.
     */
    private void exportTrimmedVideo() {
        new CutSegmentTask(getContext(), new FFmpegClient.ExecListener() {
            @Override
            public void onSuccess() {
                if (isNonNormalSpeed()) {
                    applySpeedTrim();
                } else {
                    mSafeHandler.sendEmptyMessage(MSG_FINISH);
                }
            }

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }
        }, mTrimResult.sourcePath, isNonNormalSpeed() ? mTrimResult.segmentPath : mTrimResult.outputPath,
                startTime, endTime, !hasAacAudio).execute();
    }

    /**
     * Retimes the cut segment with CutVideoTask on a new thread. Without audio it writes the final
     * output and its progress fills 50 to 100. With audio it writes the video-only file, fills 25
     * to 50 and continues with finalizeTrimStep. Example: task progress 40 shows 70 without audio
     * and 35 with audio.
     */
    private void applySpeedTrim() {
        progressDialog.setProgress(25);
        CutVideoTask cutTask = new CutVideoTask(getContext(), new FFmpegClient.ExecListener() {
            @Override
            public void onSuccess() {
                if (!needsAudioExtraction()) {
                    mSafeHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    finalizeTrimStep();
                }
            }

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                if (!needsAudioExtraction()) {
                    progressDialog.setProgress(50 + progress * 50 / 100);
                } else {
                    progressDialog.setProgress(25 + progress * 25 / 100);
                }
            }
        }, mTrimResult.segmentPath,
                (!needsAudioExtraction()) ? mTrimResult.outputPath : mTrimResult.videoOnlyPath,
                speedMode, endTime - startTime);
        new Thread(cutTask).start();
    }

    /**
     * Retimes the segment's audio into audioPath with AudioSpeedTask, shown as 50 to 75 percent.
     * Whether the audio file exists afterwards decides between finishing now and merging in
     * encodeTrimmedVideo.
     */
    private void finalizeTrimStep() {
        progressDialog.setProgress(50);
        new AudioSpeedTask(getContext(), new FFmpegClient.ExecListener() {
            @Override
            public void onSuccess() {
                if (!(new File(mTrimResult.audioPath).exists())) {
                    // no audio output: the video-only file becomes the result
                    File outputMp4 = new File(mTrimResult.videoOnlyPath);
                    File destMp4 = new File(mTrimResult.outputPath);
                    // Any existing output is removed before the rename so the target name is free.
                    if (destMp4.exists()) {
                        destMp4.delete();
                    }
                    if (outputMp4.exists()) {
                        outputMp4.renameTo(destMp4);
                    }
                    mSafeHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    encodeTrimmedVideo();
                }
            }

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(50 + progress * 25 / 100);
            }
        }, mTrimResult.segmentPath, mTrimResult.audioPath, speedMode).execute();
    }

    /**
     * Last step: merges the video-only file with the retimed audio into outputPath, shown as 75 to
     * 100 percent.
     */
    private void encodeTrimmedVideo() {
        progressDialog.setProgress(75);
        new MergeTask(getContext(), new FFmpegClient.ExecListener() {
            @Override
            public void onSuccess() {
                mSafeHandler.sendEmptyMessage(MSG_FINISH);
            }

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(75 + progress * 25 / 100);
            }
        }, mTrimResult.videoOnlyPath, mTrimResult.audioPath, mTrimResult.outputPath).execute();
    }

    /**
     * Clears both progress indicators and keep-screen-on, then shows the given message, or the
     * unsupported-video text when it is null or empty, and leaves the screen. Without an activity,
     * only the cleanup runs.
     */
    private void showTrimError(String message) {
        hideCircleProgress();
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        if (null != scroll_list) {
            scroll_list.setKeepScreenOn(false);
        }
        if (getTrimActivity() != null) {
            if (TextUtils.isEmpty(message)) {
                getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            } else {
                getTrimActivity().showSnack(message);
            }
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rounds startTime down to a multiple of 5000 ms, the thumbnail sampling step, so the key
     * matches one that startFrameExtraction produced. A start beyond mDuration uses mDuration
     * instead. Example: 23400 ms gives 20000.
     */
    public String getCurrentFrameKey() {
        long currentFrame = 0;
        if (startTime >= 0) {
            currentFrame = startTime > mDuration ? (int) (mDuration / SLOW_INTERVAL_MS) * SLOW_INTERVAL_MS :
                    (int) (startTime / SLOW_INTERVAL_MS) * SLOW_INTERVAL_MS;
        }
        return getFrameCacheKey(currentFrame);
    }

    /**
     * Keys combine the source path, its duration and the time, so thumbnails from different videos
     * or lengths do not share cache entries. buildFrameList and startFrameExtraction both build
     * their keys here, which is how cells find their bitmaps.
     */
    public String getFrameCacheKey(long timeMillis) {
        return HashUtils.hash(TAG + mTrimResult.sourcePath + mDuration + timeMillis);
    }

    /**
     * Parses the Rs file at rsPath and applies the result to the preview through the callback.
     */
    void loadRsData() {
        RsData.parseRsData(mTrimResult.rsPath, false, rsDatas -> {
            applyRsData(rsDatas);
        });
    }

    /**
     * True only for a non-empty rsPath whose file exists.
     */
    private boolean hasRsFile() {
        return !TextUtils.isEmpty(mTrimResult.rsPath) && new File(mTrimResult.rsPath).exists();
    }
}
