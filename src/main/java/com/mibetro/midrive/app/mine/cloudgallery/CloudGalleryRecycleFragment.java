/*
 * Shows the recycle bin on the shared cloud gallery list base, without an overview header.
 * refresh() loads the first 20 recycled files, groups them by date into recycleFiles and shows
 * them, or an empty state when there are none. loadMore() continues from the create timestamp of
 * the last file received. An edit icon enters select mode, and back leaves select mode before
 * popping the page.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 回收站页面
 */

public class CloudGalleryRecycleFragment extends CloudGalleryListFragment {
    public static final String TAG14 = CloudGalleryRecycleFragment.class.getSimpleName();

    /**
     * Paging cursor; a successful refresh must set it before loadMore can run.
     */
    private CloudGalleryFile lastRecycleFile;
    /**
     * Date groups built from the recycle bin's first page and handed to the adapter.
     */
    private final List<CloudGalleryAdapter.DateGroup> recycleFiles = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // A null overview means the adapter is given no overview for this page.
        overView = null;
    }

    @Override
    public void initViews(View fragmentView) {
        super.initViews(fragmentView);
        setTitleText(getString(R.string.cloud_gallery_recycle));
    }

    @Override
    public void loadMore() {
        // Requests the 20 files that follow the last file received.
        addDisposable(MiDriveApi.getRecycleFiles(lastRecycleFile.getCreateTimestamp(), 20)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                            lastRecycleFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                            showMoreData(adapter.getDateGroups(), result.resultBodyObject.getFileList());
                            // The end flag uses hasMore from the last refresh, not this page's
                            // size.
                            refreshLayout.finishLoadMore(100, true, !hasMore);
                        } else {
                            // An empty or failed page ends loading as a failure.
                            refreshLayout.finishLoadMore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.finishLoadMore(false);
                        if (!WifiNetworkUtils.hasInternetAccess()) {
                            showSnack(getString(R.string.common_hint_network_unavailable));
                        }
                    }
                }));
    }

    @Override
    public void refresh() {
        // A null cursor requests the first page.
        addDisposable(MiDriveApi.getRecycleFiles(null, 20).compose(RxSchedulers.ioToMainTransformer()).subscribe(
                new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                            // For example, 20 files returned enables paging, and 19 does not.
                            hasMore = result.resultBodyObject.getFileList().size() >= 20;
                            lastRecycleFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                            buildGroups(recycleFiles, result.resultBodyObject.getFileList(), false);
                            showRecycleList(recycleFiles);
                            refreshLayout.setEnableLoadMore(hasMore);
                            refreshLayout.finishRefresh(true);
                        } else {
                            // Both an empty bin and a server failure end here, with paging off.
                            showEmptyState();
                            refreshLayout.setEnableLoadMore(false);
                            refreshLayout.finishRefresh(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error state is shown only when the device is offline; otherwise the
                        // current view stays as it is.
                        if (!WifiNetworkUtils.hasInternetAccess()) {
                            showErrorState();
                        }
                        refreshLayout.finishRefresh(true);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_recycle_cloud_gallery, container);
        initViews(fragmentView);
    }

    public static CloudGalleryRecycleFragment newInstance() {
        return new CloudGalleryRecycleFragment();
    }

    public void showRecycleList(List<CloudGalleryAdapter.DateGroup> groups) {
        // Hides any earlier error screen and shows the list container again before setting data.
        hideFullScreenError();
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setData(null, groups);
        adapter.notifyDataChanged();
        setMore2Icon(R.drawable.ic_nav_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });
        // The edit icon is always set but stays disabled while the list is empty.
        setMore2Enabled(hasData());
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back leaves select mode first and pops the page only when no selection is showing.
        if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            pop();
        }
        return true;
    }

}
