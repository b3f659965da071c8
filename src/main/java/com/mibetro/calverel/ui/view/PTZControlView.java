/*
 * Wraps an inflated layout with two LongClickImageView buttons, left and right, found by id. They
 * are driven together or one at a time: listeners, enabled state, a flag, and a pair of selector
 * drawables for a black or a default look. onMeasure sizes the view from the static 200 by 70 dp
 * defaults against the parent's measure specs.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;

public class PTZControlView extends LinearLayout {

    /**
     * Set by initViews in the constructor, so every setter below needs the layout to contain both
     * ids.
     */
    private LongClickImageView leftButton;
    private LongClickImageView rightButton;

    /**
     * These are static, so every instance shares the same default size.
     */
    private static int defaultWidth = CalveRelUtils.dpToPx(200f);
    private static int defaultHeight = CalveRelUtils.dpToPx(70f);


    public PTZControlView(@NonNull Context context) {
        this(context, null);
    }

    public PTZControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTZControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.dc_view_ptz_control, this);
        leftButton = root.findViewById(R.id.ivLeft);
        rightButton = root.findViewById(R.id.ivRight);
    }

    /**
     * Each listener goes to its own button.
     */
    public void setDirectionListeners(DirectionListener leftListener,
                                      DirectionListener rightListener) {
        leftButton.setListener(leftListener);
        rightButton.setListener(rightListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children against the parent's specs, not against the size resolved
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The resolved size is kept local, so the static defaults stay the requested size
        // for every later measure of any instance.
        int width = LinearLayout.resolveSize(defaultWidth, widthMeasureSpec);
        // resolveSize returns the spec size for EXACTLY, the smaller of default and spec for
        // AT_MOST, and the default for UNSPECIFIED. AT_MOST 150 px gives 150 whenever the default
        // is larger.
        int height = LinearLayout.resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setAllFlag(boolean keyDown) {
        leftButton.setFlag(keyDown);
        rightButton.setFlag(keyDown);
    }

    /**
     * true picks the black selector pair and false the default pair; both buttons always change
     * together.
     */
    public void setBgSelector(boolean isBlack) {
        if (isBlack) {
            leftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.dc_ptz_black_left_control_v2_selector, null));
            rightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.dc_ptz_black_right_control_v2_selector, null));
        } else {
            leftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_left_control_v2_selector, null));
            rightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_right_control_v2_selector, null));
        }
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException. The same holds for
     * setLeftEnable and setRightEnable.
     */
    public void setEnable(Boolean enable) {
        leftButton.setEnabled(enable);
        rightButton.setEnabled(enable);
    }

    public void setLeftEnable(Boolean enable) {
        leftButton.setEnabled(enable);
    }

    public void setLeftFlag(boolean enable) {
        leftButton.setFlag(enable);
    }


    public void setRightEnable(Boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightFlag(boolean enable) {
        rightButton.setFlag(enable);
    }

    /**
     * Each callback receives the button that fired, so one listener can serve both buttons.
     */
    public interface DirectionListener {
        void onPress(LongClickImageView v);
        void onRelease(LongClickImageView v);
        void onLongPress(LongClickImageView v);
    }
}
