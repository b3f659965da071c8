/*
 * Sorts touches on an image into held presses and short taps and reports each kind to a
 * PTZControlView.DirectionListener. ACTION_DOWN queues a main-thread message for 800 ms later; if
 * it arrives first, longPressed is set and onRelease is called. On ACTION_UP or ACTION_CANCEL the
 * queued message is removed, then onPress follows a hold and onLongPress follows a short tap, both
 * only while flag is true. Moving outside the measured bounds after a hold also calls onPress.
 * Every event is consumed.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.LogUtils;

public class LongClickImageView extends AppCompatImageView {

    /**
     * Identifies the queued hold message so it can be removed on release.
     */
    private static final int LONG_PRESS_WHAT = 1;
    /**
     * Static defaults shared by all instances; onMeasure resolves from them without changing them.
     */
    private static int defaultWidth = CalveRelUtils.dpToPx(100.0F);
    private static int defaultHeight = CalveRelUtils.dpToPx(70.0F);
    private PTZControlView.DirectionListener listener;
    private boolean longPressed = false;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can touch longPressed
     * and the listener without crossing threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == LONG_PRESS_WHAT) {
                longPressed = true;
                LogUtils.d("===> handleMessage mFlag " + flag);
                // flag is read when the message arrives, so setFlag(false) during a hold stops
                // onRelease.
                if (listener != null && flag) {
                    listener.onRelease((LongClickImageView) msg.obj);
                }
            }
        }
    };
    private boolean flag = true;
    /**
     * Filled in onMeasure in view-local coordinates, matching event.getX/getY, which are relative
     * to this view.
     */
    private final Rect bounds = new Rect();
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize uses the default for UNSPECIFIED, the spec size for EXACTLY, and the smaller
        // of the two for AT_MOST.
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        bounds.set(0, 0, width, height);
        setMeasuredDimension(width, height);
    }

    public LongClickImageView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                Message message = handler.obtainMessage();
                message.what = LONG_PRESS_WHAT;
                message.obj = this;
                // A release within 800 ms counts as a short tap.
                handler.sendMessageDelayed(message, 800L);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Each move outside bounds after a hold calls notifyLongClick again and ignores
                // flag, so a finger kept outside can trigger repeated onPress calls.
                if (!bounds.contains(x, y)) {
                    if(longPressed) {
                        notifyLongClick();
                    }
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the queued message keeps a release within 800 ms from being followed by
                // a late onRelease.
                handler.removeMessages(LONG_PRESS_WHAT);
                LogUtils.d("===> action end flag::" + flag + "  longClick::" + longPressed);
                if (flag) {
                    if (longPressed) {
                        notifyLongClick();
                    } else {
                        if (listener != null) {
                            listener.onLongPress(this);
                        }
                    }
                }
                setPressed(false);
                break;
            default:
                break;
        }
        // Returning true for every action, including DOWN, is what keeps the MOVE and UP events
        // coming to this view.
        return true;
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void notifyLongClick() {
        if (listener != null) {
            listener.onPress(this);
        }
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setListener(PTZControlView.DirectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Returns false without calling super, so click listeners on this view are never run
        // through performClick.
        return false;
    }
}
