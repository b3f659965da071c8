package tv.danmaku.ijk.media.viewer;

/**
 * Told when the RS overlay is opened (true) or closed.
 */
public interface IRsViewOpenListener {
    void update(boolean open);
}
