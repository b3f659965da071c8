/*
 * Lists the device's media types in a RecyclerView driven by a GalleryMediaTypeAdapter and a
 * presenter chosen by the plugin's model type code. onCreate builds the list and presenter, then
 * runs a DeviceLoadTask. Success marks the gallery as loaded and resumes the presenter; failure
 * hides the progress dialog and shows the network status. Lifecycle and back events are forwarded
 * to the presenter, and onResume forwards only after a successful load.
 */
package com.mibetro.calverel.ui.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.adapter.GalleryMediaTypeAdapter;
import com.mibetro.calverel.ui.presenter.impl.VideoGalleryPresenter;
import com.mibetro.calverel.ui.presenter.impl.GalleryPresenter;
import com.mibetro.calverel.ui.presenter.DialogListener;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceLoadTask;

public class DeviceGalleryActivity extends BaseDeviceActivity {
    private static final String TAG = "DeviceGalleryActivity";
    private RecyclerView galleryList;
    private GalleryMediaTypeAdapter galleryAdapter;
    /**
     * Set only by a successful load; it stops onResume from resuming the presenter before the
     * device content is ready.
     */
    private boolean hasLoaded = false;
    private DialogListener galleryPresenter;
    /**
     * The presenter hears back after the base handling has run.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        galleryPresenter.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_gallery);
        setTitle(getString(R.string.gallery));
        initList();
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        galleryPresenter.onHide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        galleryPresenter.onPause();
    }

    private void startLoad(){
        loadGallery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, before the load task has answered, so it is
        // skipped; the successful load resumes the presenter itself.
        if (hasLoaded) {
            galleryPresenter.onResume();
        }
    }

    private void initList() {
        galleryList = findViewById(R.id.gallery_list);
        galleryList.setLayoutManager(new LinearLayoutManager(this));
        galleryList.setHasFixedSize(true);
        galleryAdapter = new GalleryMediaTypeAdapter(this);
        galleryList.setAdapter(galleryAdapter);

       // Model type code 1 selects GalleryPresenter; every other code selects
       // VideoGalleryPresenter, both bound to the same adapter.
       if(CalveRelUtils.getModelTypeCode(getPluginName())==1){
           galleryPresenter = new GalleryPresenter(this,galleryAdapter);
       }else {
           galleryPresenter = new VideoGalleryPresenter(this,galleryAdapter);
       }

    }
    private void loadGallery() {
        showProgress(DeviceAlbumActivity.ALBUM_MODE_MESSAGE);
        // The task's subscription is handed to addDisposable and its result goes to onLoadResult.
        addDisposable(new DeviceLoadTask(CalveRelUtils.getModelTypeCode(getPluginName()), this)
                .load()
                .subscribe(this::onLoadResult));
    }

    private void onLoadResult(Boolean result) throws Exception {
        // The progress dialog is hidden only on the failure branch.
        if (result) {
            hasLoaded = true;
            galleryPresenter.onResume();
        } else {
            hideProgress(DeviceAlbumActivity.ALBUM_MODE_MESSAGE);
            showNetStatus(0);
        }
    }

    private void showProgress(String reason) {
        Log.d(TAG, DeviceAlbumActivity.SHOW_PROGRESS_PREFIX + reason);
        showDefaultProgressDialog();
    }
    private void hideProgress(String reason) {
        Log.d(TAG, DeviceAlbumActivity.HIDE_PROGRESS_PREFIX + reason);
        dismissProgressDialog();
    }
}
