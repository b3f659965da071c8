/*
 * Shows one photo file full size, with pinch and double-tap zoom. onCreate reads the path from the
 * ARG_FILE argument, and onViewCreated loads the bitmap into the PhotoView and attaches gesture
 * detectors to the surrounding container. While the photo sits at its minimum scale, the
 * PhotoView's own touch handling stays off and the container's detectors drive scaling and taps.
 * Once the photo is zoomed past the minimum, updateTouchEnable turns that touch handling on. The
 * locked flag blocks pinches and turns a double tap into a click.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.photoview.OnScaleChangedListener;
import com.photoview.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片显示
 */
public class PhotoViewerFragment extends AppBaseActivity {

    public static final String ARG_FILE = "file";

    /**
     * The value stays a single space when no arguments are given, and it is used only for logging.
     */
    String filePath = " ";

    private LinearLayout container;
    private boolean locked;
    private WeakReference<View.OnClickListener> clickListener;
    private PhotoView photoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_FILE);
        }
        LogUtils.e("FragmentPhotoViewer", " onCreate  " + filePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("FragmentPhotoViewer", " onDestroy " + filePath);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        container = v.findViewById(R.id.photo_view_container);
        photoView = (PhotoView) v.findViewById(R.id.photo_view);
        photoView.setTouchEnable(false);
        // The argument is read again directly, so arguments holding ARG_FILE are required here;
        // PhotoPagerAdapter.getItem always sets them.
        String file = getArguments().getString(ARG_FILE);
        ImageLoader2.loadFileToBitmap(getContext(), new File(file), 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // A failed load shows the error icon and disables zoom, so the placeholder cannot
                // be scaled.
                if(bitmap != null){
                    photoView.setImageBitmap(bitmap);
                    photoView.setZoomable(true);
                } else {
                    photoView.setImageResource(R.mipmap.ic_device_image_err);
                    photoView.setZoomable(false);
                }
            }
        });

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the touch listener claim the gesture, so
                // the container keeps receiving the later events that tap and double-tap detection
                // need.
                return true;
            }
        });
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleListener);

        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() > 1) {
                    // With two or more fingers down, parent views are told not to intercept, so an
                    // enclosing scroller does not take over a pinch as a swipe.
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The non-short-circuit | feeds every event to both detectors; with || the scale
                // detector would miss any event the gesture detector returned true for.
                return gestureDetector.onTouchEvent(event) | scaleGestureDetector.onTouchEvent(event);
            }
        });

        photoView.setOnDoubleTapListener(doubleTapListener);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Any scale change re-checks, through post, whether the PhotoView should handle
                // touches itself.
                post(() -> notifyScaleChanged());
            }

            private void notifyScaleChanged() {
                updateTouchEnable();
            }
        });

    }

    private void updateTouchEnable(){
        // For example, with a minimum of 1.0, a scale of 1.5 turns the view's own touch handling
        // on, and returning to 1.0 turns it off again.
        if(photoView.getScale() > photoView.getMinimumScale()){
            photoView.setTouchEnable(true);
        } else {
            photoView.setTouchEnable(false);
        }
    }

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (locked) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();
            // NaN or infinite factors return false, so the detector keeps accumulating movement
            // until a usable factor arrives; a negative factor is not applied but still counts as
            // handled.
            if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                if (scaleFactor >= 0) {
                    photoView.scaleBy(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (locked) {
                return false;
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (locked) {
                return;
            }
            photoView.adjustScale(true);
        }
    };

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The listener is held weakly and may already be cleared, so both the reference and
            // its target are checked before the container is passed as the clicked view.
            if (clickListener != null && clickListener.get() != null) {
                clickListener.get().onClick(container);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When locked, a double tap acts as a click instead of zooming.
            if (locked) {
                if (clickListener != null && clickListener.get() != null) {
                    clickListener.get().onClick(container);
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

    public void setClickListener(View.OnClickListener listener) {
        clickListener = new WeakReference<>(listener);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void resetZoom(){
        // The call does nothing before the view exists or when the photo is already at its minimum
        // scale; otherwise it animates back to the minimum.
        if(photoView != null && photoView.getScale() != photoView.getMinimumScale()){
            photoView.setScale(photoView.getMinimumScale(), true);
        }
    }

    // Moves the image vertically, clamped to the space left below it
    public void offsetImageY(int offsetX){
        if(photoView != null){
            RectF rectF = photoView.getDisplayRect();
            float top = rectF.top;
            // surplus is the gap between the image's bottom edge and the bottom of the view.
            float surplus = photoView.getMeasuredHeight() - rectF.bottom;

            Matrix matrix = photoView.getImageMatrix();
            float[] values = new float[9];
            matrix.getValues(values);

            // Example: a view height of 1000 with an image top of 100 and bottom of 800 gives a
            // surplus of 200. An offsetX of 50 sets the Y translation to 100 - 50 = 50, while an
            // offsetX of 300 exceeds the surplus and sets it to 100 + 200 = 300.
            if(Math.abs(offsetX) > surplus){
                values[Matrix.MTRANS_Y] = top + surplus;
            } else {
                values[Matrix.MTRANS_Y] = top - offsetX;
            }

            // Only the Y translation changes; the scale and X translation are carried over from
            // the current image matrix.
            Matrix newMatrix = new Matrix();
            newMatrix.setValues(values);
            photoView.setImageMatrix(newMatrix);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates item_photo_view, the same layout the list and publish adapters use, attached to
        // the given container.
        inflater.inflate(R.layout.item_photo_view, container, true);
    }
}
