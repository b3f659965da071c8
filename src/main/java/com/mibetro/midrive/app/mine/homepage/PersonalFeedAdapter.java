/*
 * Extends the shared feed adapter with two extra row kinds for a personal feed: a single
 * placeholder row for an empty list, and a compact row for feeds whose status is 1, which shows
 * only the creation time and a delete button. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder routes binding; any other
 * type goes to FeedAdapter. showEmpty turns on empty mode and clears the item list, and hideEmpty
 * turns it off. The empty-row action and the delete-button visibility are read from fields when
 * rows bind, so their setters affect only rows bound afterwards.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;

import java.util.Date;
import java.util.List;

public class PersonalFeedAdapter extends FeedAdapter {
    /**
     * These row types are handled by this subclass; any other type value is created and bound by
     * FeedAdapter.
     */
    private static final int VIEW_TYPE_EMPTY = 10;
    private static final int VIEW_TYPE_DELETE = 11;
    private boolean emptyActionVisible;
    private View.OnClickListener emptyActionListener;
    private PersonalFeedFragment.ItemClickListener deleteListener;
    /**
     * Read in DeleteViewHolder.bind, so a change shows only on rows bound after it.
     */
    private boolean deleteVisible;
    /**
     * While true, getItemCount reports 1 and position 0 is the placeholder row, whatever feedItems
     * holds.
     */
    private boolean emptyMode;

    /**
     * deleteListener receives the delete-button taps from status-1 rows; everything else goes to
     * the base adapter.
     */
    public PersonalFeedAdapter(Activity activity, FeedActionListener actionListener,
                               PersonalFeedFragment.ItemClickListener deleteListener, List<BaseFeedFragment.FeedItem> feedItems, int otherWidth, int otherHeight) {
        super(activity, feedItems, otherWidth, otherHeight, actionListener);
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check must come first, because showEmpty clears feedItems and feedItems.get(0)
        // would then have nothing to read.
        if (emptyMode && position == 0) {
            return VIEW_TYPE_EMPTY;
        }
        // getStatus() is boxed, so it is null-checked before the comparison unboxes it; status 1
        // gives the delete row, while 0 or null falls through to the base type.
        if (feedItems.get(position).feed.getStatus() != null
                && feedItems.get(position).feed.getStatus() == 1){
            return VIEW_TYPE_DELETE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type onCreateViewHolder used, so each cast matches the holder
        // built for that type.
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            ((EmptyViewHolder) holder).updateActionVisibility();
        } else if(getItemViewType(position) == VIEW_TYPE_DELETE){
            ((DeleteViewHolder) holder).bind(feedItems.get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            return new PersonalFeedAdapter.EmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_empty, parent, false));
        } else if(viewType == VIEW_TYPE_DELETE){
            return new PersonalFeedAdapter.DeleteViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_feed_delete, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    public void setEmptyAction(boolean emptyActionVisible, View.OnClickListener emptyActionListener) {
        this.emptyActionVisible = emptyActionVisible;
        this.emptyActionListener = emptyActionListener;
    }

    /**
     * Clears the list in place and notifies, so the single placeholder row replaces every feed
     * row.
     */
    public void showEmpty() {
        emptyMode = true;
        if(feedItems != null) {
            feedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Only drops the flag; the list redraws with real rows once items are supplied and the adapter
     * is notified.
     */
    public void hideEmpty() {
        emptyMode = false;
    }

    @Override
    public int getItemCount() {
        return emptyMode ? 1 : super.getItemCount();
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    private class DeleteViewHolder extends RecyclerView.ViewHolder {
        private BaseFeedFragment.FeedItem feedItem;
        private TextView timeView;
        private TextView deleteView;

        public DeleteViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            // The listener is attached once per holder and reads feedItem at click time, so it
            // reports the last feed bound and the holder's current position.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onItemClick(v, feedItem.feed, getBindingAdapterPosition());
                }
            });
        }

        public void bind(BaseFeedFragment.FeedItem feedItem) {
            this.feedItem = feedItem;
            // createTime is boxed; when present it is wrapped in a Date as milliseconds and
            // formatted by FeedUtils.
            if(feedItem.feed.getCreateTime() != null){
                timeView.setText(com.mibetro.midrive.app.utils.FeedUtils.formatFeedTime(timeView.getContext(), new Date(this.feedItem.feed.getCreateTime())));
            } else {
                // Holders are recycled, so the text is cleared explicitly rather than left showing
                // a previous feed's time.
                timeView.setText("");
            }
            if(deleteVisible){
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView actionView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.txt_action);
            // Taps are ignored until setEmptyAction has supplied a listener.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyActionListener != null) {
                        emptyActionListener.onClick(v);
                    }
                }
            });
        }

        public void updateActionVisibility() {
            actionView.setVisibility(emptyActionVisible ? View.VISIBLE : View.GONE);
        }

    }
}
