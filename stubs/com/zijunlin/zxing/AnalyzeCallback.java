// Stand-in for the repackaged QR scanner's result callback (com.zijunlin.zxing, not served by any registry).
package com.zijunlin.zxing;

import android.graphics.Bitmap;

/**
 * Results of a {@link CaptureFragment}. Called on the main thread.
 */
public interface AnalyzeCallback {

    /** A code was decoded; scanning pauses until {@link CaptureFragment#restartPreviewAfterDelay}. */
    void onAnalyzeSuccess(String result, Bitmap barcode);

    /** The camera could not be opened (missing, busy or refused). */
    void onOpenCameraError(Exception e);

    /** The camera opened but its preview could not be started. */
    void onPreviewError(Exception e);
}
