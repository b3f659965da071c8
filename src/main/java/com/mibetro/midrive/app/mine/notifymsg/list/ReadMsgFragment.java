/*
 * Notification list screen that shows one type's messages with CommonMsgAdapter on a light grey
 * background, paging by type from the last item's timestamp. On first display it sets the activity
 * title and hides the activity's right button, and onAllRead does nothing here.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;

public class ReadMsgFragment extends BaseMsgFragment<CommonMsgAdapter.CommonMsgHolder> {

    /**
     * The arguments are stored under the base class keys so BaseMsgFragment.onCreate can read them
     * back.
     */
    public static ReadMsgFragment newInstance(String title, int type, int count) {
        ReadMsgFragment readMsgFragment = new ReadMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_COUNT, count);
        readMsgFragment.setArguments(bundle);
        return readMsgFragment;
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.bg_f7f7f7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void lazyInit() {
        // The casts here and in createAdapter require the host activity to be a MessageActivity.
        super.lazyInit();
        ((MessageActivity) _mActivity).setTitle(this.title);
        ((MessageActivity) _mActivity).hideRightButton();
    }

    @Override
    public void onAllRead() {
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
    RecyclerView.Adapter<CommonMsgAdapter.CommonMsgHolder> createAdapter() {
        // Passes the base class's messages list, so the adapter shows exactly what showFirstPage
        // and showMorePage put into it.
        return new CommonMsgAdapter((MessageActivity) _mActivity, messages);
    }
}
