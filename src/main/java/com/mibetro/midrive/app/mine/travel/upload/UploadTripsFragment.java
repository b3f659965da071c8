/*
 * A screen that lists locally stored trips not yet uploaded, grouped by day, and uploads them
 * either all at once or one at a time through TrackUploader. When its view is created it binds to
 * an upload service whose binder serves as the uploader; uploads are skipped until that binder
 * arrives. TrackUploader's listener events drive a progress dialog and mark each finished or
 * already-known trip as uploaded in the database and preferences. When the batch ends it reloads
 * the list and posts an update on LiveDataBus. When the view is destroyed it unbinds the service
 * and cancels the uploader.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.UploadTripsAdapter;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.app.view.PathUploadingDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import upload.QiniuUploader;

import java.util.ArrayList;
import java.util.List;

public class UploadTripsFragment extends AppBaseActivity {
    public static final String TAG = UploadTripsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView uploadAllView;
    private UploadTripsAdapter adapter;
    private TravelActivity activity;
    /**
     * Set and cleared only by UploadServiceConnection, so it stays null until the service
     * connects.
     */
    private QiniuUploader uploadBinder;
    private ServiceConnection serviceConnection;
    /**
     * Created on the first upload and reused. onDestroyView cancels it and clears it.
     */
    private TrackUploader uploader;
    public PathUploadingDialog progressDialog;

    /**
     * Rebuilt by groupByDay on every load. It holds one DayGroup for each run of trips on the same
     * date.
     */
    private List<TravelActivity.DayGroup> items = new ArrayList<>();

    private void onBackClick(View view) {
        pop();
    }

    private void onUploadAllClick(View view) {
        // Queries the database again on click rather than using the displayed list, so the batch
        // reflects the current not-uploaded state.
        uploadPaths(DbService.getInstance(activity).getNotUploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID));
    }



    private void onPathsLoaded(List<WheelPathReDesignBean.ListBean> paths) throws Exception {
        groupByDay(paths);
        adapter.setItems(items);

        // On an empty result the empty view is shown and the upload-all button is hidden.
        if (paths.size() <= 0) {
            adapter.setEmptyVisible(true);
            uploadAllView.setVisibility(View.GONE);
        }

    }

    private void loadPaths() {
        // The database read and the wrapping both run inside the Observable, on whatever
        // schedulers ioToMainTransformer applies. Results go to onPathsLoaded, while errors are
        // only logged.
        addDisposable(Observable.create(new ObservableOnSubscribe<List<DBGpsInfo>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<DBGpsInfo>> emitter) throws Exception {
                Long userID = LoginManager2.getInstance().getUserToken().userID;
                List<DBGpsInfo> gpsInfos = DbService.getInstance(activity).getNotUploadedGpsInfos(userID);
                LogUtils.d("===> path is not uploaded size:: " + gpsInfos.size());
                emitter.onNext(gpsInfos);
                emitter.onComplete();
            }
        }).flatMap(new Function<List<DBGpsInfo>, ObservableSource<List<WheelPathReDesignBean.ListBean>>>() {
            @Override
            public ObservableSource<List<WheelPathReDesignBean.ListBean>> apply(@NonNull List<DBGpsInfo> gpsInfos) throws Exception {
               List<WheelPathReDesignBean.ListBean> listBeans = new ArrayList<>();
                for (DBGpsInfo gpsInfo : gpsInfos) {
                    WheelPathReDesignBean.ListBean listBean = new WheelPathReDesignBean.ListBean();
                    listBean.setGpsData(gpsInfo);
                    listBeans.add(listBean);
                }
                return Observable.just(listBeans);
            }
        }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(this::onPathsLoaded, UploadTripsFragment::onLoadError));

    }



    private void markUploaded(DBGpsInfo dbGpsInfo) {
        // Reloads the stored row by user, device and start time before setting its upload flag,
        // rather than updating the passed object.
        DBGpsInfo gpsInfo = DbService.getInstance(activity).getGpsInfo(LoginManager2.getInstance().getUserToken().userID, dbGpsInfo.getDeviceId(), dbGpsInfo.getStartTime());
        DbService.getInstance(activity).updateGpsInfoUpload(gpsInfo, true);

        // Writes the same preferences flag that TrackUploader.onRecordSaved writes, keyed by a
        // hash of userID, deviceId and startTime joined into one string.
        String uniqueId = HashUtils.hash(LoginManager2.getInstance().getUserToken().userID + dbGpsInfo.getDeviceId() + dbGpsInfo.getStartTime());
        AppPreferences.getInstance().setDefaultBoolean(uniqueId,true);
    }

    public static UploadTripsFragment newInstance() {
        UploadTripsFragment fragment = new UploadTripsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    private void uploadPaths(List<DBGpsInfo> gpsInfos) {

        // Without internet access a snack is shown. Without a bound service the call returns
        // silently.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(R.string.net_error);
            return;
        }
        if (uploadBinder == null) return;

        if (uploader == null) uploader = new TrackUploader(uploadBinder);
        this.uploader.start(gpsInfos, new UploadListener() {
            @Override
            public void onFinish(int failCount) {
                LogUtils.e(TAG + "888", "onUploadFinish: 所有轨迹上传完成");
                // The summary appears only for batches of more than one trip. For example, 5 trips
                // with 2 failures shows 3 succeeded and 2 failed.
                if (gpsInfos.size() > 1) {
                    showSnack(activity.getString(R.string.path_uploaded_details, gpsInfos.size() - failCount, failCount));
                }
                if (progressDialog != null) progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                // Reloading drops the trips just marked uploaded, because the query returns only
                // trips that are not uploaded.
                loadPaths();
                LiveDataBus.getInstance().
                        with("notify_wheel_path_head_or_list", Integer.class).
                        postValue(1);


            }

            @Override
            public void onUploaded(DBGpsInfo gpsInfo) {
                LogUtils.e(TAG + "888", "onUploadSuccess: " + gpsInfo.getPath());
                markUploaded(gpsInfo);
            }

            @Override
            public void onProgress(int index, double percent, int failCount) {
                // Treats percent as a fraction of one item and subtracts failed items. For
                // example, 4 trips at index 2, percent 0.5 and failCount 1 give (2 + 0.5 − 1) / 4
                // × 100 = 37.5, which is cast to 37.
                int v = (int) ((index + percent - failCount) / gpsInfos.size() * 100);
                progressDialog.updateProgress(v, activity.getString(R.string.path_uploading, v, "%"));
            }

            @Override
            public void onRecordExists(DBGpsInfo current) {
                LogUtils.e(TAG + "888", "uploaded: 该轨迹有上传记录");
                // A trip the server already has is marked uploaded locally as well, so it leaves
                // the list.
                markUploaded(current);
            }

            @Override
            public void onStart() {
                LogUtils.e(TAG + "888", "onStart: 上传开始");
                // Keeps the screen on for the length of the batch; onFinish clears it.
                recyclerView.setKeepScreenOn(true);
                // The dialog is created once and reused across batches, and it cannot be closed by
                // touching outside it.
                if (progressDialog == null) progressDialog = new PathUploadingDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.updateProgress(0, activity.getString(R.string.path_uploading, 0, "%"));

            }

            @Override
            public void onFailure() {
                // A single item's failure is only logged; the total appears in the onFinish
                // summary.
                LogUtils.e(TAG, "onUploadFailure: 下载失败");
            }
        });
    }

    private static void onLoadError(Throwable throwable) throws Exception {
        LogUtils.e(TAG, throwable.getMessage());
    }

    private void bindUploadService() {
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        // Restricting the implicit action intent to the app's own package means only the app's own
        // service is bound.
        intent.setPackage(activity.getPackageName());
        serviceConnection = new UploadServiceConnection();
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }



    private void groupByDay(List<WheelPathReDesignBean.ListBean> path) {
        // Starts a new header only when a trip's date differs from the previous header's date, so
        // trips are grouped by consecutive dates. A date that reappears later gets a second
        // header.
        items.clear();
        TravelActivity.DayGroup dayInserted = null;
        for (WheelPathReDesignBean.ListBean listBean : path) {
            TravelActivity.DayGroup currentDay = new TravelActivity.DayGroup(
                    requireContext(),
                    listBean.getStartTs());
            String date  = currentDay.getDate();
            if (dayInserted == null || !dayInserted.getDate().equals(date)) {
                dayInserted = currentDay;
                items.add(currentDay);
            }
            // The TripItem is built with the current day group and its listBean, and no reference
            // to it is kept here.
            new TravelActivity.TripItem(dayInserted, listBean);

        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycleView);

        rootView.findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        uploadAllView = rootView.findViewById(R.id.tvUpLoadAll);
        uploadAllView.setOnClickListener(this::onUploadAllClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UploadTripsAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns container itself, so initViews searches
        // the container's view tree.
        View rootView = inflater.inflate(R.layout.fragment_upload_trips, container, true);
        initViews(rootView);
        // Binding starts here, but the binder arrives later through onServiceConnected; uploads
        // requested before then are skipped.
        bindUploadService();
    }




    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is a TravelActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (TravelActivity) context;
    }

    @Override
    public void onDestroyView() {
        // Clearing the uploader means the next upload gets a fresh TrackUploader with live
        // disposables instead of the disposed ones.
        if (serviceConnection != null) activity.unbindService(serviceConnection);
        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPaths();

        adapter.setOnUploadClickListener(new Consumer<WheelPathReDesignBean.ListBean>() {
            @Override
            public void accept(WheelPathReDesignBean.ListBean gpsData) {
                String filePath = gpsData.getFilePath();
                // A single-trip upload looks up the stored records by the item's file path, which
                // may match more than one record.
                List<DBGpsInfo> gpsInfosByPath = DbService.getInstance(activity).getGpsInfosByPath(filePath);
                uploadPaths(gpsInfosByPath);

            }
        });

    }

    @Override
    public int getTitleBarId() {
        return R.id.topBar;
    }


    private class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service's binder is cast directly to the uploader type used by TrackUploader.
            uploadBinder = (QiniuUploader) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a disconnect, uploadPaths returns silently until the service connects again.
            uploadBinder = null;
        }
    }
}
