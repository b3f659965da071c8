/*
 * RecyclerView adapter that renders generic notifications as a title, content, a formatted time
 * and an optional action row. Each text comes from the NotifyMsgHandler that
 * NotifyPluginManager.convertMessage returns for the message. Tapping a row first sends a status
 * update if the message has status 1, then lets the message's own handler process the click. After
 * the server confirms, the item gets status 2, is redrawn and is posted on the
 * notify_msg_count_read bus channel.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import account.service.NotifyStatusUpdater;

public class CommonMsgAdapter extends RecyclerView.Adapter<CommonMsgAdapter.CommonMsgHolder> {

    private final CustomActivity activity;
    private final NotifyPluginManager handlerProvider;
    /**
     * Holds, by reference, whatever list the constructor or setMessages passes; when built from
     * the fragment, it is the same instance the fragment fills.
     */
    private List<NotifyMsg> items = new ArrayList<>();

    /**
     * Appends to the current list, which is the caller's own list when it was passed in by
     * reference, then redraws every row.
     */
    public void addMessages(List<NotifyMsg> messages) {
        this.items.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference, so later changes to the previous list are no longer shown.
     */
    public void setMessages(List<NotifyMsg> messages) {
        this.items = messages;
        notifyDataSetChanged();
    }

    public CommonMsgAdapter(CustomActivity activity, List<NotifyMsg> messages) {
        this.activity = activity;
        this.items = messages;
        handlerProvider = NotifyPluginManager.getInstance(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonMsgHolder holder, int position) {
        holder.bindView(position);
    }

    @NonNull
    @Override
    public CommonMsgHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new CommonMsgHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_common_message, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list, which setMessages(null) would produce, counts as empty.
        return items == null ? 0 : items.size();
    }


    public class CommonMsgHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView contentView;
        private final TextView actionView;
        private final RelativeLayout actionLayout;


        public CommonMsgHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            timeView = itemView.findViewById(R.id.tvTime);
            contentView = itemView.findViewById(R.id.tvMessageContent);
            actionView = itemView.findViewById(R.id.tvAction);
            actionLayout = itemView.findViewById(R.id.rlAction);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // NO_POSITION means the row has no current adapter position, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            NotifyMsg msg = items.get(position);
            // A message without a handler ignores taps entirely, and no status update is sent.
            if (msg.getNotifyMsgHandler() != null) {

                    markRead(msg, getAdapterPosition());

                msg.getNotifyMsgHandler().handleOnClick(activity, view);
            }
        }


        public void bindView(int position) {
            NotifyMsg msg = items.get(position);
            // The handler is obtained again on every bind rather than kept on the holder.
            NotifyMsgHandler notifyMsgHandler = handlerProvider.convertMessage(msg);
            titleView.setText(notifyMsgHandler.getTitle(activity));
            contentView.setText(notifyMsgHandler.getMessage(activity));

            // A message without a timestamp shows a blank time, which also clears text left over
            // from a recycled row.
            if (msg.getCreateTimeStamp() != null) {
                timeView.setText(DateUtils.formatSmartTime(activity, msg.getCreateTimeStamp()));
            } else {
                timeView.setText("");
            }

            // The action row shows only when the handler allows clicks, and its label comes from
            // getActionName.
            if(notifyMsgHandler.canClick()){
                actionLayout.setVisibility(View.VISIBLE);
                actionView.setText(notifyMsgHandler.getActionName(activity));
            }else{
                actionLayout.setVisibility(View.GONE);
            }
        }

        public void markRead(NotifyMsg msg, int position) {
            List<Long> ids = new ArrayList<>();
            // Only a message with status 1 is sent; any other status returns without a request.
            if (msg.getStatus() == 1) {
                ids.add(msg.getId());
            }
            if (ids.size() == 0) {
                return;
            }
            NotifyStatusUpdater notifyStatusUpdater = new NotifyStatusUpdater(activity, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    // On success, the in-memory item is set to 2 and its single row is redrawn at
                    // the position captured at tap time; failure leaves the item unchanged.
                    msg.setStatus(2);
                    notifyItemRangeChanged(position, 1);
                    LiveDataBus.getInstance().with("notify_msg_count_read", NotifyMsg.class).postValue(msg);

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });

            notifyStatusUpdater.updateNotifyStatus(ids);
        }
    }
}
