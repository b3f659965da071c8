/*
 * Draws a fixed-size crop outline from the shape_face_crop drawable. Its size comes from static
 * width and height shared by every instance, and its default corners are half the height.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class RectV2View extends View {
    /**
     * 边框宽度
     */
    public static final float BORDER_WIDTH = 2f;

    /**
     * 选框宽度
     */
    public static float width = DensityUtils.dp2px(250);
    /**
     * 选框高度
     */
    public static float height = DensityUtils.dp2px(250);
    /**
     * 选框圆角
     */
    public static float cornerRadius = height / 2;
    /**
     * 要绘制的矩形
     */
    private GradientDrawable cropDrawable;

    public RectV2View(Context context) {
        this(context, null);
    }

    public RectV2View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bounds and radius are read from the statics here, once per instance; with both sides at
     * dp2px(250), a radius of height / 2 makes the shape a circle. cornerRadius was computed at
     * class load, so changing height later does not change it.
     */
    public RectV2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Rect bounds = new Rect(0, 0, (int) width, (int) height);
        cropDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_face_crop);
        cropDrawable.setCornerRadius(cornerRadius);
        cropDrawable.setBounds(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 界面重绘时回调, 绘制自定义裁剪框
        cropDrawable.draw(canvas);

    }

    /**
     * Ignores the parent's measure specs and always asks for width by height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量自定义View宽高
        setMeasuredDimension((int) width, (int) height);
    }


    public void setCropRadius(boolean isRound) {
        // Only false changes anything, setting a dp2px(7) radius; true keeps the current radius.
        if (!isRound)
            cropDrawable.setCornerRadius(DensityUtils.dp2px(7));
    }
}
