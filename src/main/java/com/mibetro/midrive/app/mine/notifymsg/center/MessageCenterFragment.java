/*
 * Runs the message centre as the view of an MVP pair. NotifyCenterPresenter fetches the per-type
 * overviews and calls back showOverviews, showMoreOverviews or showError, which fill the shared
 * items list behind NotifyCenterAdapter. Tapping a row starts a message list fragment for a
 * result, and when that list reports all read, the type's unread count is zeroed here. Every
 * change to items ends in postUnreadTotal, which recomputes the unread sum, stores it in count and
 * posts it on the LiveDataBus.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.notifymsg.list.ReadMsgFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.UnreadMsgFragment;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre: one row per message type with its latest message and unread count. A row opens
 * that type's list; dynamic messages (type 7) open the list with mark-all-read, other types the
 * plain list, which the server marks read as it is shown.
 */
public class MessageCenterFragment extends BaseMvpFragment<NotifyCenterView, NotifyCenterPresenter> implements NotifyCenterView {

    private static final String KEY_COUNT = "count";
    /** Type of the community (likes, replies) messages. */
    private static final int TYPE_DYNAMIC = 7;
    private static final int REQUEST_MSG_LIST = 1;

    private SmartRefreshLayout refreshLayout;
    private NotifyCenterAdapter adapter;
    private final List<NotifyOverViewWrap.NotifyOverView> items = new ArrayList<>();
    /** Unread total passed by the opener, shown until the overview arrives. */
    private int count;

    /**
     * The unread count given here only decides, in lazyInit, whether the first load shows a
     * progress indicator.
     */
    public static MessageCenterFragment newInstance(int count) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected NotifyCenterPresenter createPresenter() {
        return new NotifyCenterPresenter();
    }

    @Override
    protected NotifyCenterView createMvpView() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            count = getArguments().getInt(KEY_COUNT, 0);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach set to true into the container supplied by the base fragment.
        View contentView = inflater.inflate(R.layout.fragment_message_center, container, true);
        refreshLayout = contentView.findViewById(R.id.smartLayout);
        // Pull to refresh reloads the overviews without the progress indicator; paging by pull-up
        // is disabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> presenter.loadOverviews(false));
        RecyclerView recyclerView = contentView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new NotifyCenterAdapter((MessageActivity) _mActivity);
        // items is handed to the adapter once and is afterwards only changed in place, each time
        // followed by a notify call.
        adapter.setItems(items);
        adapter.setItemClickListener(this::openList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // A first load shows progress only when the opener reported unread messages: count 3 shows
        // it, while count 0 loads silently.
        presenter.loadOverviews(count > 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The message lists change the title and the right button; put the centre's back.
        MessageActivity activity = (MessageActivity) _mActivity;
        activity.setTitle(getString(R.string.message_center));
        activity.hideRightButton();
    }

    private void openList(String title, NotifyMsg msg, int type, Integer unreadCount) {
        // A null count from the row is treated as 0 before it is handed to the list.
        int unread = unreadCount == null ? 0 : unreadCount;
        if (type == TYPE_DYNAMIC) {
            // Both branches use REQUEST_MSG_LIST, so onFragmentResult handles the reply of either
            // list the same way.
            startForResult(UnreadMsgFragment.newInstance(title, type, unread), REQUEST_MSG_LIST);
        } else {
            startForResult(ReadMsgFragment.newInstance(title, type, unread), REQUEST_MSG_LIST);
        }
    }

    /**
     * A list reports {"all_read": true, "type": t} once its messages are read; that type's badge
     * is cleared and the new total is posted for the Me tab.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MSG_LIST || data == null || !data.getBoolean("all_read")) {
            return;
        }
        int type = data.getInt("type", -1);
        // Each row whose type equals the reported one is zeroed; the -1 default applies when the
        // reply carries no type.
        for (NotifyOverViewWrap.NotifyOverView item : items) {
            if (item.getType() == type) {
                item.setUnreadCount(0);
            }
        }
        adapter.notifyDataSetChanged();
        postUnreadTotal();
    }

    @Override
    public void showOverviews(List<NotifyOverViewWrap.NotifyOverView> overviews) {
        refreshLayout.finishRefresh();
        items.clear();
        // A null list from the presenter is treated as empty and leads to the empty-state screen.
        if (overviews != null) {
            items.addAll(overviews);
        }
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            showFullScreenError(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_empty_no_msg, null),
                    getString(R.string.notify_msg_list_null));
        } else {
            hideFullScreenError();
        }
        postUnreadTotal();
    }

    @Override
    public void showMoreOverviews(List<NotifyOverViewWrap.NotifyOverView> overviews) {
        if (overviews == null || overviews.isEmpty()) {
            return;
        }
        // New rows go after the existing ones; with 4 rows and 3 new overviews, positions 4 to 6
        // are reported as inserted.
        int start = items.size();
        items.addAll(overviews);
        adapter.notifyItemRangeInserted(start, overviews.size());
        postUnreadTotal();
    }

    @Override
    public void showError(Throwable throwable) {
        // finishRefresh(false) ends a running pull-to-refresh as failed, and the rows already
        // shown stay.
        refreshLayout.finishRefresh(false);
        showSnack(throwable.getMessage());
    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }

    private void postUnreadTotal() {
        int total = 0;
        for (NotifyOverViewWrap.NotifyOverView item : items) {
            // Null counts count as 0; for example, rows with 3, null and 2 unread give a total of
            // 5.
            total += item.getUnreadCount() == null ? 0 : item.getUnreadCount();
        }
        // From here on, count follows the rows instead of the opener's number, and observers of
        // this bus key receive the same total.
        count = total;
        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class).postValue(total);
    }
}
