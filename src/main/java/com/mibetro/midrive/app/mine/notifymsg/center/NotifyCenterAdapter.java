package com.mibetro.midrive.app.mine.notifymsg.center;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is one message-category overview: logo, title, latest message text, time and unread
 * badge.
 */
public class NotifyCenterAdapter extends RecyclerView.Adapter<NotifyCenterAdapter.NotifyViewHolder> {

    private final MessageActivity activity;
    private ItemClickListener itemClickListener;

    public void setItems(List<NotifyOverViewWrap.NotifyOverView> items) {
        // Replaces the whole list and redraws every row. A null list shows as empty, because
        // getItemCount counts it as 0.
        this.items = items;
        notifyDataSetChanged();
    }

    private List<NotifyOverViewWrap.NotifyOverView> items = new ArrayList<>();

    private final NotifyPluginManager handlerProvider;

    public NotifyCenterAdapter(final MessageActivity activity) {
        this.activity = activity;
        // Turns each row's message into a handler that supplies the subtitle text.
        handlerProvider = NotifyPluginManager.getInstance(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull NotifyViewHolder holder, int position) {
        NotifyOverViewWrap.NotifyOverView item = items.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public NotifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotifyViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_center, parent, false)
        );
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(final String title, final NotifyMsg msg, int type, Integer unreadCount);
    }

    protected class NotifyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView logoView;
        TextView titleView;
        TextView subTitleView;
        TextView timeView;
        TextView countView;

        public NotifyViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = (CircleImageView) itemView.findViewById(R.id.ivLogo);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            subTitleView = (TextView) itemView.findViewById(R.id.tvSubTitle);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            countView = (TextView) itemView.findViewById(R.id.tvMessageCount);

            // The position is read at click time, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(final View view) {
            NotifyOverViewWrap.NotifyOverView item = items.get(getAdapterPosition());
            // A click is ignored when there is no listener or the row has no message.
            if (itemClickListener != null && item != null && item.getMsg() != null) {

                // Passes the title as displayed, so a row that cannot be resolved reports the
                // generic unknown title.
                itemClickListener.onItemClick((String) titleView.getText(), item.getMsg(), item.getType(), item.getUnreadCount());
            }
        }

        private void bindTypeInfo(final int type, final NotifyMsg msg) {
            NotifyMsgHandler notifyMsgHandler = msg != null ? msg.getNotifyMsgHandler() : null;
            // This default logo serves type 7 and any unlisted type. An unlisted type also gets an
            // empty title.
            int drawable = R.mipmap.dynamic_message_logo;

            String titleStr = "";
            switch (type) {
                case 1:
                    drawable = R.mipmap.traffic_card_message_logo;
                    titleStr = activity.getResources().getString(R.string.traffic_card);
                    break;
                case 2:
                // Types 2 and 9 share the system-notice logo and title.
                case 9:
                    drawable = R.mipmap.system_message_logo;
                    titleStr = activity.getResources().getString(R.string.system_notify);
                    break;
                case 4:
                    drawable = R.mipmap.smart_mirror_message_logo;
                    titleStr = activity.getResources().getString(R.string.plugin_select_device_type_smartmirror);
                    break;
                case 5:
                    drawable = R.mipmap.electrocar_message_logo;
                    titleStr = activity.getResources().getString(R.string.plugin_select_device_type_electricscooter);
                    break;
                case 6:
                    drawable = R.mipmap.calverel_message_logo;
                    titleStr = activity.getResources().getString(R.string.notify_intelligent_recorder);
                    break;
                case 7:
                    titleStr = activity.getResources().getString(R.string.dynamic_message);
                    break;
                case 8:
                    drawable = R.mipmap.cloud_message_logo;
                    titleStr = activity.getResources().getString(R.string.cloud_space);
                    break;
                default:
                    break;
            }

            // The handler check overrides the type mapping. A row with no message, or one that
            // cannot be resolved, shows the unknown logo and title whatever its type.
            if(notifyMsgHandler == null || !notifyMsgHandler.canResolve()){
                logoView.setImageResource(R.mipmap.unknow_message_logo);
                titleView.setText(activity.getResources().getString(R.string.notify_unknow_title));
            }else {
                logoView.setImageResource(drawable);
                titleView.setText(titleStr);
            }
        }

        public void bind(final NotifyOverViewWrap.NotifyOverView item) {
            // The handler can be null. The subtitle then stays empty.
            NotifyMsgHandler handler = handlerProvider.convertMessage(item.getMsg());
            String timeText = "";
            String subTitleText = "";
            // The time is shown only when both the message and its timestamp exist.
            if (item.getMsg() != null && item.getMsg().getCreateTimeStamp() != null) {
                timeText = DateUtils.formatSmartTime(activity, item.getMsg().getCreateTimeStamp());
            }
            if(handler != null) {
                subTitleText = handler.getMessage(activity);
            }
            bindTypeInfo(item.getType(), item.getMsg());

            timeView.setText(timeText);
            subTitleView.setText(subTitleText);

            Integer count = item.getUnreadCount();
            // The badge is hidden for a null, zero or negative count. Counts above 99 are capped,
            // so 150 shows "99+" while 42 shows "42". INVISIBLE keeps the badge's space, so the
            // row layout does not shift.
            if (count != null && count > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(count > 99 ? "99+" : String.valueOf(count));
            } else {
                countView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
