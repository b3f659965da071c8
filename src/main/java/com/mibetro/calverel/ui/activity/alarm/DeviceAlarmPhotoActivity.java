/*
 * Full-screen viewer for an alarm photo: the image URL comes from the intent or from saved state
 * and is loaded as a bitmap into a PhotoView, and zoom turns on only once a bitmap arrives.
 */
package com.mibetro.calverel.ui.activity.alarm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.photoview.PhotoView;

public class DeviceAlarmPhotoActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";

    private String url;
    private PhotoView photoView;

    private void setupViews() {
        View pageReturn = findViewById(R.id.page_return);

        // The return button's top margin is set to the status bar height so the button sits below
        // the status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageReturn.getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this);

        pageReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });

        photoView = (PhotoView) findViewById(R.id.photo);
        // Zoom stays off until a bitmap loads; a null bitmap leaves the view empty and unzoomable.
        photoView.setZoomable(false);
        ImageLoader2.loadUrlToBitmap(this, url, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    photoView.setZoomable(true);
                    photoView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(this, false);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        // The layout must be set before setupViews looks up its views.
        setContentViewWithoutBase(R.layout.dc_activity_alarm_photo);

        // A saved URL wins over the intent; setupViews reads url, so it must run after this.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the URL so that a recreated screen reloads the same photo.
        outState.putString(EXTRA_URL, url);
    }
}
