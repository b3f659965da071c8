/*
 * Shows one feed's detail screen, hosting either the video or the photo detail fragment. The feed,
 * its id, the delete permission and a video start position come from saved state on recreation,
 * otherwise from the launch intent. A Feed already in hand is shown at once; with only an id it is
 * fetched first. Showing a feed also reports a view to the server and, on success, bumps the local
 * view count and broadcasts the feed on LiveDataBus.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.v2.FeedDetailPhotoFragment;
import com.mibetro.midrive.app.community.feed.detail.v2.FeedDetailVideoFragment;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

@Route(group = "app_second", path = "/app_second/feed/detail")
public class FeedDetailActivity extends BaseActivity {
    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String EXTRA_CAN_DELETE = "can_delete";
    public static final String EXTRA_FEED_VIDEO_PLAY_POS = "feed_video_play_pos";
    public static final String EXTRA_FEED_VIDEO_PLAYING = "feed_video_playing";
    public String feedId;
    public Feed feed;
    public boolean canDelete;
    public long videoPlayPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // After recreation the saved state wins over the intent, so a feed fetched by id earlier
        // is reused instead of fetched again.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString(EXTRA_FEED_ID);
            feed = savedInstanceState.getParcelable(EXTRA_FEED);
            videoPlayPos = savedInstanceState.getLong(EXTRA_FEED_VIDEO_PLAY_POS);
            canDelete = savedInstanceState.getBoolean(EXTRA_CAN_DELETE);
        } else {
            feedId = getIntent().getStringExtra(EXTRA_FEED_ID);
            feed = getIntent().getParcelableExtra(EXTRA_FEED);
            // Missing extras default to a play position of 0 and no delete permission.
            videoPlayPos = getIntent().getLongExtra(EXTRA_FEED_VIDEO_PLAY_POS, 0);
            canDelete = getIntent().getBooleanExtra(EXTRA_CAN_DELETE, false);
        }
        setContentLayout(R.layout.activity_feed_detail);
        if (feed != null) {
            showFeed(feed);
        } else {
            loadFeed(feedId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_FEED, feed);
        outState.putString(EXTRA_FEED_ID, feedId);
        outState.putLong(EXTRA_FEED_VIDEO_PLAY_POS, videoPlayPos);
        outState.putBoolean(EXTRA_CAN_DELETE, canDelete);
    }

    private void loadFeed(String feedId) {
        // With no id there is nothing to request, so no loader is shown and no fragment is added.
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        showLoading();
        addDisposable(MiDriveApi.getFeedDetail(feedId).subscribe(this::onFeedLoaded,
                this::onFeedLoadError));
    }

    /**
     * The result is untyped, so on success resultBodyObject is cast to Feed.
     */
    private void onFeedLoaded(MaiCommonResult result) throws Exception {
        hideLoading();
        if (result.isSuccess()) {
            feed = (Feed) result.resultBodyObject;
            showFeed(feed);
        } else {
            // This one error code gets the custom centered toast from showDeleteToast; any other
            // code shows the string resource from getDisplayErrorStringRes.
            if (result.errorCode == 503001) {
                showDeleteToast();
            } else {
                showToast(result.getDisplayErrorStringRes());
            }
            // Both failure paths close the screen after a delay, 300 ms here once the toast has
            // been shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }
    }

    private void onFeedLoadError(Throwable throwable) throws Exception {
        hideLoading();
        // A transport error closes the screen after 100 ms without any message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void showFeed(Feed feed) {
        if (feed == null) {
            return;
        }
        ArrayList<Feed.FeedMedia> feedMediaList = feed.getMediaList();
        // a single video item opens the video page, everything else the photo page
        if (feedMediaList != null && feedMediaList.size() == 1 && feedMediaList.get(0).getFileType() != null
                && feedMediaList.get(0).getFileType() == 1) {
            StatusBarUtils.setTranslucentStatus(this,false);
            // An existing fragment of this class found by findFragment is reused instead of
            // creating a second instance.
            FeedDetailVideoFragment fragment = findFragment(FeedDetailVideoFragment.class);
            if (fragment == null) {
                // videoPlayPos only reaches the video fragment; the photo fragment gets just the
                // feed and canDelete.
                showFragment(R.id.fl_container, FeedDetailVideoFragment.newInstance(feed, canDelete, videoPlayPos));
            } else {
                showFragment(R.id.fl_container, fragment);
            }
        } else {
            StatusBarUtils.setTranslucentStatus(this,false);
            FeedDetailPhotoFragment photoFragment = findFragment(FeedDetailPhotoFragment.class);
            if (photoFragment == null) {
                showFragment(R.id.fl_container, FeedDetailPhotoFragment.newInstance(feed, canDelete));
            } else {
                showFragment(R.id.fl_container, photoFragment);
            }
        }
        // Reports the view; on success a null count becomes 1 and e.g. 7 becomes 8, then the same
        // Feed instance is posted to the user_feed_action_view channel with postValue, which may
        // be called off the main thread. Errors are discarded by RxSchedulers.ignoreErrorConsumer.
        addDisposable(MiDriveApi.viewFeed(feed.getId()).subscribe(new Consumer<MaiCommonResult<Integer>>() {
            @Override
            public void accept(MaiCommonResult<Integer> result) throws Exception {
                if (result != null && result.isSuccess()) {
                    if (feed.getViewCount() == null) {
                        feed.setViewCount(1L);
                    } else {
                        feed.setViewCount(feed.getViewCount() + 1);
                    }
                    LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).postValue(feed);
                }
            }
        }, RxSchedulers.ignoreErrorConsumer));
    }

    private void showDeleteToast() {
        // Inflated with a null parent, since the Toast holds the view; shown centered for the
        // short duration.
        View toastRoot = LayoutInflater.from(this).inflate(R.layout.feed_delete_toast, null);
        TextView textView = (TextView) toastRoot.findViewById(R.id.text);
        textView.setText(getString(R.string.feed_detail_delete));
        Toast t = new Toast(this);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(toastRoot);
        t.show();
    }

    /**
     * Returns null until the feed is passed in or loaded.
     */
    public Feed getFeed() {
        return feed;
    }
}
