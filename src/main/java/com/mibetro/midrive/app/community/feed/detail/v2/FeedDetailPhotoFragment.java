/*
 * Shows a photo feed's media in a swipeable pager and keeps a "current/total" counter in the title
 * text in step with the selected page. createView inflates the layout and then runs initViews.
 * initViews first runs the base setup, then points the avatar at the author's personal page,
 * builds the pager and its adapter, sets the counter for the first page and finally binds the feed
 * data.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.FeedPhotoBrowserAdapter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.Locale;

public class FeedDetailPhotoFragment extends FeedDetailBaseFragment implements FeedDetailView {

    private ViewPager viewPager;
    private FeedPhotoBrowserAdapter mediaAdapter;

    /**
     * Puts the feed under "feed" and the delete permission under "can_delete" in the fragment
     * arguments.
     */
    public static FeedDetailBaseFragment newInstance(Feed feed, boolean canDelete) {
        Bundle args = new Bundle();

        FeedDetailPhotoFragment fragment = new FeedDetailPhotoFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", canDelete);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The counter is 1-based: position 2 of a five-item list shows "3/5". A null or empty media
     * list leaves the title text as it was.
     */
    private void updatePageCounter(int position) {
        if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
            titleText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, feed.getMediaList().size()));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the personal page of the feed's author, passing the author id under
                // "user_id".
                bundle.putLong("user_id", feed.getUserId());
                RouteNavigator.navigateFromContext("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });

        viewPager = rootView.findViewById(R.id.pager);

        // Keeps up to four pages on each side of the current one alive, so swiping among nearby
        // photos doesn't rebuild them.
        viewPager.setOffscreenPageLimit(4);
        // The adapter gets the feed's media list and the screen width from the base fragment.
        mediaAdapter = new FeedPhotoBrowserAdapter(feed.getMediaList(), screenWidth);
        mediaAdapter.setListener(new FeedPhotoBrowserAdapter.PhotoClickListener() {
            @Override
            public void onOutsideTap(View view) {

            }

            @Override
            public void onClick(View clickedView) {

            }
        });
        viewPager.setAdapter(mediaAdapter);
        viewPager.setCurrentItem(0);

        // The listener is added after setCurrentItem(0), so it sees only later page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The counter for the first page is set here because the page listener doesn't report the
        // initial page.
        updatePageCounter(0);

        bindFeedData();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // With a non-null parent, inflate attaches the layout and returns the parent itself, so
        // rootView is the container rather than the layout's own root.
        rootView = inflater.inflate(R.layout.fragment_feed_detail_photo_v2, parent);
        initViews();
    }
}
