/*
 * Draws a checkable toggle with a 51 by 31 dp default size, centring a track with a 1.6
 * width-to-height ratio in the padded area and a white thumb at the track's right end when
 * checked, left end otherwise. Its own click handler calls toggle, which goes through setChecked,
 * so taps and calls from code share the same change check, redraw and listener call. A disabled
 * switch draws its track grey whatever its state.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it; the listener hears
 * every change, whether from a tap or from setChecked.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int CHECKED_COLOR = Color.parseColor("#51D367");
    private static final int UNCHECKED_COLOR = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Installed through the superclass setter; setOnClickListener is not overridden, so a
        // caller's own click listener replaces this toggle.
        super.setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing: no redraw and no listener call, so the listener
        // hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the parent's spec limits it: at density 2 the wish
        // is 102 by 62 px, cut down to what an AT_MOST spec allows or replaced by an EXACTLY size.
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track fits the padded area at ratio 1.6: in a 100 by 40 area its height is min(40,
        // 62.5) = 40 and its width 64, centred with 18 px free on each side.
        float trackHeight = Math.min(height, width / 1.6f);
        float trackWidth = trackHeight * 1.6f;
        float left = getPaddingLeft() + (width - trackWidth) / 2;
        float top = getPaddingTop() + (height - trackHeight) / 2;
        float radius = trackHeight / 2;

        paint.setColor(isEnabled() ? (checked ? CHECKED_COLOR : UNCHECKED_COLOR) : UNCHECKED_COLOR);
        rect.set(left, top, left + trackWidth, top + trackHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is inset by 8% of the track height: a 40 px track gives a thumb radius of 20 -
        // 3.2 = 16.8 px, its centre one track radius from the chosen end.
        float inset = trackHeight * 0.08f;
        float cx = checked ? left + trackWidth - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
