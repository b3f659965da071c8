/*
 * Fills the view with a translucent colour and draws parallel diagonal stripes across it.
 * animateTo moves and resizes it inside a ConstraintLayout, with distances counted in unitGap
 * steps from half the display width. onMeasure extends the stripe extent past the measured width,
 * so stripes that start beyond the right edge still slant back into view.
 */
package com.mibetro.calverel.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;

public class SlashView extends View {
    /**
     * Used as both the horizontal and vertical run of each stripe, so every stripe runs at 45
     * degrees.
     */
    private final int slantOffset = CalveRelUtils.dpToPx(50.0F);
    private final float spacing = CalveRelUtils.dpToPx(10.0F);
    private final int halfScreenWidth;
    private final Paint slashPaint = new Paint();
    private final int slashColor = Color.parseColor("#4DFFFFFF");
    /**
     * Horizontal extent covered by stripes; starts at 20dp and is changed only by onMeasure.
     */
    private float width = CalveRelUtils.dpToPx(20.0F);

    public final int unitGap = (int) getResources().getDimension(R.dimen.dc_timeline_unit_gap);

    public SlashView(Context context) {
        this(context, null);
    }

    public SlashView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        halfScreenWidth = CalveRelUtils.getDisplayWidth(getContext()) / 2;
        initPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, halfScreenWidth, top, right, bottom);
    }

    void initPaint() {
        slashPaint.setColor(slashColor);
        slashPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(slashColor);

        // Stripe count is width / spacing; at 3 px per dp, a 300 px spec gives width 300 + 150 =
        // 450 px and 450 / 30 = 15 stripes, each ending 150 px left of and below its start.
        for (int i = 1; i <= width / spacing; ++i) {
            canvas.drawLine(spacing * i, 0, spacing * i - slantOffset, slantOffset, slashPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each measure pass adds slantOffset again, so width keeps growing across passes whose
        // spec size does not exceed it.
        float widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSize > width) {
            width = widthSize;
        }
        width += slantOffset;
    }

    private void applyMarginStart(ConstraintLayout.LayoutParams params, ValueAnimator animation) {
        params.setMarginStart((Integer) animation.getAnimatedValue());
        setLayoutParams(params);
    }

    /**
     * If index units reach past half the screen, width is cut by the excess: halfScreenWidth 540,
     * unitGap 100, index 7 gives an animated 900 minus 160, so 740.
     */
    private void applyWidth(int index, ConstraintLayout.LayoutParams params, ValueAnimator animation) {
        int width = (Integer) animation.getAnimatedValue();
        params.width = halfScreenWidth < index * unitGap ? width - Math.abs(halfScreenWidth - index * unitGap) : width;
        setLayoutParams(params);
    }

    public void animateTo(int index, int end) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        // startToStart 0 is the parent id and endToEnd -1 clears the end constraint, so only the
        // start margin and width place the view.
        params.startToStart = 0;
        params.endToEnd = -1;
        AnimatorSet animatorSet = new AnimatorSet();
        // Width animates to index + end units, and the start margin moves to index units before
        // half the screen width; both run together in one set.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.width, (index + end) * unitGap);
        ValueAnimator marginAnimator = ValueAnimator.ofInt(params.getMarginStart(), halfScreenWidth - unitGap * index);
        marginAnimator.addUpdateListener(animation -> SlashView.this.applyMarginStart(params, animation));
        animatorSet.playTogether(marginAnimator, valueAnimator);
        // Added after playTogether but before start, so it still receives every frame.
        valueAnimator.addUpdateListener(animation -> SlashView.this.applyWidth(index, params, animation));
        animatorSet.start();
    }
}
