package listener;

import androidx.annotation.NonNull;

import constant.RefreshState;
import refresh.OnRefreshLoadMoreListener;
import refresh.RefreshFooter;
import refresh.RefreshHeader;
import refresh.RefreshLayout;

/**
 * Every event of a refresh layout in one listener: refresh and load-more, header and footer
 * movement, release, start and finish, and state changes.
 */
public interface RefreshMultiListener extends OnRefreshLoadMoreListener {

    /** The header moved; percent is offset / headerHeight. */
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    /** Released past the trigger point; the refresh is about to start. */
    void onHeaderReleased(RefreshHeader header, int offset, int headerHeight);

    /** The refresh started with the header open. */
    void onHeaderStartAnimator(RefreshHeader header, int offset, int headerHeight);

    void onHeaderFinish(RefreshHeader header, boolean success);

    void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight);

    void onFooterReleased(RefreshFooter footer, int offset, int footerHeight);

    void onFooterStartAnimator(RefreshFooter footer, int offset, int footerHeight);

    void onFooterFinish(RefreshFooter footer, boolean success);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
