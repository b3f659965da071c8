package tv.danmaku.ijk.media.videoplayer.render;

import android.view.View;

/**
 * Works out a view size that shows the video whole at its aspect ratio inside the space given.
 */
public class MeasureHelper {

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotationDegree;

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    /**
     * Returns {width, height}. Until a video size is known the full space is used.
     */
    public int[] doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int tmp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tmp;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return new int[]{width, height};
        }
        if (height == 0 || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            // No height limit: the height follows the width.
            return new int[]{width, width * mVideoHeight / mVideoWidth};
        }
        if (width == 0 || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return new int[]{height * mVideoWidth / mVideoHeight, height};
        }
        // Fits inside: e.g. 1920x1080 video in 1080x1920 space gives 1080x607.
        if (mVideoWidth * height > width * mVideoHeight) {
            height = width * mVideoHeight / mVideoWidth;
        } else if (mVideoWidth * height < width * mVideoHeight) {
            width = height * mVideoWidth / mVideoHeight;
        }
        return new int[]{width, height};
    }
}
