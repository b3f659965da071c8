/*
 * Sizes a frame layout to the largest box of a set aspect ratio that fits the space its parent
 * offers, and resizes an attached video view inside that box. The ratio and the two scale factors
 * are set either directly or from video dimensions; every measure pass reads them, so each change
 * ends in a new layout.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MySurfaceFrame extends FrameLayout {
    /**
     * Width-to-height ratio of the frame; the starting value is 16:9.
     */
    private double mFrameAspectRatio = 1.7777777777777777;

    /**
     * Multiplies the fitted frame width to get the video view's width; 1 keeps the view as wide as
     * the frame.
     */
    private double mWVisibleWScale = 1;
    private double mHVisibleHScale = 1;

    private VlcVideoViewer mVideoView;

    public void setFrameAspectRatio(double videoAspectRatio) {
        this.mFrameAspectRatio = videoAspectRatio;
    }

    public void setVideoView(VlcVideoViewer videoView){
        mVideoView = videoView;
    }

    public MySurfaceFrame(@NonNull Context context) {
        super(context);
    }

    public MySurfaceFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MySurfaceFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int tmp_width = width;
        int tmp_height = height;

        // Shrinks one side to keep the ratio: for 1080x1920 at 16:9, 0.5625 < 1.78, so height
        // becomes 1080/1.78 = 607; for 2400x1080, 2.22 >= 1.78, so width becomes 1080*1.78 = 1920.
        if ((width / (double)height) < mFrameAspectRatio) { // Fit to height
            tmp_height = (int)(width / mFrameAspectRatio);
        } else { // Fit to width
            tmp_width = (int)(height * mFrameAspectRatio);
        }

        width = tmp_width;
        height = tmp_height;

        if (mVideoView != null) {
            ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

            params.width  = (int)(width * mWVisibleWScale);
            params.height = (int)(height * mHVisibleHScale);
            mVideoView.setLayoutParams(params);
        }

        // EXACTLY forces the children to be measured against the fitted box rather than the
        // parent's full space.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setVideoSize(int sarNum, int sarDen, int videoWidth, int videoHeight) {
        // The new ratio and scales only take effect on the next onMeasure, which requestLayout
        // schedules.
        mFrameAspectRatio = videoWidth / (double)videoHeight;
        mWVisibleWScale = sarNum / (double)videoWidth;
        mHVisibleHScale = sarDen / (double)videoHeight;
        requestLayout();
    }
}
