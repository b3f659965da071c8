/*
 * Shows the notification message list by overriding the paging hooks of BaseMsgFragment. Each page
 * is requested from the presenter with a size of 20, and later pages carry the inherited
 * lastTimeStamp cursor. Once a non-empty page has been added to the rows, the presenter is asked
 * to mark all messages read.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

public class NotifyMsgListFragment extends BaseMsgFragment<CommonMsgAdapter.CommonMsgHolder> {

    /**
     * The argument bundle is attached but carries no values.
     */
    public static NotifyMsgListFragment newInstance() {
        NotifyMsgListFragment fragment = new NotifyMsgListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        _mActivity.setTitle(getString(R.string.usercenter_notify_msg));

    }

    @Override
    protected void loadFirstPage() {

        presenter.refreshMsgs(20);
    }

    @Override
    protected void loadNextPage() {
        // The next page is keyed by the inherited lastTimeStamp cursor rather than by a page
        // number.
        presenter.loadOlderMsgs(lastTimeStamp ,20);
    }

    @Override
    protected RecyclerView.Adapter<CommonMsgAdapter.CommonMsgHolder> createAdapter() {
        // The cast requires the host activity to be a MessageActivity; any other host throws
        // ClassCastException when the adapter is built.
        return new CommonMsgAdapter(   (MessageActivity)_mActivity, messages);
    }

    @Override
    public void onAllRead() {

    }

    @Override
    public void showMorePage(List<NotifyMsg> list) {
        // An empty page shows the full-screen empty state instead of adding rows, but only when
        // no rows have been loaded yet.
        if (list.size() == 0 && messages.size() == 0) {
            showFullScreenError(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_empty_no_msg, null),
                    getString(R.string.notify_msg_list_null));
        } else {
            super.showMorePage(list);
            // The read call is made only after rows were added, so an empty later page never
            // triggers it.
            if (list.size() > 0) {
                presenter.markAllRead(null);
            }
        }
    }

    @Override
    protected int getBackgroundColor() {
        return  ContextCompat.getColor(_mActivity,R.color.bg_f7f7f7);
    }

}
