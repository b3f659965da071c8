/*
 * Shows one cloud gallery photo in a PhotoView. When opened, it loads either the compressed image
 * or the original, depending on whether a copy of the original already sits in the app cache. A
 * bus event carrying a downloaded file path starts a copy of that file into the cache under a name
 * ending in ORIGIN_SUFFIX, and then reloads the view with the main image. bindDetail and
 * showMainPhoto both size a placeholder drawable from screenWidth, so the width must be measured
 * before either runs.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.photoview.PhotoView;

import io.reactivex.Observable;

import java.io.File;

@Route(path = "/app_second/cloudGallery/photo")
public class CloudGalleryPhotoActivity extends CloudGalleryBrowserActivity {

    /**
     * Marks a cached copy of an original. onPictureDownloaded writes files whose names end with
     * this suffix, and bindDetail looks for them to decide which image to show.
     */
    public static final String ORIGIN_SUFFIX = "origin";

    private PhotoView photoView;

    /**
     * Display width in pixels, set once in onCreate. Every placeholder width and height on this
     * screen is derived from it.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is measured before the views are bound and the detail is loaded, so image
        // sizing never reads a zero width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        StatusBarUtils.setStatusBarLightModeM(getWindow(), false);

        setContentLayout(R.layout.activity_cloud_gallery_photo);

        bindViews();

        loadDetail();

        observeDownloads();
    }

    /**
     * Names the cache copy from the downloaded file's own name plus the suffix. The copy runs
     * inside an Rx stream composed with RxSchedulers.ioToMain, and addDisposable registers the
     * subscription.
     */
    private void onPictureDownloaded(String path) {
        File f = new File(path);
        File tmp = new File(getCacheDir(), f.getName() + ORIGIN_SUFFIX);
        this.addDisposable(Observable.just(f).map(file -> copyFile(f, tmp, file)
        ).compose(RxSchedulers.ioToMain()).subscribe(b -> onCopyDone(b)));
    }

    /**
     * Returns whatever FileUtil.copy reports for copying f1 to f2.
     */
    private static Boolean copyFile(File f1, File f2, File temp) throws Exception {
        return FileUtil.copy(f1, f2);
    }

    /**
     * Reloads the view with the main URL once the copy stream emits its result.
     */
    private void onCopyDone(Boolean b) throws Exception {
        showMainPhoto();
    }

    @Override
    protected void bindDetail() {
        //判断是否下载过原图，若是，就加载原图；没下过显示查看原图按钮。
        boolean danDownloadOriginal = false;
        // The cache name is built from the main URL with FileNameGenerator2 plus the suffix. An
        // empty main URL leaves the flag false, so the compressed image is shown.
        if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
            String filename = new FileNameGenerator2().generate(fileDetail.getMainUrl());
            File tmp = new File(getCacheDir(), filename + ORIGIN_SUFFIX);
            danDownloadOriginal = tmp.exists();
        }
        // When the original is cached, the view-original button is hidden and the method returns
        // early, so the compressed image is never requested.
        if (danDownloadOriginal) {
            checkOriginalFileView.setVisibility(View.GONE);
            showMainPhoto();
            return;
        } else {
            checkOriginalFileView.setVisibility(View.VISIBLE);
        }

        GradientDrawable errorImg = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.bg_default_image);
        // Default 16:9 placeholder height, for example 1080 * 9 / 16 = 607 pixels.
        int height = (int) (screenWidth * 9.0f / 16.0f);
        if (fileDetail.getCompressedHeight() != null && fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() != null && fileDetail.getCompressedWidth() > 0) {
            // Keeps the image aspect ratio at full screen width. For example, a compressed height
            // of 3000 and width of 4000 on a 1080 screen gives 0.75 * 1080 = 810. Null or
            // non-positive sizes keep the 16:9 default.
            height = (int) (fileDetail.getCompressedHeight().intValue() * 1.0f / fileDetail.getCompressedWidth().intValue() * screenWidth);
        }
        errorImg.setSize(screenWidth, height);
        ImageLoader2.loadUrlWithDrawableOnly(photoView, fileDetail.getCompressedUrl(), errorImg);
    }

    void showMainPhoto() {
        GradientDrawable errorImg = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.bg_default_image);
        // Integer math, so 1080 * 9 / 16 truncates to 607. The main image's own height and width,
        // when positive, replace this default.
        int errHeight = screenWidth * 9 / 16;
        if (fileDetail.getMainHeight() != null && fileDetail.getMainHeight() > 0 && fileDetail.getMainWidth() != null && fileDetail.getMainWidth() > 0) {
            errHeight = (int) (fileDetail.getMainHeight().intValue() * 1.0f / fileDetail.getMainWidth().intValue() * screenWidth);
        }
        errorImg.setSize(screenWidth, errHeight);
        ImageLoader2.loadUrlWithDrawableOnly(photoView, fileDetail.getMainUrl(), errorImg);
    }

    @Override
    public boolean canToggleFullScreen() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero means no enter animation for the screen below, and this screen leaves with the
        // photo browser exit animation.
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    void observeDownloads() {
        // Subscribes with this activity as the lifecycle owner, so each String posted under this
        // key reaches onPictureDownloaded.
        LiveDataBus.getInstance()
                .with("cloud_gallery_picture_download_success", String.class)
                .observe(this, this::onPictureDownloaded);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        photoView = (PhotoView) findViewById(R.id.photo);
    }
}
