/*
 * Builds the rows of a community feed list, one FeedViewHolder per item, all inflated from the
 * same item layout. The holder's constructor settles everything that depends on the display mode
 * once: whether the video block or the photo list shows, the player height and the photo layout
 * manager. It also wires the click handlers. bind then fills the author, text, media and counts
 * for whichever item the recycled row now shows. Clicks go to the shared listener field with the
 * feed and the row's current adapter position.
 */
package com.mibetro.midrive.app.community.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment.FeedItem;
import com.mibetro.midrive.app.community.feed.detail.FeedPhotoAdapter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.PrepareView;

/**
 * Feed rows. The view type is the item's display mode (1 to 5, see FeedItem.getDisplayMode), so
 * subclasses must use other values for their own rows. Positions given to the base methods are
 * feed indexes; the positions passed to the listener are adapter positions, header rows included.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the inflater context, for the photo layout managers, and for the FeedUtils texts and
     * like drawables in bind.
     */
    protected final Activity activity;
    /**
     * Not copied: the adapter reads the caller's list directly, so the caller must notify the
     * adapter after changing it.
     */
    protected List<FeedItem> feedItems;
    /**
     * The player width is this value minus the row padding; both screen sizes are also handed to
     * each FeedPhotoAdapter.
     */
    protected final int screenWidth;
    protected final int screenHeight;
    /**
     * May be null; every click handler checks it at click time, so a later setListener also
     * reaches rows already created.
     */
    protected FeedActionListener listener;

    public FeedAdapter(Activity activity, List<FeedItem> feedItems, int screenWidth, int screenHeight, FeedActionListener listener) {
        this.activity = activity;
        this.feedItems = feedItems;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.listener = listener;
    }

    public void setListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Rows shown ahead of the feeds; 0 here.
     */
    public int getBannerCount() {
        // With the default of 0, feed index and adapter position are the same.
        return 0;
    }

    /**
     * Adapter position of feed index 0.
     */
    public int getHeaderCount() {
        // Feed index i sits at adapter position i plus this value; with 2 banners, feed index 0 is
        // position 2.
        return getBannerCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The mode picks the constructor branch: 5 gives the video block, 1 a single-column photo
        // list, and any other value a three-wide grid.
        return feedItems.get(position).getDisplayMode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type uses item_feed; the view type only reaches the holder, which hides and sizes
        // parts of it.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_feed, parent, false);
        return new FeedViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of other classes are not bound here.
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).bind(feedItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no feeds; the banner rows are added on top, so 10 feeds and 0
        // banners give 10 rows.
        return (feedItems == null ? 0 : feedItems.size()) + getBannerCount();
    }

    public interface FeedActionListener {
        void onPlayClick(View itemView, Feed feed, int pos);

        void onLikeClick(TextView view, Feed feed, int pos);

        void onShareClick(View itemView, Feed item, int pos);

        void onCommentClick(View itemView, Feed item, int pos);

        void onBrowserDetail(View itemView, Feed item, int pos);

        /**
         * pos is the photo's index in the feed's media list.
         */
        void onPhotoClick(View itemView, Feed item, int pos);

        void onUserClick(View itemView, Feed item, int pos);
    }

    /**
     * One feed row. The holder is the item view's tag, so the fragment can reach the video
     * container and the per-row control component from a visible view.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public final View headerView;
        public final ImageView avatarView;
        public final TextView usernameView;
        public final TextView timeAddressView;
        public final TextView contentView;
        public final RecyclerView photoList;
        public final FrameLayout videoContainer;
        /** Cover and start button; added to the player's controller when this row plays. */
        public final PrepareView controlComponent;
        public final ImageView thumbView;
        public final TextView likeView;
        public final TextView commentView;
        public final TextView forwardView;
        public final TextView viewCountView;
        /**
         * Fixed when the holder is created, because a recycled holder only receives items of its
         * own view type; bind relies on this.
         */
        private final int displayMode;
        /**
         * Null until the first bind, so clicks before that are ignored by every handler.
         */
        private FeedItem feedItem;

        public FeedViewHolder(@NonNull View itemView, int displayMode) {
            super(itemView);
            this.displayMode = displayMode;
            // The tag gives code holding only the item view a way back to this holder.
            itemView.setTag(this);
            headerView = itemView.findViewById(R.id.feed_header_container);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeAddressView = itemView.findViewById(R.id.tv_time_address);
            contentView = itemView.findViewById(R.id.tv_feed_content);
            photoList = itemView.findViewById(R.id.photo_list);
            videoContainer = itemView.findViewById(R.id.video_container);
            controlComponent = itemView.findViewById(R.id.prepare_view);
            // The cover image sits inside the control component rather than directly in the row.
            thumbView = controlComponent.findViewById(R.id.thumb);
            likeView = itemView.findViewById(R.id.tv_feed_like);
            commentView = itemView.findViewById(R.id.tv_feed_comment);
            forwardView = itemView.findViewById(R.id.tv_feed_forward);
            viewCountView = itemView.findViewById(R.id.tv_view_count);

            // For example, screenWidth 1080 with 24 px padding on each side gives width 1032 and
            // height 1032 * 9 / 16 = 580 after integer division.
            boolean video = displayMode == 5;
            videoContainer.setVisibility(video ? View.VISIBLE : View.GONE);
            photoList.setVisibility(video ? View.GONE : View.VISIBLE);
            if (video) {
                // 16:9 player inside the row's padding.
                int width = screenWidth - itemView.getPaddingStart() - itemView.getPaddingEnd();
                ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
                lp.height = width * 9 / 16;
                videoContainer.setLayoutParams(lp);
            } else {
                // One photo takes a single column; grids are three wide (FeedPhotoAdapter pads
                // four photos to two rows of three).
                photoList.setLayoutManager(displayMode == 1
                        ? new LinearLayoutManager(activity)
                        : new GridLayoutManager(activity, 3));
                // This stops the inner photo list from taking part in the outer feed list's nested
                // scrolling.
                photoList.setNestedScrollingEnabled(false);
            }

            // getBindingAdapterPosition is read at click time, so it follows moves. It can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            headerView.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onUserClick(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            contentView.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onBrowserDetail(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            videoContainer.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onPlayClick(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            // The container and the cover both call onPlayClick, so a tap anywhere on the player
            // area starts the same action.
            controlComponent.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onPlayClick(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            // Only this handler passes the tapped TextView instead of the row. The listener thus
            // gets the view whose icon and count bind sets.
            likeView.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onLikeClick(likeView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            commentView.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onCommentClick(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
            forwardView.setOnClickListener(v -> {
                if (feedItem != null && listener != null) {
                    listener.onShareClick(itemView, feedItem.feed, getBindingAdapterPosition());
                }
            });
        }

        public void bind(FeedItem item) {
            // Stored for the click handlers, which send this item's feed.
            this.feedItem = item;
            Feed feed = item.feed;
            // Falls back to the default avatar when there is no user info or the face URL is
            // empty, and also sets it explicitly so a recycled row does not keep the previous
            // avatar.
            if (feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
                ImageLoader2.loadCircleUrl(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), R.mipmap.ic_avatar_default);
            } else {
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
            }
            usernameView.setText(FeedUtils.getAuthorName(feed));
            timeAddressView.setText(FeedUtils.formatTimeAndPoi(activity, feed));
            String text = FeedUtils.getFeedText(feed);
            contentView.setText(text);
            // Empty text hides the content line, which also removes its click target.
            contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

            if (displayMode == 5) {
                // Only the first media entry is used for a video row's cover.
                Feed.FeedMedia media = feed.getMediaList().get(0);
                if (!TextUtils.isEmpty(media.getVideoCoverUrl())) {
                    ImageLoader2.loadUrlWithPlaceholder(thumbView, media.getVideoCoverUrl(), R.drawable.bg_default_image);
                } else {
                    thumbView.setImageResource(R.drawable.bg_default_image);
                }
            } else if (feed.getMediaList() != null && !feed.getMediaList().isEmpty()) {
                // Shown again here because a recycled holder may have hidden the list for an
                // earlier item without media. A new FeedPhotoAdapter is set on each bind.
                photoList.setVisibility(View.VISIBLE);
                photoList.setAdapter(new FeedPhotoAdapter(feed, screenWidth, screenHeight));
            } else {
                photoList.setVisibility(View.GONE);
            }

            // A null liked flag counts as not liked.
            boolean liked = feed.getLiked() != null && feed.getLiked();
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity,
                    liked ? R.mipmap.ic_feed_like_select : R.mipmap.ic_feed_like_normal), null, null, null);
            likeView.setText(FeedUtils.formatLikeCount(activity, feed));
            commentView.setText(FeedUtils.formatReplyCount(activity, feed));
            forwardView.setText(FeedUtils.formatShareCount(activity, feed));
            // Only this view is null-checked; findViewById returns null when the layout has no
            // view with that id.
            if (viewCountView != null) {
                viewCountView.setText(FeedUtils.formatViewCount(activity, feed));
            }
        }
    }
}
