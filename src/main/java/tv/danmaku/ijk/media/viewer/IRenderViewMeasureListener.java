package tv.danmaku.ijk.media.viewer;

/**
 * Told the size the video render view measured itself to, in px.
 */
public interface IRenderViewMeasureListener {
    void onMeasure(int width, int height);
}
