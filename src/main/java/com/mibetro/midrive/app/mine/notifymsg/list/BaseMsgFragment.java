/*
 * Base screen for a paged notification list: a refresh layout wraps a RecyclerView, and subclasses
 * supply its adapter, background colour and page loaders. onCreate reads the title, type and count
 * from the arguments, and lazyInit then triggers loadFirstPage. MsgPresenter answers through
 * showFirstPage or showMorePage, and each pass converts the messages, updates the shared messages
 * list the adapter reads and moves lastTimeStamp to the last item, which loadNextPage uses as its
 * cursor. Load-more stays enabled only while pages come back full at PAGE_SIZE.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import refresh.OnRefreshLoadMoreListener;
import refresh.RefreshLayout;

public abstract class BaseMsgFragment<V extends RecyclerView.ViewHolder> extends BaseMvpFragment<MsgView, MsgPresenter> implements MsgView {

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_COUNT = "count";
    /**
     * Page length asked of the presenter and the threshold for load-more: a page of 20 keeps it
     * on, while a page of 13 turns it off.
     */
    protected static final int PAGE_SIZE = 20;

    protected String title;
    protected int type;
    protected int count;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<V> adapter;
    protected MainRefreshFooter footer;
    /**
     * Cursor for the next page: the createTimeStamp of the last item shown, null until a non-empty
     * first page arrives.
     */
    public Long lastTimeStamp;
    protected NotifyPluginManager handlerProvider;

    /**
     * createAdapter hands this same list instance to the adapter, so clear and addAll here change
     * what the adapter displays; the list must be updated before the adapter is notified.
     */
    public List<NotifyMsg> messages = new ArrayList<>();


    @Override
    protected MsgPresenter createPresenter() {
        return new MsgPresenter();
    }

    @Override
    protected MsgView createMvpView() {
        return this;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container when one is given, so initViews
        // looks up the views inside it.
        View contentView = inflater.inflate(R.layout.fragment_common_message, container, true);
        initViews(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and count stay 0; with arguments but a missing key they become
        // -1. In either case the all_read result in showFirstPage is skipped.
        if (getArguments() != null) {
            title = getArguments().getString(KEY_TITLE);
            type = getArguments().getInt(KEY_TYPE, -1);
            count = getArguments().getInt(KEY_COUNT, -1);
        }
        handlerProvider = NotifyPluginManager.getInstance(_mActivity);

    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // A null result is set before loading; showFirstPage or onAllRead may later replace it
        // with an all_read bundle under the same request code.
        setFragmentResult(1, null);
        loadFirstPage();
    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }

    @Override
    public void showFirstPage(List<NotifyMsg> messages) {
        // An empty or null first page returns early, leaving the list, cursor and footer as they
        // were.
        if (messages == null || messages.size() <= 0) {
            return;
        }

        for (NotifyMsg msg : messages) {
            handlerProvider.convertMessage(msg);
        }
        this.messages.clear();
        this.messages.addAll(messages);
        adapter.notifyDataSetChanged();
        this.lastTimeStamp = messages.get(messages.size() - 1).getCreateTimeStamp();
        footer.setMore(messages.size() >= PAGE_SIZE);
        refreshLayout.setEnableLoadMore(messages.size() >= PAGE_SIZE);

        // For any type other than 7 with a positive count from the arguments, loading the first
        // page reports all_read for this type as the fragment result.
        if (this.type != 7 && count > 0) {
            LogUtils.d("common msg has unread change all read ");
            Bundle bundle = new Bundle();
            bundle.putBoolean("all_read", true);
            bundle.putInt("type", type);
            setFragmentResult(1, bundle);
        }

    }

    @Override
    public void showMorePage(List<NotifyMsg> messages) {
        // An empty page ends paging: the footer shows no more and load-more finishes with its
        // no-more-data flag set.
        if (messages == null || messages.size() == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }
        for (NotifyMsg msg : messages) {
            handlerProvider.convertMessage(msg);
        }
        this.messages.addAll(messages);
        this.lastTimeStamp = messages.get(messages.size() - 1).getCreateTimeStamp();
        footer.setMore(messages.size() >= PAGE_SIZE);
        // The third argument ends paging when the page is short, for example 7 < 20.
        refreshLayout.finishLoadMore(100, true, messages.size() < PAGE_SIZE);
        // The start index is the size before appending: 20 shown plus 7 new gives size 27, so the
        // range is inserted at 20 with a count of 7.
        adapter.notifyItemRangeInserted(this.messages.size() - messages.size(), messages.size());
    }

    abstract RecyclerView.Adapter<V> createAdapter();

    @ColorInt
    protected abstract int getBackgroundColor();

    protected abstract void loadFirstPage();

    protected abstract void loadNextPage();

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setBackgroundColor(getBackgroundColor());

        footer = new MainRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter(footer);
        // Pull-to-refresh does nothing; only load-more is wired, to the subclass's loadNextPage.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // createAdapter runs here, after onCreate, so subclasses can use _mActivity and the
        // messages field.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the presenter to mark every message of this type read; a successful result arrives in
     * onAllRead.
     */
    public void confirmMarkAllRead() {
        presenter.markAllRead(type);
    }

}
