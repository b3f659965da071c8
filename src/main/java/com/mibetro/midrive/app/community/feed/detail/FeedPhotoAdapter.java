/*
 * Lays out a feed's photos in a RecyclerView and opens the photo browser on tap. A lone photo uses
 * the single layout and is sized to three quarters of the page width, keeping its aspect ratio.
 * Any other count uses the multi layout, with only the grid's outer corners rounded. Four photos
 * are padded with blank cells into two rows of three. Each holder keeps both the padded list and
 * the feed's unpadded list. On a tap it maps the grid position back to an index in the unpadded
 * list and routes to "/app_second/feed/photo".
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;

public class FeedPhotoAdapter extends RecyclerView.Adapter<FeedPhotoAdapter.PhotoViewHolder> {

    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_MULTI = 2;

    private final Feed feed;
    private final int mediaCount;
    private int width;
    private int height;
    private ArrayList<Feed.FeedMedia> mediaList;

    public FeedPhotoAdapter(Feed feed, int screenWidth, int screenHeight) {
        this.feed = feed;
        this.mediaCount = feed.getMediaList().size();
        this.height = screenHeight;
        this.width = screenWidth;
        // Must run in the constructor, because getItemCount, getItemViewType and onBindViewHolder
        // all read mediaList.
        this.buildMediaList(feed);
    }

    // Four photos are laid out as a 2x3 grid, with an empty cell at the end of each row
    private void buildMediaList(Feed feed) {
        // Example: photos A, B, C, D become A, B, blank, C, D, blank, so the blanks sit at
        // positions 2 and 5. The corner rounding for four photos in bindMedia and the index
        // mapping in onClick both assume exactly this order.
        if (feed.getMediaList().size() == 4) {
            mediaList = new ArrayList<>();
            mediaList.add(feed.getMediaList().get(0));
            mediaList.add(feed.getMediaList().get(1));
            mediaList.add(new Feed.FeedMedia());

            mediaList.add(feed.getMediaList().get(2));
            mediaList.add(feed.getMediaList().get(3));
            mediaList.add(new Feed.FeedMedia());
        } else {
            // Any count other than four uses feed.getMediaList() as returned, without padding.
            mediaList = feed.getMediaList();
        }
    }

    @androidx.annotation.NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // Both branches give the holder the same width and lists. Only the inflated layout
        // differs.
        if (viewType == TYPE_SINGLE)
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_photo_detail_single, parent, false), width, mediaList,
                    feed.getMediaList());
        else
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_photo_detail_multi, parent, false), width, mediaList,
                    feed.getMediaList());
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull PhotoViewHolder holder, int position) {
        holder.bindMedia(mediaList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on list size, not position, so every cell shares one layout. One entry
        // gives TYPE_SINGLE. Any other size, including the six padded entries for four photos,
        // gives TYPE_MULTI.
        return mediaList.size() != 1 ? TYPE_MULTI : TYPE_SINGLE;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The feed's unpadded list. Corner rules and click indexes are decided by its size, and
         * the photo browser receives it.
         */
        private ArrayList<Feed.FeedMedia> originalMediaList;
        /**
         * Page width taken from the adapter's screen width. Only loadScaledImage uses it, to size
         * a lone photo.
         */
        private int width;

        FeedImageView imageView;
        private ArrayList<Feed.FeedMedia> displayMediaList;

        public PhotoViewHolder(@androidx.annotation.NonNull View itemView, int pageWidth, ArrayList<Feed.FeedMedia> mediaList, ArrayList<Feed.FeedMedia> originalMediaList) {
            super(itemView);
            this.width = pageWidth;
            this.displayMediaList = mediaList;
            this.originalMediaList = originalMediaList;
            imageView = itemView.findViewById(R.id.iv);
            // The listener is set once per holder. onClick reads the holder's current position
            // when the tap happens, so recycling does not make it stale.
            imageView.setOnClickListener(this);
        }

        public void bindMedia(Feed.FeedMedia media, int position) {
            // Branches on the unpadded count. Four photos therefore reach the four-photo rules,
            // even though six cells are bound.
            if (originalMediaList.size() == 1) {

                    // A lone photo gets all corners rounded and sizes its own view. If neither URL
                    // has a positive width and height, loadScaledImage loads nothing.
                    imageView.enableAllRounds();
                    loadScaledImage(imageView, media);
            } else {
                // Round only the outer corners of the grid
                imageView.resetRounds();
                // Two or three photos form one row: position 0 gets both start corners and the
                // last position both end corners. The resetRounds call above clears corners left
                // by an earlier binding of this recycled holder.
                if (originalMediaList.size() <= 3) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                        imageView.setStartBottomRound(true);
                    } else if (position == (originalMediaList.size() - 1)) {
                        imageView.setEndBottomRound(true);
                        imageView.setEndTopRound(true);
                    }
                } else if (originalMediaList.size() == 4) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 1) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 4) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (originalMediaList.size() > 3 && originalMediaList.size() <= 6) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 5) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (originalMediaList.size() > 6 && originalMediaList.size() <= 9) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 6) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 8) {
                        imageView.setEndBottomRound(true);
                    }
                }
                // An entry with no compressed URL shows the white background drawable instead of
                // starting a network load.
                if (TextUtils.isEmpty(media.getCompressedUrl())) {
                    this.imageView.setImageDrawable(ContextCompat.getDrawable(this.imageView.getContext(), R.drawable.bg_feed_white_image));
                } else {
                    ImageLoader2.loadUrlWithPlaceholder(imageView, media.getCompressedUrl(), R.drawable.bg_default_image);
                }
                // loadImage then loads again when either URL is set. With a compressed URL it
                // repeats the load above. With only a main URL, the main image replaces the white
                // drawable.
                if (!TextUtils.isEmpty(media.getCompressedUrl()) || !TextUtils.isEmpty(media.getMainUrl())) {
                    loadImage(imageView, media);
                }
            }
        }

        /**
         * Writes both dimensions into the view's existing layout params, then reapplies them so
         * the new size takes effect.
         */
        public void setViewSize(ImageView imageView, int width, int height) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            imageView.setLayoutParams(layoutParams);
        }

        /**
         * Prefers the compressed URL, falls back to the main URL, and shows the default drawable
         * for a null entry or when both URLs are empty.
         */
        public void loadImage(ImageView imageView, Feed.FeedMedia feedMedia) {
            if (feedMedia != null && !TextUtils.isEmpty(feedMedia.getCompressedUrl())) {
                ImageLoader2.loadUrlWithPlaceholder(imageView, feedMedia.getCompressedUrl(), R.drawable.bg_default_image);
            } else if (feedMedia != null && !TextUtils.isEmpty(feedMedia.getMainUrl())){
                ImageLoader2.loadUrlWithPlaceholder(imageView, feedMedia.getMainUrl(), R.drawable.bg_default_image);
            } else {
                imageView.setImageResource(R.drawable.bg_default_image);
            }
        }

        // Sizes a single photo to three quarters of the available width, keeping its aspect ratio
        public void loadScaledImage(ImageView imageView, Feed.FeedMedia media) {

            // Example: a width of 1080 with no padding gives (1080 * 3) / 4 = 810.
            int maxWidth =  ((this.width - itemView.getPaddingStart() - itemView.getPaddingEnd()) * 3) / 4;
            if (!TextUtils.isEmpty(media.getCompressedUrl()) && isValidSize(media.getCompressedWidth(), media.getCompressedHeight())) {

                // Height is maxWidth divided by the width-to-height ratio. An 810 maxWidth with a
                // 1200x800 image gives a ratio of 1.5 and a height of 540. isValidSize guarantees
                // the divisor parts are positive.
                int scaledHeight = (int) (maxWidth / (media.getCompressedWidth().intValue() * 1.0f / media.getCompressedHeight().intValue()));
                setViewSize(imageView, maxWidth, scaledHeight);
                // The loader is asked for exactly the view's new size, so the decoded bitmap
                // matches the cell.
                ImageLoader2.loadUrlResized(imageView, media.getCompressedUrl(), maxWidth, scaledHeight, R.drawable.bg_default_image);
            }  else if (!TextUtils.isEmpty(media.getMainUrl()) && isValidSize(media.getMainWidth(), media.getMainHeight()) ){

                int scaledHeight = (int) (maxWidth / (media.getMainWidth().intValue() * 1.0f / media.getMainHeight().intValue()));
                setViewSize(imageView, maxWidth, scaledHeight);
                ImageLoader2.loadUrlResized(imageView, media.getMainUrl(), maxWidth, scaledHeight, R.drawable.bg_default_image);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
            // position. That value falls through to the index < 0 check and is ignored.
            int mediaPosition = getAdapterPosition();
            int index = mediaPosition;
            // Map grid positions back to the original list, skipping the empty cells
            if (originalMediaList.size() == 4) {
                // With four photos, the blank cells 2 and 5 map to -1 and are ignored, cells 3 and
                // 4 map back to photos 2 and 3, and cells 0 and 1 keep their index.
                if (getAdapterPosition() == 2 || getAdapterPosition() == 5) {
                    index = -1;
                } else if (getAdapterPosition() == 3) {
                    index = 2;
                } else if (getAdapterPosition() == 4) {
                    index = 3;
                }
            }
            if (index < 0) {
                return;
            }

            Bundle bundle = new Bundle();
            // The browser receives the unpadded list and an index into it, so blank cells never
            // appear there.
            bundle.putParcelableArrayList("photo_details", originalMediaList);
            bundle.putInt("index", index);
            RouteNavigator.navigateToWithContext("/app_second/feed/photo", view.getContext(), bundle);

        }

        /**
         * Both sizes must be non-null and positive. This keeps the aspect-ratio division in
         * loadScaledImage away from zero and null.
         */
        public boolean isValidSize(Integer maxWidth, Integer maxHeight) {
            return maxWidth != null && maxWidth > 0  && maxHeight != null && maxHeight > 0;
        }
    }
}
