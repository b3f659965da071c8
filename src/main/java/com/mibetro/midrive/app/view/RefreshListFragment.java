/*
 * Supplies a pull-to-refresh list screen for subclasses: it inflates a SmartRefreshLayout around a
 * RecyclerView and routes its two gestures to the abstract onRefresh and onLoadMore. The adapter,
 * layout manager, decoration and motion-splitting setters store their value and apply it at once
 * if the list exists. initViews applies the stored values after inflation, so those setters may be
 * called before or after createView. The other helpers act on refreshLayout directly and need the
 * view created first.
 */
package com.mibetro.midrive.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;

import java.util.Objects;

import refresh.OnRefreshLoadMoreListener;
import refresh.RefreshLayout;

public abstract class RefreshListFragment extends BaseFragment {

    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    public RecyclerView.LayoutManager layoutManager;

    public RecyclerView.ItemDecoration itemDecoration;

    private RecyclerView.Adapter adapter;

    /**
     * Remembered so that disableMotionSplitting called before view creation still takes effect in
     * initViews.
     */
    private boolean motionSplitDisabled;

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));

        if (layoutManager != null)
            recyclerView.setLayoutManager(layoutManager);

        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);

        if (adapter != null)
            recyclerView.setAdapter(adapter);

        if (motionSplitDisabled)
            recyclerView.setMotionEventSplittingEnabled(false);

        // The hooks are named the other way round: a pull (and autoRefresh) goes to onLoadMore,
        // which reloads the first page; load-more goes to onRefresh, which appends the next one.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                RefreshListFragment.this.onLoadMore(refreshlayout);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                RefreshListFragment.this.onRefresh(refreshlayout);
            }
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup mainContainer, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns mainContainer, so initViews finds the ids by
        // searching the container.
        View rootView = inflater.inflate(R.layout.fragment_smart, mainContainer, true);
        initViews(rootView);
    }

    /**
     * Each call after view creation adds another decoration, while only the latest is remembered
     * for initViews.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    public void disableMotionSplitting() {
        this.motionSplitDisabled = true;
        if (recyclerView != null) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }
    }

    protected void showMessage(String message) {
        refreshLayout.finishLoadMore();
        FragmentActivity activity = getActivity();
        // Throws if the fragment is detached; the activity must be a BaseProjectActivity or the
        // cast fails.
        Objects.requireNonNull(activity);
        ((BaseProjectActivity) activity).showSnack(message);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Only a LinearLayoutManager is accepted here, though the field holds any layout manager.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public abstract void onRefresh(RefreshLayout refreshlayout);

    public abstract void onLoadMore(RefreshLayout refreshlayout);

    protected void finishRefreshing() {
        // The hooks are swapped, so the layout's load-more state serves the subclass's onRefresh,
        // and this call ends that state.
        refreshLayout.finishLoadMore();
    }

    public void setRefreshEnabled(boolean enabled) {
        // Toggles the layout's load-more gesture, which drives the subclass's onRefresh.
        refreshLayout.setEnableLoadMore(enabled);
    }

    public void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    protected void setLoadMoreEnabled(boolean enable) {
        // Toggles the layout's pull gesture, which drives the subclass's onLoadMore.
        refreshLayout.setEnableRefresh(enable);
    }

    public void setFooterEnabled(boolean enable) {
        // Passes the flag to finishRefresh, ending the layout's pull state.
        refreshLayout.finishRefresh(enable);
    }

}
