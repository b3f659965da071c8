/*
 * Pages through photos full screen, in one of two modes. With a feed picture JSON list, each
 * picture's origin URL becomes a page and delete is hidden. A long press on a loaded photo then
 * offers to download the original and register it as a local media item. Otherwise the pages are
 * local file paths, and confirming a delete broadcasts the removed path, drops it from the list
 * and rebuilds the pager. The path list, the JSON and the position come from the saved state on
 * restore or from the intent otherwise.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.photoview.PhotoView;

import functions.ThrowingRunnable;
import callbacks.ImageLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishPhotoViewerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    public static final String EXTRA_FILE_LIST = "file_list";
    public static final String EXTRA_FILE_POS = "file_pos";
    /**
     * Holds the feed pictures as a JSON string; when present, it replaces any path list from
     * EXTRA_FILE_LIST.
     */
    public static final String EXTRA_FEED_PIC_LIST = "feed_pic_list";
    private ArrayList<String> filePaths;
    private String feedPicJson;
    /**
     * This is non-null only in feed mode, and initViews, onLongClick and downloadOriginal use that
     * to choose their behaviour.
     */
    private List<FeedPic> feedPics;
    private int currentPos;
    private PhotoViewPager viewPager;
    private View returnView;
    private View deleteView;
    private TextView titleView;
    private PublishPagerAdapter pagerAdapter;

    private ImageDisplayer imageLoader;
    private DownloadManager downloader;

    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            filePaths = savedInstanceState.getStringArrayList(EXTRA_FILE_LIST);
            feedPicJson = savedInstanceState.getString(EXTRA_FEED_PIC_LIST);
            // A missing position reads as -1 and is clamped to 0 in initViews.
            currentPos = savedInstanceState.getInt(EXTRA_FILE_POS, -1);
        } else {
            filePaths = getIntent().getStringArrayListExtra(EXTRA_FILE_LIST);
            currentPos = getIntent().getIntExtra(EXTRA_FILE_POS, -1);
            feedPicJson = getIntent().getStringExtra(EXTRA_FEED_PIC_LIST);
        }

        if(!TextUtils.isEmpty(feedPicJson)){
            // Each page path is the picture's origin URL, in the same order as feedPics, so one
            // pager index addresses both lists.
            feedPics = JSON.parseArray(feedPicJson, FeedPic.class);
            filePaths = new ArrayList<>();
            for(FeedPic feedPic : feedPics){
                filePaths.add(feedPic.getOriginUrl());
            }
        }

        rootLayout = (RelativeLayout) findViewById(R.id.root);

        imageLoader = ServiceProvider.getImageDisplayer(this);
        // The window flags and status bar colour are applied before setContentView.
        setupWindow();
        setContentView(R.layout.activity_publish_photo_viewer);
        initViews();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarLightModeM(getWindow(), false);
            StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
            StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }else {
            boolean ok = StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
            if (!ok){
                StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_FILE_LIST, filePaths);
        outState.putInt(EXTRA_FILE_POS, currentPos);
        // The raw JSON is saved instead of feedPics and is parsed again on restore.
        outState.putString(EXTRA_FEED_PIC_LIST, feedPicJson);
    }

    private void initViews() {
        viewPager = findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        titleView = findViewById(R.id.page_title);

        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(PublishPhotoViewerActivity.this);
        deleteView = findViewById(R.id.page_del);
        if(feedPics != null){
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(PublishPhotoViewerActivity.this);
        }
        // Out-of-range positions fall back to the first page: position 5 with three paths, or -1,
        // both become 0, and the 1-based title then reads "1/3".
        if (currentPos >= filePaths.size()) {
            currentPos = 0;
        } else if (currentPos < 0) {
            currentPos = 0;
        }
        titleView.setText(currentPos + 1 + "/" + filePaths.size());
        pagerAdapter = new PublishPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPos);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager drives currentPos, and deleteCurrentPhoto relies on it to pick the
                // photo to remove.
                currentPos = position;
                titleView.setText(currentPos + 1 + "/" + filePaths.size());
                LogUtils.d("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_del) {
            // A photo is deleted only after confirmation; the cancel button has no listener.
            ActionDialog deleteViewerDialog = new ActionDialog(this);
            deleteViewerDialog.setMessage(getString(R.string.delete_photo_reminder));
            deleteViewerDialog.setLeftButton(getString(R.string.cancel), null);
            deleteViewerDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentPhoto();
                }
            });
            deleteViewerDialog.show();
        }
    }

    /**
     * Black status bar behind the photo pager, drawn by the window itself.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    private void deleteCurrentPhoto() {
        String path = filePaths.get(currentPos);
        // The broadcast carries the path under the "file" extra and is sent before the path leaves
        // the list.
        LocalBroadcastManager.getInstance(PublishPhotoViewerActivity.this).sendBroadcast(new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file").putExtra("file", path));
        // remove(Object) drops the first entry equal to the path.
        filePaths.remove(path);
        // Deleting the last remaining photo closes the viewer.
        if (filePaths.size() <= 0) {
            finish();
            return;
        }

        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
        // shortened list.
        pagerAdapter.notifyDataSetChanged();
        // Example: deleting the fourth of four photos at position 3 leaves three photos, so the
        // position becomes 2 and the title reads "3/3".
        if (currentPos >= filePaths.size()) {
            currentPos = filePaths.size() - 1;
        }
        if (currentPos < 0) {
            currentPos = 0;
        }
        titleView.setText(currentPos + 1 + "/" + filePaths.size());
    }

    class PublishPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and then added by hand; the view itself is the
            // page key, which isViewFromObject compares by identity.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_view, null);
            container.addView(view);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            String path = filePaths.get(position);
            loadImage(path, photoView);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void loadImage(String url, Object view) {
            final PhotoView imageView = (PhotoView) view;

            if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
                url = "file://" + url;
            }
            imageLoader.loadBitmap(url, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(final String url, View view) {

                }

                @Override
                public void onLoadingComplete(final String url, View viewCopy, Bitmap loadedImage) {
                    // The long-press handler is attached only after a successful load, so failed
                    // images cannot start a save.
                    imageView.setOnLongClickListener(PublishPhotoViewerActivity.this);
                    imageView.setImageBitmap(loadedImage);
                    imageView.setZoomable(true);
                }


                @Override
                public void onLoadingFailed(final String url, View view, int failType) {
                    // A failed load shows the error icon with zoom off; a cancelled load only
                    // disables zoom and leaves the image as it is.
                    imageView.setImageResource(R.mipmap.ic_device_image_err);
                    imageView.setZoomable(false);
                }

                @Override
                public void onLoadingCancelled(final String url, View view) {
                    imageView.setZoomable(false);
                }
            });

        }

        @Override
        public int getCount() {
            return filePaths != null ? filePaths.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void downloadOriginal(){
        initDownloader();
        showProgress(getString(R.string.downloading));
        // The picture is taken from the pager's current item, which is valid only in feed mode;
        // onLongClick checks for that mode before offering this.
        final FeedPic feedPic = feedPics.get(viewPager.getCurrentItem());
        String url = feedPic.getOriginUrl();
        // Each terminal callback (storage unavailable, complete, error, cancel) hides the progress
        // shown above.
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onStorageUnavailable() {
                hideProgress();
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onProgress(long bytesReceived, long totalBytes) {

            }

            @Override
            public void onComplete(File file) {
                hideProgress();
                // The success message is shown before the file is checked, and only an existing,
                // non-empty file is registered as a media item.
                showSnack(getString(R.string.photo_download_success));
                if(file.exists() && file.length() > 0){
                    LocalMediaItem item = new LocalMediaItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    item.setType((short) 1);
                    item.setSize(file.length());
                    // Metadata comes from the feed entry of the page showing when the download
                    // started.
                    item.setCreateTimeStamp(feedPic.getCreateTimeStamp());
                    item.setChannel(feedPic.getDeviceChannel());
                    item.setDeviceType(feedPic.getDeviceType());
                    item.setDeviceModule(feedPic.getDeviceModule());
                    item.setHevc(false);
                    BaseApplication.fromContext(PublishPhotoViewerActivity.this).onMediaSelected(item, true);
                }
            }

            @Override
            public void onError() {
                hideProgress();
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }
        },true);
    }

    private void initDownloader() {
        // The downloader is built once, on the first download, with FileNameGenerator2, and reused
        // afterwards.
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only feed pictures offer saving; false is returned either way, so the event is not
        // consumed.
        if(feedPics != null){
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.photo_save_local));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveToLocal();
                }
            });
            dialog.show();
        }
        return false;
    }

    private void saveToLocal(){
        // The download is handed to runWithPermission together with the storage write permission
        // it needs.
        runWithPermission(new ThrowingRunnable() {
            @Override
            public void run() throws Exception{
                downloadOriginal();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
