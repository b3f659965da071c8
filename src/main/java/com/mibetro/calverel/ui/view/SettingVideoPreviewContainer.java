/*
 * Frames a camera preview: a player fragment is added into the camera_preview child, and the
 * layout switches among status panel states (retry, network error, connect error), mask
 * arrangements and an endless scan line animation over it. Corners flagged in XML get a rounded
 * look by painting background-coloured corner pieces over the children after they draw. Touches
 * are intercepted for the whole layout except on a visible status icon that has a click listener.
 * The child views are found by id after inflation, so the status, mask and scan methods need the
 * layout inflated from XML with those ids.
 */
package com.mibetro.calverel.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

public class SettingVideoPreviewContainer extends RelativeLayout{
    private RelativeLayout cameraPreview;
    /**
     * True between an attach and the matching detach; guards against adding or removing the
     * fragment twice.
     */
    private boolean attached;
    /**
     * Fragment from the last attach; the status methods drive its preview and loading state while
     * it is set, and detaching does not clear it.
     */
    private StreamingVideoPlayer previewFragment;

    private View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;

    private View leftMask, rightMask;
    private View topMask,bottomMask;
    private View allTopMask, allBottomMask;
    private View checkLine;
    private View scanLineView;
    /**
     * Current scan animator, replaced on each start and cleared on stop.
     */
    private ValueAnimator scanAnimator;


    public SettingVideoPreviewContainer(Context context) {
        this(context,null);
    }
    private Paint bgPaint;
    private Paint clipPaint;
    /**
     * Corner radius in pixels from radius_w; 0 turns the corner painting off.
     */
    private float radius = 0;
    /**
     * Which corners are painted; in the drawing code start maps to left and end to right.
     */
    private boolean roundStartTop;
    private boolean roundStartBottom;
    private boolean roundEndTop;
    private boolean roundEndBottom;

