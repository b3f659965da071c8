/*
 * Full-screen pager for browsing a feed's photos, opened by route with a FeedMedia list and a
 * start index. onCreate injects those extras, builds the pager and adapter, then lays the pager
 * out below the status bar area in an immersive window. An "n/total" counter follows page changes,
 * and a tap outside a photo closes the screen with a custom exit animation.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import java.util.ArrayList;

@Route(group = "app_second", path = "/app_second/feed/photo")
public class FeedPhotoBrowserActivity extends BaseActivity {
    public static final String EXTRA_PHOTO_DETAILS = "photo_details";
    public static final String EXTRA_INDEX = "index";

    @Autowired(name = EXTRA_PHOTO_DETAILS)
    ArrayList<Feed.FeedMedia> photoList;
    @Autowired(name = EXTRA_INDEX)
    int index;

    PhotoViewPager viewPager;
    private FeedPhotoBrowserAdapter adapter;
    private TextView indexText;
    private int screenWidth;
    View rootView;

    private void initViews() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        // Keeps up to 4 pages on each side of the current one alive, so nearby photos are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        indexText = (TextView) findViewById(R.id.indexDes);
        adapter = new FeedPhotoBrowserAdapter(photoList, screenWidth);
        adapter.setListener(new FeedPhotoBrowserAdapter.PhotoClickListener() {

            @Override
            public void onClick(View view) {
            }

            @Override
            public void onOutsideTap(View view) {
                FeedPhotoBrowserActivity.this.finish();
            }
        });
        viewPager.setAdapter(adapter);
        // The listener is added after setCurrentItem, so the first page never triggers
        // onPageSelected; the explicit updateIndexText(index) below fills the counter for it.
        viewPager.setCurrentItem(index);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndexText(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        updateIndexText(index);
    }

    private void updateIndexText(int position) {
        // A single photo gets no counter, and indexText keeps whatever visibility the layout gives
        // it.
        if (photoList.size() == 1) {
            return;
        }
        // Position is 0-based, so page 2 of 5 reads "3/5"; the bold, 1.3x and colored spans cover
        // only character 0.
        SpannableString ss = new SpannableString((position + 1) + "/" + photoList.size());
        ss.setSpan(new TypefaceSpan("default-bold"), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#12C6CE")), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        indexText.setVisibility(View.VISIBLE);
        indexText.setText(ss);

    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the outside tap: no enter animation for the screen
        // behind, photo_browser_out for this one.
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume, so returning to this screen restores the hidden status bar
        // and sticky immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads photoList and index.
        RouteNavigator.inject(this);
        setContentLayout(R.layout.activity_feed_photo_bowser);
        initViews();
        rootView = findViewById(R.id.root);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // A top margin of the status bar height keeps the pager clear of that area; the cast
        // requires the pager's parent to be a RelativeLayout.
        layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Cutout mode exists from API 28, so older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
