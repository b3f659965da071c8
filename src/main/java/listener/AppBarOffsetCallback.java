package listener;

/**
 * Told how far an AppBarLayout is open each time its offset changes.
 */
public interface AppBarOffsetCallback {

    /**
     * @param isExpand the bar is fully open
     * @param isClose  the bar is fully collapsed
     */
    void onStateChanged(boolean isExpand, boolean isClose);
}
