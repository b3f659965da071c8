package refresh;

import android.view.View;

import androidx.annotation.NonNull;

import constant.RefreshState;

/**
 * A part of a refresh layout (header or footer) that follows the drag and the refresh state.
 */
public interface RefreshComponent {

    @NonNull
    View getView();

    /** Called when the layout measured the component: height is its extent, maxDragHeight the drag limit. */
    void onInitialized(@NonNull RefreshLayout layout, int height, int maxDragHeight);

    /** Called while dragging or rebounding: percent is offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Called when the refresh or load starts. */
    void onStart(@NonNull RefreshLayout layout, int height, int maxDragHeight);

    /**
     * Called when the work finished.
     *
     * @return how long in ms the finished look stays before the component closes
     */
    int onFinish(@NonNull RefreshLayout layout, boolean success);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
