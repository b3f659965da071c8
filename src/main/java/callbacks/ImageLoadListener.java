package callbacks;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of loading one image. The failure code tells why the load failed.
 */
public interface ImageLoadListener {

    default void onLoadingStarted(String imageUri, View view) {
    }

    void onLoadingFailed(String imageUri, View view, int code);

    /** Another name for onLoadingFailed. */
    default void onLoadFailed(String imageUri, View view, int code) {
        onLoadingFailed(imageUri, view, code);
    }

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    default void onLoadingCancelled(String imageUri, View view) {
    }
}
