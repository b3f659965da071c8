/*
 * Headers, footers and listeners see and drive the container through this interface. Setters and
 * finish methods return a RefreshLayout, so their calls can be chained; a refresh or load started
 * by the user or by autoRefresh is ended through the matching finish method.
 */
package refresh;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import constant.RefreshState;

/**
 * Pull-to-refresh container seen by headers, footers and listeners.
 */
public interface RefreshLayout {

    @NonNull
    ViewGroup getLayout();

    @NonNull
    RefreshState getState();

    @Nullable
    RefreshHeader getRefreshHeader();

    @Nullable
    RefreshFooter getRefreshFooter();

    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header);

    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * Marks whether every item is loaded; the footer's setNoMoreData decides whether it shows that
     * itself.
     */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    /** Ends a running refresh successfully after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    /** A non-null noMoreData also sets whether more data remains. */
    RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /**
     * Here noMoreData is a plain boolean, so unlike finishRefresh it cannot be left unset.
     */
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    RefreshLayout resetNoMoreData();

    boolean autoRefresh();

    boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly);

    boolean isRefreshing();

    boolean isLoading();
}
