/*
 * Lists notifications for one status type and device id, taken from saved state or arguments, in a
 * pull-to-refresh RecyclerView backed by the shared msgList. lazyInit loads the first batch
 * through loadData, a pull-to-refresh replaces the list through refreshData, and loadMoreData
 * appends pages requested with the cursor lastTimeStamp, the create time of the last loaded
 * message. MsgAdapter and MsgViewHolder read msgList directly, so each request callback first
 * updates msgList and then notifies the adapter. Tapping a row marks it read on the server and
 * opens MsgDetailActivity with the message serialized as JSON.
 */
package com.mibetro.midrive.app.mine.notifymsg.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AppBaseFragment;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;

import refresh.RefreshLayout;

import account.service.NotifyListRequest;
import account.service.NotifyStatusUpdater;

public class NotifyMsgFragment extends AppBaseFragment {

    private static final String TAG = NotifyMsgFragment.class.getSimpleName();
    /**
     * The same key stores the status type both in the fragment arguments and in the saved instance
     * state.
     */
    public static final String KEY_NOTIFY_STATUS_TYPE = "notify_status_type";
    private RecyclerView recyclerView;
    private MsgAdapter adapter;
    private List<NotifyMsg> msgList;
    private SmartRefreshLayout refreshLayout;
    /**
     * Paging cursor: set to the create timestamp of the last message of each loaded batch and
     * passed to getNotifyPage.
     */
    private Long lastTimeStamp;
    /**
     * Stays null when neither saved state nor arguments exist; getInt yields 0 when the key is
     * absent from a bundle.
     */
    private Integer statusType;
    private String deviceId = "";
    private View rootView;

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must already exist here, which holds because onCreate builds it before
        // createView runs.
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener (new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
            }
        });
    }

    private void showErrorSnack(String error) {
        // Stops the load-more indicator first so it does not keep spinning behind the error
        // message.
        finishRefresh();
        ((BaseActivity) requireActivity()).showSnack(error);
    }

    public NotifyMsgFragment() {
        // Required empty public constructor
    }

    /**
     * Only messages whose status is not 2 are sent; for example statuses 1, 2, 1 send the ids of
     * the first and third messages.
     */
    private void markAsRead(NotifyMsg... notifyMsgs) {
        List<Long> notifyMsgIds = new ArrayList<>();
        List<NotifyMsg> notifyMsgList = new ArrayList<>();
        for (NotifyMsg msg: notifyMsgs) {
            if(msg.getStatus() != 2) {
                notifyMsgIds.add(msg.getId());
                notifyMsgList.add(msg);
            }
        }

        // No request is made when every message already has status 2.
        if(notifyMsgIds.size() > 0)
            new NotifyStatusUpdater(getActivity(), new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    for (NotifyMsg msg: notifyMsgList) {
                        // Status 2 is set locally only after the server reports success, so
                        // bindView then hides the unread mark.
                        msg.setStatus(2);
                    }
                    // The whole list range is redrawn because the changed messages may sit at any
                    // positions.
                    adapter.notifyItemRangeChanged(0, msgList.size());
                    // Posts "auto_refresh" on the bus after a successful update so other observers
                    // of that key can reload.
                    LiveDataBus.getInstance().with("auto_refresh", String.class)
                            .postValue("auto_refresh");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            }).updateNotifyStatus(notifyMsgIds);
    }

    public void loadData() {
        new NotifyListRequest(getActivity(), new ResultCallback<List<NotifyMsg>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                recyclerView.setVisibility(View.INVISIBLE);
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<NotifyMsg> response) {
                // A null response keeps the previous msgList, unlike refreshData, which replaces
                // it even with null.
                if (response != null) {
                    msgList = response;
                }

                if (msgList == null || msgList.size() == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(R.mipmap.ic_empty_no_msg), getString(R.string.notify_msg_list_null));
                    return;
                } else{
                    int currentNum =  msgList.size();
                    // The cursor is taken from the last element, so the list must be non-empty,
                    // which the branch above guarantees.
                    lastTimeStamp = msgList.get(msgList.size() - 1).getCreateTimeStamp();
                    adapter.notifyDataSetChanged();
                }

            }
        }).getNotifyByStatus(statusType, deviceId);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // With a non-null container the two-argument inflate attaches the layout and returns
            // the container, so initView looks the ids up inside the container.
            initView(inflater.inflate(R.layout.fragment_notify_msg, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first load happens here, after the view exists, because the callbacks touch
        // recyclerView.
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Saved state wins over arguments so a recreated fragment keeps the filter it had.
         if (savedInstanceState != null) {
            statusType = savedInstanceState.getInt(KEY_NOTIFY_STATUS_TYPE);
            deviceId = savedInstanceState.getString("notify_plugin_device_id");
         } else if (getArguments() != null) {
            statusType = getArguments().getInt(KEY_NOTIFY_STATUS_TYPE);
            deviceId = getArguments().getString("notify_plugin_device_id");
        }
        LogUtils.e(TAG, "onCreate notify_status_type::" + statusType);

         adapter = new MsgAdapter();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
         // The device id is saved only together with a known status type.
         if (statusType != null) {
             outState.putInt(KEY_NOTIFY_STATUS_TYPE, statusType);
             outState.putString("notify_plugin_device_id", deviceId);
         }
    }

    public void loadMoreData() {

        new NotifyListRequest(getActivity(), new ResultCallback<List<NotifyMsg>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorSnack(errorMessage);
            }
            @Override
            public void onResponse(List<NotifyMsg> response) {
                // A batch of fewer than 10 is taken as the last one, so load-more is switched off;
                // a batch of 7 disables it, appends all 7 and moves the cursor to the seventh's
                // timestamp.
                if (response == null || response.size() < 10) {
                    refreshLayout.setEnableLoadMore(false);
                }
                if (response != null && response.size() > 0) {
                    // Appending requires msgList to be non-null, which holds only after an earlier
                    // load returned a list.
                    msgList.addAll(response);
                    adapter.notifyDataSetChanged();
                    lastTimeStamp = response.get(response.size() - 1 ).getCreateTimeStamp();
                }
                finishRefresh();
            }
        }).getNotifyPage(lastTimeStamp, statusType, deviceId);
    }


    public void refreshData() {

        new NotifyListRequest(getActivity(), new ResultCallback<List<NotifyMsg>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ((BaseActivity) getActivity()).showSnack(errorMessage);
                refreshLayout.finishRefresh();
            }
            @Override
            public void onResponse(List<NotifyMsg> response) {
                setListVisibility(View.VISIBLE);
                hideFullScreenError();
                // The pull-refresh indicator is stopped here directly, since finishRefresh only
                // stops the load-more indicator.
                refreshLayout.finishRefresh();

                // msgList is replaced by the new batch, so rows loaded through paging are dropped
                // on refresh.
                msgList = response;
                if (msgList == null || msgList.size() == 0) {
                    setListVisibility(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(R.mipmap.ic_empty_no_msg), getString(R.string.notify_msg_list_null));
                    return;
                }
                int currentNum =  msgList.size();
                // Load-more is re-enabled only when a full batch of at least 10 arrives, undoing
                // any earlier disable.
                if (currentNum >= 10) {
                    refreshLayout.setEnableLoadMore(true);
                }

                // The cursor restarts from the last message of the fresh batch.
                lastTimeStamp = response.get(response.size() - 1).getCreateTimeStamp();
                adapter.notifyDataSetChanged();
            }
        }).getNotifyByStatus(statusType, deviceId);
    }

    private void finishRefresh() {

        refreshLayout.finishLoadMore();
    }

    static String getLogTag() {
        return TAG;
    }

    public void onFirstVisible() {
        LogUtils.e(TAG, "onFirstVisible");
    }

    public void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    public class MsgAdapter extends RecyclerView.Adapter<MsgViewHolder> {

        @NonNull
        @Override
        public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_notify, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows before the first successful response leaves msgList set.
            return (msgList == null) ? 0 : msgList.size();
        }
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        ImageView markView;
        ImageView arrowView;
        View dividerView;

        NotifyMsg msg;
        int position;

        public MsgViewHolder(View itemView, int viewType) {
            super(itemView);
            position = viewType;
            titleView = (TextView) itemView.findViewById(R.id.notify_title);
            dateView = itemView.findViewById(R.id.notify_date);
            contentView = itemView.findViewById(R.id.notify_content);
            markView = itemView.findViewById(R.id.notify_mark);
            arrowView = itemView.findViewById(R.id.arrow_msg);
            dividerView = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            msg = msgList.get(position);
            titleView.setText(msg.getNotifyMsgHandler().getTitle(getContext()));
            // The date is left blank when the message has no create timestamp.
            if (msg != null && msg.getCreateTimeStamp() != null) {
                dateView.setText(DateUtils.formatSmartTime(dateView.getContext(), msg.getCreateTimeStamp()));
            } else {
                dateView.setText("");
            }
            // Only the text returned by AppUtils.getPrefixBeforeDelimiter for the handler's
            // message is shown in the row.
            contentView.setText(AppUtils.getPrefixBeforeDelimiter(msg.getNotifyMsgHandler().getMessage(getContext())));
            // Only status 1 shows the unread mark; status 2 and any other value hide it.
            if (msg.getStatus() == 1) {
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.INVISIBLE);
            }
            // The first row has no divider above it.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The server update runs asynchronously, so the detail screen opens without waiting
            // for it to finish.
            markAsRead(msg);

            // The message is passed to the detail screen as a fastjson string under the
            // "notify_detail" extra.
            String msgStr = JSON.toJSON(msg).toString();
            Intent intentMsg = new Intent();
            LogUtils.e(NotifyMsgFragment.getLogTag(), "notifyMsg =  " + msgStr);

            intentMsg.putExtra("notify_detail", msgStr);
            intentMsg.setClass(_mActivity, MsgDetailActivity.class);
            startActivity(intentMsg);
        }
    }



}
