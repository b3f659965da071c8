/*
 * Shows the device gallery list and hands its loading to a presenter chosen by device model.
 * initViews builds the list and its adapter, then picks GalleryPresenter when the model type code
 * from the host's plugin name is 1 and VideoGalleryPresenter otherwise; both presenters get that
 * same adapter. Once the view is built, a string is posted on the LiveDataBus channel of the same
 * name. The host must be a DeviceAlbumActivity, which is also cast to BaseDeviceActivity, or the
 * casts throw ClassCastException.
 */
package com.mibetro.calverel.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.adapter.GalleryMediaTypeAdapter;
import com.mibetro.calverel.ui.presenter.DialogListener;
import com.mibetro.calverel.ui.presenter.impl.DeviceStateCallback;
import com.mibetro.calverel.ui.presenter.impl.GalleryPresenter;
import com.mibetro.calverel.ui.presenter.impl.VideoGalleryPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;

public class DeviceGalleryFragment extends BaseFragment implements DeviceStateCallback {

    private DialogListener presenter;

    private RecyclerView galleryList;

    private GalleryMediaTypeAdapter galleryAdapter;

    private DeviceAlbumActivity albumActivity;

    /**
     * Set only by onEditModeChanged. onResume resumes the presenter only while this is true, but
     * onPause always forwards.
     */
    private boolean isVisibleToUser = false;

    public static DeviceGalleryFragment newInstance() {
        Bundle args = new Bundle();
        DeviceGalleryFragment fragment = new DeviceGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, the call returns container itself, so initViews searches the
        // container for the list.
        View root = inflater.inflate(R.layout.dc_activity_device_gallery, container, true);
        initViews(root);
        postAlbumInitialized();
    }

    void initViews(View view) {
        galleryList = view.findViewById(R.id.gallery_list);
        galleryList.setLayoutManager(new LinearLayoutManager(requireContext()));
        galleryList.setHasFixedSize(true);
        galleryAdapter = new GalleryMediaTypeAdapter(requireContext());
        galleryList.setAdapter(galleryAdapter);
        int modelTypeCode = CalveRelUtils.getModelTypeCode(((BaseDeviceActivity)requireActivity()).getPluginName());
        if(modelTypeCode == 1){
            presenter = new GalleryPresenter((BaseDeviceActivity) requireActivity(), galleryAdapter);
        }else {
            presenter = new VideoGalleryPresenter((BaseDeviceActivity) requireActivity(), galleryAdapter);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        albumActivity = (DeviceAlbumActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null && isVisibleToUser) {
            presenter.onResume();
        }
        // Runs on every resume, whatever the flag, and sets the window's navigation bar back to
        // white.
        albumActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(albumActivity,R.color.white));
    }

    private void postAlbumInitialized() {
        LiveDataBus.getInstance().with("TIME_LINE_ALBUM_FRAGMENT_INITIALLED", String.class).postValue("TIME_LINE_ALBUM_FRAGMENT_INITIALLED");
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        isVisibleToUser = editMode;
    }

    @Override
    public void onRefreshComplete() {
        // Resumes whatever the flag holds. presenter is first set in createView, so this relies on
        // the view having been built.
        presenter.onResume();
    }
}