    public SettingVideoPreviewContainer(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Without attributes, as from the one-argument constructor, radius stays 0 and drawing is
     * plain.
     */
    public SettingVideoPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContainerRoundConorView, defStyleAttr,0);
            roundStartTop = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_start_top, false);
            roundStartBottom = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_start_bottom, false);
            roundEndTop = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_end_top, false);
            roundEndBottom = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_end_bottom, false);
            radius = typedArray.getDimension(R.styleable.ContainerRoundConorView_radius_w, 0);
            typedArray.recycle();
        }

        bgPaint = new Paint();
        // Corner pieces are filled with this colour, so they read as rounded corners only where
        // the background behind the layout has the same colour.
        bgPaint.setColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        clipPaint = new Paint();
        // A null transfer mode composites the saved layer normally.
        clipPaint.setXfermode(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null when the inflated layout lacks that id; the status, mask and
        // scan methods need these views present.
        cameraPreview = findViewById(R.id.camera_preview);
        statusPanel = findViewById(R.id.status_panel);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_tx);
        leftMask = findViewById(R.id.left_mask);
        rightMask = findViewById(R.id.right_mask);
        topMask = findViewById(R.id.top_mask);
        bottomMask = findViewById(R.id.bottom_mask);
        checkLine = findViewById(R.id.check_line);
        allTopMask = findViewById(R.id.all_top_mask);
        allBottomMask = findViewById(R.id.all_bottom_mask);
        scanLineView = findViewById(R.id.scan_line_view);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then the corner pieces are painted over them inside a layer
        // covering the canvas.
        if (radius > 0) {
            super.dispatchDraw(canvas);
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clipPaint, Canvas.ALL_SAVE_FLAG);
            if (roundStartTop) {
                drawTopLeftCorner(canvas);
            }
            if (roundEndTop) {
                drawTopRightCorner(canvas);
            }
            if (roundStartBottom) {
                drawBottomLeftCorner(canvas);
            }
            if (roundEndBottom) {
                drawBottomRightCorner(canvas);
            }
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 画右下角
     */
    private void drawBottomRightCorner(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        Path path = new Path();
        // Each corner piece is the region between the corner point and a quarter arc of radius r.
        // Here it runs from (w - r, h) to the corner (w, h), up to (w, h - r), then along the arc
        // on the 2r box from 0° sweeping 90° back to (w - r, h). Example: 200 by 100 with r 16
        // covers x 184 to 200, y 84 to 100, outside the curve.
        path.moveTo(width - radius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - radius);
        path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
        path.close();
        canvas.drawPath(path, bgPaint);
    }

    /**
     * 画左下角
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();

        Path path = new Path();
        // Mirror of the bottom-right piece: the arc starts at 90°, the bottom point (r, h), and
        // sweeps 90° to the left point (0, h - r).
        path.moveTo(0, height - radius);
        path.lineTo(0, height);
        path.lineTo(radius, height);
        path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
        path.close();

        canvas.drawPath(path, bgPaint);
    }

    /**
     * 画右上角
     */
    private void drawTopRightCorner(Canvas canvas) {
        int width = getWidth();

        Path path = new Path();
        // Negative sweep: from 0°, the right point (w, r), back to 270°, the top point (w - r, 0).
        path.moveTo(width - radius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, radius);
        path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 0, -90);
        path.close();
        canvas.drawPath(path, bgPaint);
    }

    /**
     * 画左上角
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // Arc on the box at the origin from -90°, the top point (r, 0), sweeping -90° to 180°, the
        // left point (0, r).
        path.moveTo(0, radius);
        path.lineTo(0, 0);
        path.lineTo(radius, 0);
        path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), -90, -90);
        path.close();
        canvas.drawPath(path, bgPaint);
    }

    /**
     * Adds the fragment into the camera_preview container through the activity's fragment manager;
     * commit is asynchronous, so the fragment's view appears once the transaction runs. A second
     * attach before a detach returns early, even with a different fragment.
     */
    public void attachPreviewToActivity(BaseActivity activity, StreamingVideoPlayer playerFragment) {
        if (attached) {
            return;
        }
        attached = true;
        previewFragment = playerFragment;
        FragmentTransaction childFT = activity.getSupportFragmentManager().beginTransaction();
        childFT.add(R.id.camera_preview, playerFragment);
        childFT.commit();
    }

    /**
     * Same as the activity variant, but through the given fragment manager.
     */
    public void attachPreviewToManager(FragmentManager fragmentManager, StreamingVideoPlayer playerFragment) {
        if (attached) {
            return;
        }
        attached = true;
        previewFragment = playerFragment;
        FragmentTransaction childFT = fragmentManager.beginTransaction();
        childFT.add(R.id.camera_preview, playerFragment);
        childFT.commit();
    }

    /**
     * Removes the fragment passed in, which need not be previewFragment; returns early when
     * nothing is attached.
     */
    public void detachPreviewFromActivity(BaseActivity activity, StreamingVideoPlayer playerFragment) {
        if (!attached) {
            return;
        }
        attached = false;
        FragmentTransaction childFT = activity.getSupportFragmentManager().beginTransaction();
        childFT.remove(playerFragment);
        childFT.commit();
    }

    public void detachPreviewFromManager(FragmentManager fragmentManager, StreamingVideoPlayer playerFragment) {
        if (!attached) {
            return;
        }
        attached = false;
        FragmentTransaction childFT = fragmentManager.beginTransaction();
        childFT.remove(playerFragment);
        childFT.commit();
    }

    public void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
    }

    /**
     * Stops the player's loading indicator, shows the retry icon wired to the listener and hides
     * the masks. Because the icon then has a click listener, onInterceptTouchEvent lets taps on it
     * reach the icon.
     */
    public void showConnectRetry(OnClickListener clickListener) {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }

        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(clickListener);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_connect_retry);

        hideMasks();
    }

    /**
     * With a player, the player's loading indicator takes the panel's place; without one, only the
     * error text shows. Masks are left as they are.
     */
    public void showNetworkError() {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(true);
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

    public void showConnectError() {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }

        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_70mai_device_guide_connect_error);
        // Clearing the listener makes hasOnClickListeners false, so touches on the icon are
        // intercepted like the rest of the layout.
        statusIcon.setOnClickListener(null);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_70mai_device_guide_connect_err);

        hideMasks();
    }

    /**
     * Shows only the side masks; checkLine, allTopMask and allBottomMask keep their state.
     */
    public void showSideMasks() {
        leftMask.setVisibility(VISIBLE);
        rightMask.setVisibility(VISIBLE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
    }

    /**
     * Side masks plus allTopMask and allBottomMask; the narrow top and bottom masks stay hidden
     * through showSideMasks.
     */
    public void showAllMasks() {
        showSideMasks();
        allTopMask.setVisibility(VISIBLE);
        allBottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    /**
     * Leaves allTopMask and allBottomMask as they are.
     */
    public void showTopBottomMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(VISIBLE);
        bottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    public void startScanAnimation() {
        // Reads laid-out positions, so call after layout; before it the range is 0 to minus 10 dp.
        // The scan line's top margin runs from topMask's bottom to 10 dp above bottomMask's top
        // and back, 2 s each way, forever. Example: 100 and 500 with 10 dp as 30 px give 100 to
        // 470. Each call replaces any running animator with a new one.
        int startBottom = topMask.getBottom();
        int endTop = bottomMask.getTop() - CalveRelUtils.dpToPx(10.0F);
        scanLineView.setVisibility(VISIBLE);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(startBottom, endTop);
        scanAnimator = animator;
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this::updateScanLine);
        animator.start();
    }

    public void stopScanAnimation() {
        // clearAnimation only affects view animations; the ValueAnimator is cancelled separately,
        // and the scan line stays visible at its last margin.
        scanLineView.clearAnimation();
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    /**
     * Applies each animated value as the scan line's top margin and lays it out again, once per
     * animation frame; the cast needs margin-capable layout params, which RelativeLayout's are.
     */
    private void updateScanLine(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        MarginLayoutParams layoutParams = (MarginLayoutParams) scanLineView.getLayoutParams();
        layoutParams.topMargin = value;
        scanLineView.setLayoutParams(layoutParams);
        scanLineView.requestLayout();
    }

    /**
     * Hides the narrow and side masks and the check line; allTopMask, allBottomMask and the scan
     * line are not touched.
     */
    public void hideMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
        checkLine.setVisibility(GONE);
    }

    /**
     * 拦截触摸事件，除可点击的状态图标外子View不响应触摸
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on the icon lets the event go to the children; every other event is
        // taken by this layout, so the player and other children get no touches. Example: an icon
        // whose global rect is 100,200 to 148,248 lets a tap at raw 120,220 through.
        Rect iconRect = new Rect();
        if (statusIcon != null && statusIcon.isShown() && statusIcon.hasOnClickListeners()
                && statusIcon.getGlobalVisibleRect(iconRect)
                && iconRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return true;
    }

    public void reset() {
    }
}
