/*
 * Lists the pull-to-refresh states, each tagged with three flags fixed at construction, and splits
 * them between the header side (pull down, refresh) and the footer side (pull up, load).
 */
package constant;

/**
 * States of a pull-to-refresh layout, from idle through dragging, releasing, working and finishing.
 */
public enum RefreshState {
    None(false, false, false),
    PullDownToRefresh(true, false, false),
    PullUpToLoad(true, false, false),
    PullDownCanceled(false, false, false),
    PullUpCanceled(false, false, false),
    ReleaseToRefresh(true, false, false),
    ReleaseToLoad(true, false, false),
    RefreshReleased(false, true, false),
    LoadReleased(false, true, false),
    Refreshing(false, true, true),
    Loading(false, true, true),
    RefreshFinish(false, false, false),
    LoadFinish(false, false, false);

    /**
     * Only the pull and release-to-trigger states are dragging; the released and working states
     * are released, and only Refreshing and Loading are opening.
     */
    public final boolean isDragging;
    public final boolean isReleased;
    public final boolean isOpening;

    RefreshState(boolean dragging, boolean released, boolean opening) {
        this.isDragging = dragging;
        this.isReleased = released;
        this.isOpening = opening;
    }

    /**
     * None belongs to neither side, so both isHeader and isFooter return false for it.
     */
    public boolean isHeader() {
        return this == PullDownToRefresh || this == PullDownCanceled || this == ReleaseToRefresh
                || this == RefreshReleased || this == Refreshing || this == RefreshFinish;
    }

    public boolean isFooter() {
        return this == PullUpToLoad || this == PullUpCanceled || this == ReleaseToLoad
                || this == LoadReleased || this == Loading || this == LoadFinish;
    }
}
