/*
 * RecyclerView adapter for community notifications. When the converted handler is a
 * NotifyCommunityMsgBody, a row shows the sender's avatar and nickname, the detail text and time,
 * and a feed thumbnail with a play badge for fileType 1; any other handler gets a plain row with
 * its title and message. A mark is shown for status 1. Avatar taps open the sender's personal feed
 * page, while taps elsewhere send a status update for status 1 messages and then delegate to the
 * message's handler. Both kinds of tap pass through ClickThrottle first.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.service.NotifyPluginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import account.service.NotifyStatusUpdater;

public class CommunityMsgAdapter extends RecyclerView.Adapter<CommunityMsgAdapter.CommunityMsgHolder> {

    private final CustomActivity activity;
    private final NotifyPluginManager handlerProvider;
    /**
     * Assigned by reference in the constructor; the fragment passes its messages list, which it
     * keeps filling.
     */
    private List<NotifyMsg> items = new ArrayList<>();

    public CommunityMsgAdapter(CustomActivity activity, List<NotifyMsg> messages) {
        this.activity = activity;
        this.items = messages;
        handlerProvider = NotifyPluginManager.getInstance(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityMsgHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public CommunityMsgHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each holder keeps a reference to the adapter's list so onClick can look up the message
        // by position.
        return new CommunityMsgHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_community_message, viewGroup, false), items);
    }


    @Override
    public int getItemCount() {
        // Unlike CommonMsgAdapter, there is no null check here, so items must be non-null.
        return items.size();
    }

    public class CommunityMsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The same instance as the adapter's items when the holder was created.
         */
        private List<NotifyMsg> items;
        private ImageView avatarView;
        private View readMarkView;
        private TextView nameView;
        private TextView descView;
        private TextView timeView;
        private ImageView thumbView;
        private ImageView playView;


        public CommunityMsgHolder(@NonNull View itemView, List<NotifyMsg> items) {
            super(itemView);
            this.items = items;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            readMarkView = itemView.findViewById(R.id.iv_read_mark);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            playView = itemView.findViewById(R.id.iv_play);
            // The avatar and the row share one listener, and onClick tells them apart by view id.
            avatarView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(NotifyMsg msg) {
            playView = (ImageView) itemView.findViewById(R.id.iv_play);
            // Branches on the runtime type of the handler that convertMessage returns.
            NotifyMsgHandler handler = handlerProvider.convertMessage(msg);
            if (handler instanceof NotifyCommunityMsgBody) {
                NotifyCommunityMsgBody body = (NotifyCommunityMsgBody) handler;
                //set avatar
                NotifyCommunityMsgBody.UserInfo userInfo = body.getUserInfo();
                // Missing user info or an empty URL falls back to the default avatar; every path
                // sets the image, so a recycled row does not keep the previous sender's picture.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.faceImageUrl)) {
                    ImageLoader2.loadUrlWithPlaceholder(avatarView, userInfo.faceImageUrl, R.mipmap.ic_avatar_default);
                } else {
                    avatarView.setImageResource(R.mipmap.ic_avatar_default);
                }
                if (userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) {
                    nameView.setText(userInfo.nickName);
                } else {
                    nameView.setText("");
                }

                String detailContent = body.getDetailContent(activity);

                descView.setText(detailContent);

                // Time and thumbnail are made visible again here because the non-community branch
                // hides them on rows that get recycled.
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(body.getDetailDes(activity));

                thumbView.setVisibility(View.VISIBLE);
                NotifyCommunityMsgBody.FeedInfo feedInfo = body.getFeedInfo();
                if (feedInfo != null && !TextUtils.isEmpty(feedInfo.compressedUrl)) {
                    ImageLoader2.loadUrlWithPlaceholder(thumbView, feedInfo.compressedUrl, R.drawable.bg_default_image);
                } else {
                    thumbView.setImageResource(R.drawable.bg_default_image);
                }

                // fileType is boxed, so it is null-checked before the comparison; only the value 1
                // shows the play badge.
                if (feedInfo != null && feedInfo.fileType != null && feedInfo.fileType == 1) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                }

            } else {
                // Non-community handlers get the default avatar and no time, thumbnail or play
                // badge.
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
                nameView.setText(handler.getTitle(nameView.getContext()));
                descView.setText(handler.getMessage(nameView.getContext()));
                timeView.setVisibility(View.GONE);
                thumbView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }

            // The mark depends only on status: it is visible for 1 and gone for anything else,
            // including the 2 set after markRead succeeds.
            readMarkView.setVisibility(msg.getStatus() == 1 ? View.VISIBLE : View.GONE);

        }

        /**
         * Same flow as in CommonMsgAdapter: only a status 1 message triggers a request, and
         * success sets status 2, redraws that row so the mark disappears, and posts the message on
         * notify_msg_count_read.
         */
        public void markRead(NotifyMsg msg, int position) {
            List<Long> ids = new ArrayList<>();
            if (msg.getStatus() == 1) {
                ids.add(msg.getId());
            }
            if (ids.size() == 0) {
                return;
            }
            NotifyStatusUpdater notifyStatusUpdater = new NotifyStatusUpdater(activity, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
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


        @Override
        public void onClick(View v) {
            // Taps that ClickThrottle.isFastClick reports are dropped before any lookup.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            NotifyMsg msg = items.get(position);
            if (msg != null && msg.getNotifyMsgHandler() != null) {
                // Avatar taps open the sender's page and do not mark the message read. Only a
                // NotifyCommunityMsgBody handler has a sender to open; any other type does nothing.
                if (v.getId() == R.id.iv_avatar) {
                    if (!(msg.getNotifyMsgHandler() instanceof NotifyCommunityMsgBody)) {
                        return;
                    }
                    NotifyCommunityMsgBody notifyCommunityMsgBody = (NotifyCommunityMsgBody) msg.getNotifyMsgHandler();
                    NotifyCommunityMsgBody.UserInfo userInfo = notifyCommunityMsgBody.getUserInfo();
                    if (userInfo == null) {
                        return;
                    }
                    // The sender's userId is passed under user_id to the personal feed route.
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", userInfo.userId);
                    RouteNavigator.navigateToWithBundle("/app_second/feed/personal", activity, bundle);
                } else {
                    // The status update is started before the handler runs, without waiting for
                    // its result.
                    markRead(msg, getAdapterPosition());
                    msg.getNotifyMsgHandler().handleOnClick(activity, v);
                }
            }
        }
    }
}
