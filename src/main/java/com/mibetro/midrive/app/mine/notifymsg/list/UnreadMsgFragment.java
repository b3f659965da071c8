/*
 * Notification list screen that uses CommunityMsgAdapter on a white background and adds a clean
 * button to the activity toolbar. Pressing the button shows a snack when no loaded message has
 * status 1; otherwise it opens a confirmation dialog whose confirm button calls
 * confirmMarkAllRead. When the presenter reports success, onAllRead sets every loaded message to
 * status 2, redraws the list and reports all_read for this type as the fragment result.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class UnreadMsgFragment extends BaseMsgFragment<CommunityMsgAdapter.CommunityMsgHolder> {

    /**
     * Cancel dismisses the dialog, and confirm sends the mark-all-read request through the base
     * class.
     */
    private void showMarkAllReadDialog(List<NotifyMsg> messages) {
        ActionDialog mHintDialog = new ActionDialog(_mActivity);
        mHintDialog.setMessage(getString(R.string.notify_msg_mark_all_read_confirm));
        mHintDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintDialog.dismiss();
            }
        });
        mHintDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMarkAllRead();
            }
        });
        mHintDialog.show();
    }

    public static UnreadMsgFragment newInstance(String title, int type, int count) {
        UnreadMsgFragment unreadMsgFragment = new UnreadMsgFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_COUNT, count);
        unreadMsgFragment.setArguments(bundle);
        return unreadMsgFragment;
    }

    @Override
    public void onAllRead() {
        // Local statuses are set to 2 to match the successful request, so the read marks disappear
        // on redraw.
        for (NotifyMsg msg : messages) {
            msg.setStatus(2);
        }
        adapter.notifyDataSetChanged();
        Bundle bundle = new Bundle();
        bundle.putBoolean("all_read", true);
        bundle.putInt("type", type);
        // The same all_read bundle that showFirstPage can set, keyed by this fragment's type.
        setFragmentResult(1, bundle);
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.white);
    }

    @Override
    protected void loadFirstPage() {
        presenter.loadFirstPage(type, PAGE_SIZE);
    }

    @Override
    protected void loadNextPage() {
        presenter.loadMoreMsgs(type, lastTimeStamp, PAGE_SIZE);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        ((MessageActivity) _mActivity).setTitle(this.title);

        ((MessageActivity) _mActivity).setRightIconButton(R.drawable.ic_nav_clean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check looks only at loaded messages, so status 1 items on pages not yet
                // fetched do not open the dialog.
                if (messages.size() == 0 || getUnreadIds().size() == 0) {
                    showSnack(getString(R.string.notify_msg_no_unread));
                    return;
                }
                showMarkAllReadDialog(messages);

            }
        });

    }

    /**
     * Collects the ids of loaded messages with status 1; lazyInit uses only its size.
     */
    public List<Long> getUnreadIds() {
        List<Long> ids = new ArrayList<>();
        for (NotifyMsg msg : messages) {
            if (msg.getStatus() == 1) {
                ids.add(msg.getId());
            }
        }
        return ids;
    }

    @Override
    RecyclerView.Adapter<CommunityMsgAdapter.CommunityMsgHolder> createAdapter() {
        return new CommunityMsgAdapter((MessageActivity) _mActivity, messages);
    }
}
