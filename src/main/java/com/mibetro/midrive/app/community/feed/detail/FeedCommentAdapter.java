/*
 * Lists a feed's replies in a RecyclerView, or a single placeholder row while showEmpty() is in
 * force. setReplies and replaceReplies swap the backing list and clear the empty flag;
 * appendReplies adds to the current list in place. Each CommentViewHolder renders one reply as
 * avatar, name, time and text with an optional @recipient prefix. Avatar clicks open the poster's
 * personal page, and other row clicks go to OnReplyClickListener.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.CommentViewHolder> {
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_COMMENT = 2;

    private BaseFeedDetailFragment callback;
    private List<FeedReply> replies;

    private OnReplyClickListener replyListener;

    /**
     * When true the adapter reports exactly one item of VIEW_TYPE_EMPTY, whatever replies holds.
     */
    private boolean isEmpty;

    public FeedCommentAdapter(BaseFeedDetailFragment callback, OnReplyClickListener listener) {
        replies = new ArrayList<>();
        this.callback = callback;
        this.replyListener = listener;
    }

    /**
     * Stores the caller's list itself, not a copy, so a later appendReplies adds into that same
     * list, which must therefore be mutable.
     */
    public void setReplies(List<FeedReply> replies) {
        isEmpty = false;
        this.replies = replies;
        notifyDataSetChanged();
    }

    public void showEmpty() {
        isEmpty = true;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the current end and notifies only the new range: with 10 replies and 5 new ones
     * this calls notifyItemRangeInserted(10, 5).
     */
    public void appendReplies(List<FeedReply> replies) {
        int start = this.replies.size();
        this.replies.addAll(replies);
        notifyItemRangeInserted(start, replies.size());
    }

    public void replaceReplies(List<FeedReply> replies) {
        isEmpty = false;
        this.replies = replies;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // setReplies and replaceReplies swap the list object, so a holder created earlier would
        // otherwise index the old list.
        holder.replies = replies;
        holder.bindView(position);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder is given the current list reference again on every bind.
        return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == VIEW_TYPE_COMMENT ? R.layout.item_feed_comment : R.layout.item_feed_comment_empty, parent, false), replies, replyListener);
    }

    @Override
    public int getItemCount() {
        return isEmpty ? 1 : replies.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same type, decided only by the empty flag.
        return isEmpty ? VIEW_TYPE_EMPTY : VIEW_TYPE_COMMENT;
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView usernameView;
        private TextView timeView;
        private TextView replyView;
        private OnReplyClickListener listener;
        private List<FeedReply> replies;
        private FeedReply currentReply;

        public CommentViewHolder(@NonNull View itemView, List<FeedReply> replies, OnReplyClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.replies = replies;
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            replyView = (TextView) itemView.findViewById(R.id.tv_reply);
            // findViewById returns null when the inflated layout lacks iv_avatar, so that listener
            // is attached only if the view exists; the whole row is always clickable.
            if (avatarView != null) {
                avatarView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            // With an empty list nothing is bound, so the placeholder row never indexes replies in
            // that case.
            if (replies != null && replies.size() > 0) {

                currentReply = replies.get(position);

                if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getFaceImageUrl())) {
                    ImageLoader2.loadUrlWithPlaceholder(avatarView, currentReply.replyUser.getFaceImageUrl(), R.mipmap.ic_avatar_default);
                } else {
                    avatarView.setImageResource(R.mipmap.ic_avatar_default);
                }
                if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getNickName())) {
                    usernameView.setText(currentReply.replyUser.getNickName());
                } else {
                    usernameView.setText(String.valueOf(currentReply.userId));
                }
                // createTime goes to Date(long), so it is read as milliseconds since the epoch.
                timeView.setText(AppUtils.formatCommentTime(new Date(currentReply.createTime), null, timeView.getContext()));

                // A non-null toUserId adds the receiver's nickname and needs receiver to be
                // non-null. Example: receiver Ann, text hi gives "@Ann:hi"; desc has 4 chars, so
                // the colored span covers 0..5 ("@Ann:" with the colon) and the dark span covers
                // "hi".
                String desc = currentReply.toUserId == null ? "" : "@" + currentReply.receiver.getNickName();
                if (!TextUtils.isEmpty(desc)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(desc + ":" + currentReply.text);
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#12C6CE"));
                    ForegroundColorSpan grayBlackSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    builder.setSpan(greenSpan, 0, desc.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(grayBlackSpan, desc.length() + 1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    replyView.setText(builder);
                } else {
                    replyView.setText(currentReply.text);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The placeholder row is clickable too, so with an empty list this returns before
            // getAdapterPosition() is used as an index.
            if (replies == null || replies.size() == 0) {
                return;
            }
            // Only the avatar id navigates; clicks on the row itself go to the reply listener with
            // the reply at the holder's current adapter position.
            if (v.getId() == R.id.iv_avatar) {
                if (replies.get(getAdapterPosition()) != null && replies.get(getAdapterPosition()).userId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("user_id", replies.get(getAdapterPosition()).userId);
                    RouteNavigator.navigateFromContext("/app_second/feed/personal", v.getContext(), bundle, true);
                }
            } else if (listener != null) {
                listener.onReplyClick(v, replies.get(getAdapterPosition()));
            }
        }
    }

    public interface OnReplyClickListener {
        void onReplyClick(View view, FeedReply reply);
    }
}
