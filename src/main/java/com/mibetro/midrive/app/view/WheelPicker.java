/*
 * Keeps one scroll offset in px, and drawing, touch handling and settling all find the middle item
 * by dividing it by itemHeight. While dragging, touch moves the offset directly. On release it
 * starts an OverScroller fling or a short scroll, which computeScroll advances frame by frame.
 * When the scroller finishes, or a settle finds the offset already on an item, onSettled snaps the
 * offset to a multiple of itemHeight, updates selectedPosition and notifies the listener.
 * itemHeight is twice the largest text size, and the view is measured tall enough for five rows.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items with the selected one in the middle. Text size and colour step
 * down with the distance from the middle (see setItemTextSizeArray / setItemTextColorArray).
 * Dragging or flinging scrolls; the wheel always settles on an item.
 */
public class WheelPicker extends View {

    /**
     * Position callbacks; onWheelScrolling can repeat the same position over many frames.
     */
    public interface OnWheelChangeListener {
        /** The item at the middle while the wheel moves. */
        void onWheelScrolling(int position);

        /** The wheel settled on this item. */
        void onWheelScrollEnd(int position);

        /** The wheel settled on an item other than the one selected before. */
        void onWheelSelected(int position);
    }

    /**
     * The height fits five rows, and onDraw draws three items on each side of the middle so rows
     * partly scrolled in are filled.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Items are shown with String.valueOf, so a null item draws as "null".
     */
    private final List<Object> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    /**
     * Indexed by distance from the middle, clamped to the last entry.
     */
    private int[] textSizes;
    /**
     * For items off the middle, the colour is textColors[min(distance, length-1)]; with these
     * defaults every such item is gray.
     */
    private int[] textColors = {Color.BLACK, Color.GRAY};
    private int selectedTextColor = Color.BLACK;
    /**
     * Twice the largest text size, in px.
     */
    private int itemHeight;
    /** Scroll offset in px: item i is in the middle when offset == i * itemHeight. */
    private int offset;
    /**
     * Changes only in onSettled and the setters, so it lags the offset while the wheel moves.
     */
    private int selectedPosition;
    private float lastY;
    private float downY;
    /**
     * Set once the finger moves more than the touch slop, so a small jitter is handled as a tap.
     */
    private boolean dragging;
    private OnWheelChangeListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        // The default is 18sp in px, for example 54px at a scaled density of 3, which gives an
        // itemHeight of 108.
        int size = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
        textSizes = new int[]{size};
        paint.setTextAlign(Paint.Align.CENTER);
        updateItemHeight();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /** Replaces the items; the selection stays at its index, or the last item if fewer remain. */
    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        scroller.forceFinished(true);
        // Clamps to the new range. With empty data, min gives -1 and max brings it to 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        // Jumps straight to the kept item with no animation and no listener calls.
        offset = selectedPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    /** Moves to the item without telling the listener. */
    public void setSelectedItemPosition(int position) {
        // With no items there is nothing to select, so the call is ignored.
        if (data.isEmpty()) {
            return;
        }
        scroller.forceFinished(true);
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = selectedPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    /** Text sizes in px: the middle item, the next ones out, and so on; the last repeats. */
    public void setItemTextSizeArray(int... sizes) {
        if (sizes != null && sizes.length > 0) {
            textSizes = sizes;
            updateItemHeight();
            // itemHeight may have changed, so the offset is recomputed to keep the same item in
            // the middle.
            offset = selectedPosition * itemHeight;
            requestLayout();
            invalidate();
        }
    }

    /** Text colours by distance from the middle, like the sizes; the last repeats. */
    public void setItemTextColorArray(int[] colors) {
        if (colors != null && colors.length > 0) {
            textColors = colors;
            invalidate();
        }
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    private void updateItemHeight() {
        int max = 0;
        for (int size : textSizes) {
            max = Math.max(max, size);
        }
        // For example, sizes {54, 42} give rows 108px tall.
        itemHeight = (int) (max * 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the widest item at the middle text size.
        paint.setTextSize(textSizes[0]);
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        // For example, 108*5 = 540px plus padding.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no rows there is nothing to draw, and the offset cannot be divided by a zero
        // height.
        if (data.isEmpty() || itemHeight == 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The item nearest the middle. For example, offset 250 with itemHeight 108 gives 2.31,
        // which rounds to 2.
        int middle = Math.round(offset / (float) itemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            // Continuing the example, item 2 centres at centerY+216-250, which is 34px above the
            // middle.
            float itemCenter = centerY + i * itemHeight - offset;
            int distance = Math.abs(i - middle);
            paint.setTextSize(textSizes[Math.min(distance, textSizes.length - 1)]);
            paint.setColor(distance == 0 ? selectedTextColor : textColors[Math.min(distance, textColors.length - 1)]);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative and descent positive, so this shift centres the glyphs vertically
            // on itemCenter rather than on the baseline.
            canvas.drawText(String.valueOf(data.get(i)), centerX, itemCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming touches when empty lets the parent handle them.
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                // Keeps parents from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up makes lastY minus y positive, which raises the offset
                    // and brings later items to the middle.
                    scrollBy((int) (lastY - event.getY()));
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The velocity is in px per second and capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated because an upward fling has a negative Y
                        // velocity but must raise the offset, and the fling stays within
                        // 0..maxOffset.
                        scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                        // Land exactly on an item.
                        int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                        scroller.setFinalY(Math.max(0, Math.min(end, maxOffset())));
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // A tap on an item above or below the middle moves it to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // For example, a tap 120px below the centre is 1.11 rows away, which rounds to
                    // 1, so the next item scrolls up to the middle.
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    int target = Math.max(0, Math.min(selectedPosition + steps, data.size() - 1));
                    scroller.startScroll(0, offset, 0, target * itemHeight - offset, 250);
                    postInvalidateOnAnimation();
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearest item without a fling.
                settle();
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int maxOffset() {
        // The offset of the last item; empty or single-item data gives 0.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private void scrollBy(int dy) {
        // Clamped, so dragging never goes past the first or last item.
        offset = Math.max(0, Math.min(offset + dy, maxOffset()));
        if (listener != null) {
            listener.onWheelScrolling(Math.round(offset / (float) itemHeight));
        }
        invalidate();
    }

    private void settle() {
        // The nearest item boundary. If the offset is already on it, the wheel settles now;
        // otherwise a 200ms scroll runs and computeScroll settles at its end.
        int target = Math.round(offset / (float) itemHeight) * itemHeight;
        if (target == offset) {
            onSettled();
        } else {
            scroller.startScroll(0, offset, 0, target - offset, 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // View calls this during drawing, and an idle scroller needs no work.
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (listener != null) {
                listener.onWheelScrolling(Math.round(offset / (float) itemHeight));
            }
            invalidate();
            // On the last frame, settle; otherwise ask for another frame.
            if (scroller.isFinished()) {
                onSettled();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void onSettled() {
        // Clamped so the position stays within the data. For example, offset 432 with itemHeight
        // 108 gives position 4.
        int position = Math.max(0, Math.min(Math.round(offset / (float) itemHeight), data.size() - 1));
        offset = position * itemHeight;
        // onWheelScrollEnd fires on every settle, and onWheelSelected only when the position
        // differs from the previous selection.
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        invalidate();
        if (listener != null) {
            listener.onWheelScrollEnd(position);
            if (changed) {
                listener.onWheelSelected(position);
            }
        }
    }
}
