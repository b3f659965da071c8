/*
 * Shows one local photo in a layout whose inflated children must include a PhotoView with id
 * photo_view, and turns touches on this layout into photo gestures. Each touch goes through a tap
 * detector and a pinch detector. Pinches scale the photo around the fingers' focus, double taps go
 * to the photo's own handler, and confirmed single taps fire the click listener. The
 * transTouchEvent flag turns pinch and double-tap zoom off and makes a double tap count as a
 * click. After a load and after each scale change, touch on the photo is enabled only while it is
 * zoomed past its minimum scale.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.photoview.OnScaleChangedListener;
import com.photoview.PhotoView;

import java.io.File;

public class LocalPhotoView extends LinearLayout {
    private PhotoView photoView;


    /**
     * Returning true from onDown makes the detector report the down event as handled, so
     * onTouchEvent claims the gesture from its start and later taps can be recognised.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    });

    /**
     * While transTouchEvent is set no pinch takes effect: onScaleBegin returns false so no scale
     * session starts, and onScale and onScaleEnd also return early.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(transTouchEvent) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();

            // An unusable factor is dropped, and returning false lets the detector keep measuring
            // from the previous span, as it does for any unconsumed scale event.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                return false;
            if (scaleFactor >= 0) {
                photoView.scaleBy(scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(transTouchEvent) {
                return;
            }
            photoView.adjustScale(true);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return !transTouchEvent;
        }
    };

    /**
     * The same listener is set on this layout's gesture detector and on photoView, so taps are
     * handled here whichever view receives the touch.
     */
    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(photoClickListener != null) {
                photoClickListener.onClick(LocalPhotoView.this);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With transTouchEvent set, a double tap fires the click listener like a single tap
            // instead of zooming.
            if(transTouchEvent) {
                if(photoClickListener != null) {
                    photoClickListener.onClick(LocalPhotoView.this);
                }
                return true;
            }
            return photoView.handleDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };
    /**
     * Must stay below scaleListener: field initializers run in source order, so placing this line
     * above it would hand the detector a null listener.
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
    private View.OnClickListener photoClickListener;
    private boolean transTouchEvent;

    public LocalPhotoView(Context context) {
        this(context, null);
    }

    /**
     * With minimum scale 1.0, a scale of 1.0 turns photo touch off and a scale of 1.5 turns it on.
     */
    private void updateTouchState() {
        if(photoView.getScale() > photoView.getMinimumScale()) {
            photoView.setTouchEnable(true);
        } else {
            photoView.setTouchEnable(false);
        }
    }

    public void loadPhoto(String mediaName) {
        // Assumes the service finds an item for mediaName, since its path is read at once.
        DBLocalMediaItem mediaItem = LocalMediaService.getInstance(getContext()).getLocalMediaItem(mediaName);
        ImageLoader2.loadFileToBitmap(photoView.getContext(), new File(mediaItem.getPath()), 0, 0,
                bitmap -> {
                    // A failed decode shows the error image with zooming off. A decoded bitmap
                    // turns zooming on and recomputes touch state for the new image.
                    if(bitmap == null) {
                        photoView.setImageResource(R.mipmap.ic_device_image_err);
                        photoView.setZoomable(false);
                    } else {
                        photoView.setImageBitmap(bitmap);
                        photoView.setZoomable(true);
                        updateTouchState();
                    }
                });
    }

    /**
     * The new vertical translation is computed from the image's current top gap, not from the
     * matrix value. Example with top gap 100 and bottom gap 50: moveY 30 gives 130, and moveY 80
     * exceeds 50 and gives 150.
     */
    public void scrollImageVertically(int moveY) {
        if (null != photoView) {
            RectF rectF = photoView.getDisplayRect();
            // 图片距离父容器顶部的高度
            float topSpace = rectF.top;
            // 图片距离父容器底部的高度
            float bottomSpace = photoView.getMeasuredHeight() - rectF.bottom;
            Matrix matrix = photoView.getImageMatrix();
            // All nine matrix values are copied so scale and horizontal translation are kept, and
            // only the vertical translation is replaced.
            float[] values = new float[9];
            matrix.getValues(values);
            // The magnitude of moveY is compared, so an upward move is limited too: with top gap
            // 100 and bottom gap 50, moveY -30 gives 70 and moveY -80 gives 150.
            if(Math.abs(moveY) > bottomSpace) {
                values[Matrix.MTRANS_Y] = topSpace + bottomSpace;
            } else {
                values[Matrix.MTRANS_Y] = topSpace + moveY;
            }
            Matrix imgMatrix = new Matrix();
            imgMatrix.setValues(values);
            photoView.setImageMatrix(imgMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more fingers down, the parent is asked to stop intercepting so the pinch
        // stays with this view.
        if(event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors are fed every event before their results are combined, so the event
        // counts as consumed if either handles it.
        boolean b = gestureDetector.onTouchEvent(event);
        boolean h = scaleDetector.onTouchEvent(event);
        return b|h;
    }

    public LocalPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setOnDoubleTapListener(doubleTapListener);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The touch-state update is posted to run after this callback returns rather than
                // inside the scale change.
                photoView.post(()->refreshTouchState());
            }

            private void refreshTouchState() {
                updateTouchState();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    boolean disableTouchEvent;

    public void setDisableTouchEvent(boolean disableTouchEvent) {
        this.disableTouchEvent = disableTouchEvent;
    }

    public void setOnPhotoClickListener(OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setTransTouchEvent(boolean trans) {
        this.transTouchEvent = trans;
    }
}
