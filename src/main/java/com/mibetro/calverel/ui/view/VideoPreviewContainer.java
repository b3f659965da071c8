/*
 * Hosts a streaming video player fragment inside the camera_preview child and overlays status,
 * retry, error and loading indicators on it. The add and remove methods use fragmentAttached so
 * the player is attached at most once until it is removed. When radius is above zero, dispatchDraw
 * paints background-coloured wedges over the chosen corners after the children, so the preview
 * looks rounded. The margin methods switch between a full-bleed layout with square corners and an
 * inset layout with the radius from XML. Child views are looked up in onFinishInflate, so the
 * status methods need an inflated layout with those ids.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

public class VideoPreviewContainer extends RelativeLayout {

    public static final int DEFAULT_MARGIN_DP = 16;
    public static final int MODE_NONE = 0;
    /**
     * Set when a player is attached; status methods tell it to show its default preview and
     * loading state, and updateLoadingState shows a network error when it is null.
     */
    private StreamingVideoPlayer previewCallback;
    private ImageView statusIcon;
    private TextView statusText;
    private RelativeLayout cameraPreview;
    private View statusPanel;
    private boolean fragmentAttached;
    private Paint backgroundPaint;
    /**
     * Current corner radius in pixels; 0 turns off corner painting.
     */
    private float radius = 0;
    private Paint clearPaint;
    private boolean roundTopStart, roundBottomStart, roundTopEnd, roundBottomEnd;
    /**
     * Radius read from XML, kept so margin changes can restore it after setting radius to 0.
     */
    private float fullRadius;
    private View loadingView;

    public VideoPreviewContainer(Context context) {
        this(context, null);
    }

    /**
     * Fills the area between the view's bottom-left corner and a quarter circle of the current
     * radius with the background colour; the arc runs from the bottom midpoint of its 2r by 2r
     * oval round to the left midpoint.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        float viewHeight = getHeight();
        Path leftBottomPath = new Path();
        leftBottomPath.moveTo(0, viewHeight - radius);
        leftBottomPath.lineTo(0, viewHeight);
        leftBottomPath.lineTo(radius, viewHeight);
        RectF leftBottomArc = new RectF(0, viewHeight - radius * 2, radius * 2, viewHeight);
        leftBottomPath.arcTo(leftBottomArc, 90, 90);
        leftBottomPath.close();
        canvas.drawPath(leftBottomPath, backgroundPaint);
    }


    private void drawBottomRightCorner(Canvas canvas) {
        float viewHeight = getHeight();
        float width = getWidth();
        Path rightBottomPath = new Path();
        rightBottomPath.moveTo(width - radius, viewHeight);
        rightBottomPath.lineTo(width, viewHeight);
        rightBottomPath.lineTo(width, viewHeight - radius);
        RectF rightBottomArc = new RectF(width - radius * 2, viewHeight - radius * 2, width, viewHeight);
        rightBottomPath.arcTo(rightBottomArc, 0, 90);
        rightBottomPath.close();
        canvas.drawPath(rightBottomPath, backgroundPaint);
    }

    /**
     * The arc starts at -90 degrees, the top of its oval at (radius, 0), and sweeps back 90
     * degrees to the left side at (0, radius), closing the wedge begun at that point.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path leftTopPath = new Path();
        leftTopPath.moveTo(0, radius);
        leftTopPath.lineTo(0, 0);
        leftTopPath.lineTo(radius, 0);
        RectF leftTopArc = new RectF(0, 0, radius * 2, radius * 2);
        leftTopPath.arcTo(leftTopArc, -90, -90);
        leftTopPath.close();
        canvas.drawPath(leftTopPath, backgroundPaint);
    }

    /**
     * The wedge runs from (width - radius, 0) to the top-right corner and down to (width, radius),
     * then the arc bends back along the rounded edge.
     */
    private void drawTopRightCorner(Canvas canvas) {
        float width = getWidth();
        Path rightTopPath = new Path();
        rightTopPath.moveTo(width - radius, 0);
        rightTopPath.lineTo(width, 0);
        rightTopPath.lineTo(width, radius);
        RectF rightTopArc = new RectF(width - radius * 2, 0, width, radius * 2);
        rightTopPath.arcTo(rightTopArc, 0, -90);
        rightTopPath.close();
        canvas.drawPath(rightTopPath, backgroundPaint);
    }

    private void startStatusRotation() {
        // An attached animation means the spinner is already running, so repeated calls do not
        // restart it.
        if (statusIcon.getAnimation() != null) {
            return;
        }
        RotateAnimation statusRotation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        statusRotation.setDuration(1000);
        statusRotation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(statusRotation);
    }

    /**
     * Clears the icon's animation before changing visibility of the panel, icon and text together.
     */
    private void setVisible(int visible) {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(visible);
        statusIcon.setVisibility(visible);
        statusText.setVisibility(visible);
    }

    public void showPreviewFragment(BaseActivity activity, final StreamingVideoPlayer videoPlayer) {
        if (fragmentAttached) {
            return;
        }
        fragmentAttached = true;
        previewCallback = videoPlayer;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Adds the player to the activity's manager in camera_preview; the child version replaces
        // whatever camera_preview already holds.
        ft.add(R.id.camera_preview, videoPlayer);
        ft.commit();
    }

    public void showPreviewChildFragment(BaseFragment parent, final StreamingVideoPlayer videoPlayer) {
        if (fragmentAttached) {
            return;
        }
        fragmentAttached = true;
        previewCallback = videoPlayer;
        FragmentTransaction fts = parent.getChildFragmentManager().beginTransaction();
        fts.replace(R.id.camera_preview, videoPlayer);
        fts.commit();
    }

    /**
     * Mode 1 restores the XML radius and sets left, right and top margins to DEFAULT_MARGIN_DP
     * converted by CalveRelUtils.dpToPx; any other mode sets radius and all four margins to 0. The
     * bottom margin is left unchanged in mode 1. Requires RelativeLayout parameters.
     */
    public void applyRelativeRoundMargins(int displayMode) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        final int defaultMargin = CalveRelUtils.dpToPx(DEFAULT_MARGIN_DP);
        if (displayMode != 1) {
            radius = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        } else {
            radius = fullRadius;
            layoutParams.leftMargin = defaultMargin;
            layoutParams.rightMargin = defaultMargin;
            layoutParams.topMargin = defaultMargin;
        }
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Same switch for a ConstraintLayout parent, but only the left and right margins change.
     */
    public void applyConstraintRoundMargins(int displayMode) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        final int defaultMargin = CalveRelUtils.dpToPx(DEFAULT_MARGIN_DP);
        if (displayMode != 1) {
            radius = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        } else {
            radius = fullRadius;
            layoutParams.leftMargin = defaultMargin;
            layoutParams.rightMargin = defaultMargin;
        }
        setLayoutParams(layoutParams);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the corner wedges are painted on top of the video.
        if (radius > 0) {
            super.dispatchDraw(canvas);
            //离屏缓冲，新建一个同Canvas一样大的Layer层
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clearPaint, Canvas.ALL_SAVE_FLAG);
            if (roundTopStart) {
                drawTopLeftCorner(canvas);
            }
            if (roundTopEnd) {
                drawTopRightCorner(canvas);
            }
            if (roundBottomStart) {
                drawBottomLeftCorner(canvas);
            }
            if (roundBottomEnd) {
                drawBottomRightCorner(canvas);
            }
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public void removePreviewFragment(BaseActivity activity, StreamingVideoPlayer player) {
        // Only the activity's fragment manager is used here, so a player added through
        // showPreviewChildFragment is not removed by this method.
        if (!fragmentAttached) {
            return;
        }
        fragmentAttached = false;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(player);
        ft.commit();
    }

    public void release() {
    }

    /**
     * setVisible(GONE) runs last, so the icon, text and panel all end hidden along with the
     * loading view.
     */
    public void showPreview() {
        statusIcon.clearAnimation();
        statusIcon.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        setVisible(GONE);
    }

    /**
     * Shows the panel and text without the icon and starts the loading spinner.
     */
    public void showStatusText(String text) {
        setVisible(VISIBLE);
        statusIcon.setVisibility(GONE);
        statusText.setText(text);
        startLoading();
    }

    /**
     * Shows the refresh icon with the given click handler and the retry text, with the spinner
     * stopped.
     */
    public void showRetryStatus(OnClickListener click) {
        if (previewCallback != null) {
            previewCallback.showDefaultPreview();
            previewCallback.showLoading(false);
        }
        setVisible(VISIBLE);
        statusIcon.clearAnimation();
        stopLoading();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(click);
        statusText.setText(R.string.dc_connect_retry);
    }

    public void showConnectErrorStatus() {
        if (previewCallback != null) {
            previewCallback.showDefaultPreview();
            previewCallback.showLoading(false);
        }
        setVisible(VISIBLE);
        statusIcon.clearAnimation();
        stopLoading();
        statusIcon.setImageResource(R.mipmap.dc_ic_70mai_device_guide_connect_error);
        // The error icon gets no click handler, so tapping it does nothing, unlike the retry
        // state.
        statusIcon.setOnClickListener(null);
        statusText.setText(R.string.dc_70mai_device_guide_connect_err);
    }

    public void updateLoadingState() {
        if (previewCallback != null) {
            previewCallback.showDefaultPreview();
            previewCallback.showLoading(true);
            statusPanel.setVisibility(GONE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(GONE);
        } else {
            statusPanel.setVisibility(VISIBLE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.dc_net_error);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cameraPreview = findViewById(R.id.camera_preview);
        statusPanel = findViewById(R.id.status_panel);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_tx);
        loadingView = findViewById(R.id.loading_iv);
    }

    public void startLoading() {
        // Does nothing if the layout has no loading_iv view, as stopLoading does too.
        if (loadingView == null) return;
        if (loadingView.getVisibility() != VISIBLE) {
            loadingView.setVisibility(VISIBLE);
        }
        if (loadingView.getAnimation() != null) {
            return;
        }
        RotateAnimation loadingAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(loadingAnimation);
        loadingAnimation.start();
    }

    private void stopLoading() {
        if (loadingView == null) return;
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }

    /**
     * This constructor is used for XML inflation, and the three-argument constructor it calls
     * reads the corner attributes.
     */
    public VideoPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes no corner is rounded and radius stays 0.
        if (null != attrs) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.ContainerRoundConorView, defStyleAttr, 0);
            roundTopStart = attributes.getBoolean(R.styleable.ContainerRoundConorView_round_start_top, false);
            roundBottomStart = attributes.getBoolean(R.styleable.ContainerRoundConorView_round_start_bottom, false);
            roundTopEnd = attributes.getBoolean(R.styleable.ContainerRoundConorView_round_end_top, false);
            roundBottomEnd = attributes.getBoolean(R.styleable.ContainerRoundConorView_round_end_bottom, false);
            radius = attributes.getDimension(R.styleable.ContainerRoundConorView_radius_w, 0);
            fullRadius = radius;
            attributes.recycle();
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }
}
