package tv.danmaku.ijk.media.viewer;

import android.graphics.Bitmap;

/**
 * Receives a frame captured from the playing video, or null if the capture failed.
 */
public interface IVideoSnapshotListener {
    void onSnapshot(Bitmap bitmap);
}
