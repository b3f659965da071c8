/*
 * Receives the layout that started refreshing, so it can call finishRefresh.
 */
package refresh;

import androidx.annotation.NonNull;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
