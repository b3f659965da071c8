/*
 * Builds marker bitmaps by inflating small layouts, sizing or filling them, and rendering them
 * through viewToBitmap. It also measures distances between track points with
 * Location.distanceBetween. The dp sizes given to the start, end and label markers go through
 * dpToPx, which uses the system display density rather than the passed context's.
 */
package com.mibetro.midrive.app.map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerBitmapFactory {


    /**
     * Returns 0 and writes nothing when either point is null; otherwise the distance is also
     * stored on newPoint.
     */
    public static float updateDistance(WheelPathPoint lastPoint,
            WheelPathPoint newPoint) {
        float distance = 0;
        if (lastPoint != null && newPoint != null) {
            distance = distanceMeters(lastPoint, newPoint);
            newPoint.setDistance(distance);
        }
        return distance;
    }


    public static Bitmap createStartEndMarker(Context context, boolean isStart,
            int width, int height) {
        View view = View.inflate(context, R.layout.custom_marker_view, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        // Width and height arrive in dp and are converted to pixels here.
        lp.width = dpToPx(width);
        lp.height = dpToPx(height);
        img.setLayoutParams(lp);
        if (isStart) {
            img.setImageResource(R.drawable.start_marker);
        } else {
            img.setImageResource(R.drawable.end_marker);
        }
        return viewToBitmap(view);
    }

    public static Bitmap createLabelMarker(Context context, String title,
               int markerWidth, int markerHeigt) {
        int width = dpToPx(markerWidth);
        int height = dpToPx(markerHeigt);

        View view = View.inflate(context, R.layout.custom_marker_view, null);
        ImageView img = view.findViewById(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.width = width;
        lp.height = height;
        img.setLayoutParams(lp);
        img.setImageResource(R.drawable.marker_bg);
        View textContainer = view.findViewById(R.id.text_container);
        TextView text = view.findViewById(R.id.text);

        // Without a title, the text container is left as the layout defines it and only the
        // background image is sized.
        if (!TextUtils.isEmpty(title)) {
            ViewGroup.LayoutParams tclp = textContainer.getLayoutParams();
            // The text area is as tall as the smaller pixel side. For example, 40 by 60 dp at
            // density 2 gives 80 by 120 px and a text height of 80.
            if (width < height) {
                tclp.height = width;
            } else {
                tclp.height = height;
            }
            textContainer.setLayoutParams(tclp);
            text.setText(title);
            textContainer.setVisibility(View.VISIBLE);
        }
        return viewToBitmap(view);
    }


    public static Bitmap createTextMarker(Context context, String text,
            int markerWidth, int markerHeight) {
        View view = View.inflate(context, R.layout.custom_marker_view_3, null);
        TextView tv = (TextView) view.findViewById(R.id.text );
        // A null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
        return viewToBitmap(view);
    }

    public static Bitmap createStartEndIcon(Context context, boolean isStart) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated root is cast directly to ImageView, so that layout must have an ImageView
        // as its root.
        ImageView view = (ImageView) inflater.inflate(R.layout.custom_marker_start_or_end, null);
        if (isStart) {
            view.setImageResource(R.mipmap.start_marker);
        } else {
            view.setImageResource(R.mipmap.end_marker);
        }
        return viewToBitmap(view);
    }

    public static float distanceMeters (WheelPathPoint lastPoint, WheelPathPoint newPoint) {
        float distance = 0;
        if (lastPoint != null && newPoint != null) {
            final float[] results = new float[1];
            // The first element of results receives the distance in meters between the
            // getWgLat/getWgLon coordinates; null inputs return 0.
            Location.distanceBetween(lastPoint.getWgLat(), lastPoint.getWgLon(), newPoint.getWgLat(), newPoint.getWgLon(), results);
            distance = Math.abs(results[0]);
        }
        return distance;
    }

    public static float latLngDistance (LatLng lastPoint, LatLng newPoint) {
        float distance = 0;
        if (lastPoint != null && newPoint != null) {
            final float[] results = new float[1];
            Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(), newPoint.getLatitude(), newPoint.getLongitude(), results);
            distance = Math.abs(results[0]);
        }
        return distance;
    }

    public static Bitmap viewToBitmap(@NonNull View view) {
        // An UNSPECIFIED spec lets the view take the size its content and layout params ask for,
        // so the bitmap matches the view's natural size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int measureWidth = view.getMeasuredWidth();
        int measureHeight = view.getMeasuredHeight();
        // Laying out at the origin gives the view its bounds, without which draw would paint
        // nothing.
        view.layout(0, 0, measureWidth, measureHeight);
        // A view that measures zero in either dimension makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap =
                Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
        // Clearing to zero makes the background transparent wherever the view draws nothing.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; 10 dp at
        // density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (dpValue * scale + 0.5f);
    }

}
