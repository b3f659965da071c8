/*
 * Receives the layout that started loading more, so it can call finishLoadMore.
 */
package refresh;

import androidx.annotation.NonNull;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
