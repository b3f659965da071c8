/*
 * Base fragment for the travel screens: it builds its view from a subclass layout, acts as its own
 * TravelView for a TravelPresenter, and draws a trip's GPS track on mapFragment. A track comes
 * either from the cloud through WheelPathLoader.loadWheelPath or from a local file. For a file,
 * prepareTrackDownload stores the trip and a downloader, then showResult reuses the file already
 * recorded in DbService or downloads it and saves the record before reading it. loadTrips gets
 * trip lists from the presenter or, in the standard model, from database records not yet uploaded.
 * Results go out through Consumer callbacks held in fields, and loaded, points, segments and
 * totalDistance keep the last track for subclasses.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.helper.WheelPathLoader;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import app.constants.AnalyticsEvents;

import map.view.MapViewAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTravelFragment extends BaseMvpFragment<TravelView, TravelPresenter> implements TravelView {
    /**
     * True between onVisible and onInvisible, which set it true and false.
     */
    public boolean visible;


    /**
     * Distance reported with the last loaded track, set by loadTrack and loadTrackFromFile; a
     * failed load leaves it unchanged.
     */
    public float totalDistance;

    @Override
    public void showError(Throwable e) {
        // Passes only the message to the callback stored by loadTrips; until loadTrips has run
        // outside the standard model, the callback is null and the error is dropped.
        if (cloudTripsErrorCallback != null) {
            cloudTripsErrorCallback.accept(e.getMessage());
        }
    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }


    /**
     * Target of all map drawing here; this class never assigns it, so it has to be set before a
     * track load succeeds.
     */
    public MapViewAdapter mapFragment;

    private static final String TAG = AbstractTravelFragment.class.getSimpleName();
    private static final String PATH_DOWNLOAD_DIR = "pathDownload";

    /**
     * Cleared at the start of each track load and then given the whole point list as its only
     * entry, so it holds at most one segment.
     */
    public List<List<WheelPathPoint>> segments = new ArrayList<>();

    public TravelActivity activity;
    private Consumer<Boolean> loadCallback;
    public List<WheelPathPoint> points;

    /**
     * Becomes true once a track load ends, whether it succeeded or failed; nothing in this class
     * sets it back to false.
     */
    public boolean loaded = false;
    public WheelPathLoader wheelPathLoader;
    public DownloadManager downloader;

    /**
     * Set by prepareTrackDownload and read by showResult, so prepareTrackDownload has to run
     * first.
     */
    private WheelPathReDesignBean.ListBean currentTrip;
    private Consumer<WheelPathReDesignBean> cloudTripsCallback;
    private Consumer<String> cloudTripsErrorCallback;

    @Override
    protected TravelPresenter createPresenter() {
        return new TravelPresenter();
    }

    @Override
    protected TravelView createMvpView() {
        return this;
    }

    protected abstract int getLayoutId();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so bindViews looks up the
        // subclass views through the container.
        bindViews(inflater.inflate(getLayoutId(), container, true));
        initData();
        initListeners();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host has to be a TravelActivity; any other host fails this cast.
        activity = (TravelActivity) context;
        // A new loader for each attach; onDestroyView cancels it.
        wheelPathLoader = new WheelPathLoader();
    }

    // Walks the nested directories under filesDir, creating any that are missing
    private File getOrCreateDir(String... paths) {
        File file = getContext().getFilesDir();
        // Example: ("pathDownload", "42", "dev1") yields filesDir/pathDownload/42/dev1, and mkdir
        // creates each level that does not exist yet.
        for (int i = 0; i < paths.length; i++) {
            file = new File(file, paths[i]);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return file;
    }

    public void initData() {

    }

    public void initListeners() {

    }

    protected abstract void bindViews(View rootView);


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loader created in onAttach when the view goes away.
        if (wheelPathLoader != null) {
            wheelPathLoader.cancel();
        }
    }

    public void setLoadCallback(Consumer<Boolean> loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void prepareTrackDownload(WheelPathReDesignBean.ListBean bean) {
        LogUtils.e(TAG, "===> initDownLoadServer ");
        // showResult and downloadTrack use both currentTrip and the downloader built below, so
        // this call has to come before them.
        currentTrip = bean;
        // Files go under filesDir/pathDownload/<userID>/<deviceId>, which gives each user and
        // device its own download directory.
        DownloadManager.Builder builder = new DownloadManager.Builder(getContext())
                .setDirectory(getOrCreateDir(PATH_DOWNLOAD_DIR,
                        String.valueOf(LoginManager2.getInstance().getUserToken().userID),
                        currentTrip.getDeviceId()))
                .setNameGenerator(new FileNameGenerator2());
        downloader = builder.build();
    }

    @Override
    public void showPathDetails(WheelPathReDesignBean result, boolean duplicatedRequest) {
        // The cloud's trips asked for by loadTrips go to its success callback.
        if (cloudTripsCallback != null) {
            // The duplicatedRequest flag is not read; every result is passed on.
            cloudTripsCallback.accept(result);
        }
    }

    @Override
    public void showResult(String result) {
        LogUtils.e(TAG, "===> get path url " + result);
        // An empty URL stops here, with no progress shown and no download.
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(TAG + "888", "onGetFileUrl: with out file");
            return;
        }
        // Only a result with exactly one '?' is handled; any other shape does nothing. For a
        // result ending in dir/track.gpx?sig=abc, split[0] ends in dir/track.gpx and fileName
        // becomes "/track.gpx", with its slash.
        String[] split = result.split("\\?");
        if (split.length == 2) {
            String fileName = split[0].substring(split[0].lastIndexOf("/"));
            // Looks up the stored record by user, device and trip start time, the same key that
            // downloadTrack replaces.
            DBGpsInfo gpsInfo = DbService.getInstance(getContext()).getGpsInfo(LoginManager2.getInstance().getUserToken().userID, currentTrip.getDeviceId(), currentTrip.getStartTs());
            if (gpsInfo != null) {
                String path = gpsInfo.getPath();
                // A stored path that contains the file name means the file was downloaded before,
                // so it is reused. A first trip is drawn here; any other trip opens
                // TravelDetailsFragment.
                if (!TextUtils.isEmpty(path) && path.contains(fileName)) {
                    currentTrip.setFilePath(path);
                    if (currentTrip.isFirstTrip()) {
                        loadTrackFromFile(currentTrip);
                    } else {
                        start(TravelDetailsFragment.newInstance(currentTrip));
                    }
                } else {
                    showCircleProgress();
                    // 否则,下载
                    downloadTrack(currentTrip, result);
                }
            } else {
                // No record exists for this trip yet, so the file is downloaded.
                showCircleProgress();
                downloadTrack(currentTrip, result);
            }
        }
    }

    /*
     * 下载
     * */
    public void downloadTrack(WheelPathReDesignBean.ListBean bean, String materialUrl) {

        // onFinish, onComplete, onError and onCancel all hide progress, so every way the download
        // ends clears the circle that showResult showed.
        downloader.download(materialUrl, null, new DownloadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long finished, long total) {

            }

            @Override
            public void onFinish() {
                hideCircleProgress();
            }

            @Override
            public void onComplete(File file) {
                //更新gpsInfo
                DBGpsInfo dbGpsInfo = new DBGpsInfo();
                // Builds a new record from the trip bean and the downloaded file's absolute path,
                // and marks it as uploaded.
                Long userId = LoginManager2.getInstance().getUserToken().userID;
                dbGpsInfo.setUserId(userId);
                dbGpsInfo.setDistance(bean.getDistance());
                dbGpsInfo.setDeviceId(bean.getDeviceId());
                dbGpsInfo.setDeviceChannel((long) bean.getDeviceChannel());
                dbGpsInfo.setDeviceType(bean.getDeviceType());
                dbGpsInfo.setDeviceModule(bean.getDeviceModule());
                dbGpsInfo.setStartTime(bean.getStartTs());
                dbGpsInfo.setEndTime(bean.getEndTs());
                dbGpsInfo.setUpload(true);
                dbGpsInfo.setPath(file.getAbsolutePath());
                //判断数据库是否存在记录
                DBGpsInfo gpsInfo = DbService.getInstance(getContext()).getGpsInfo(userId, bean.getDeviceId(), bean.getStartTs());
                // Average speed, maximum speed and duration are not taken from the bean, so they
                // are copied from the old record before it is deleted. Deleting and then saving
                // keeps one record per user, device and start time.
                if (gpsInfo != null) {
                    dbGpsInfo.setAvgSpeed(gpsInfo.getAvgSpeed());
                    dbGpsInfo.setMaxSpeed(gpsInfo.getMaxSpeed());
                    dbGpsInfo.setDuration(gpsInfo.getDuration());
                    DbService.getInstance(getContext()).deleteGpsInfo(userId, bean.getDeviceId(), bean.getStartTs());
                }
                DbService.getInstance(getContext()).saveGpsInfo(dbGpsInfo);
                hideCircleProgress();
                AnalyticsEvents.sendRoundingEvent("1");
                //检索轨迹
                bean.setFilePath(dbGpsInfo.getPath());
                if (bean.isFirstTrip())
                    loadTrackFromFile(bean);
                else
                    /*
                     * 进入列表详情
                     * */
                    start(TravelDetailsFragment.newInstance(bean));
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onError() {
                hideCircleProgress();
            }

            @Override
            public void onCancel() {
                hideCircleProgress();
            }
        }, true);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        visible = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        visible = true;
    }

    /**
     * 加载轨迹
     */
    public void loadTrack(final WheelPathReDesignBean.ListBean bean) {
        // Both outcomes below hide this progress and set loaded, so a caller waiting on
        // loadCallback always gets one answer.
        showCircleProgress();
        segments.clear();

        wheelPathLoader.loadWheelPath(bean, new WheelPathLoader.LoadCallback() {
            @Override
            public void onError(String msg) {
                LogUtils.e(TAG + "888", "onLoadFailure: 轨迹加载失败" + msg);
                loaded = true;
                if (loadCallback != null)
                    loadCallback.accept(false);
                hideCircleProgress();
            }

            @Override
            public void onLoaded(List<WheelPathPoint> points, List<List<WheelPathPoint>> segs, String msg, Float distance) {
                hideCircleProgress();
                LogUtils.e(TAG, "===> 加载云轨迹 成功" + points.size());
                // Clears earlier overlays so only this track is drawn. The segs argument is not
                // read; segments receives the full point list instead.
                mapFragment.clearOverlays();
                totalDistance = distance;
                AbstractTravelFragment.this.points = points;
                segments.add(points);
                mapFragment.drawPolyLine(points, false, R.color.colorAccent, msg);
                mapFragment.zoomToSpan(points);
                mapFragment.setBearing(bean.getDistance() / 1000.0);
                applyMapSetting();
                if (loadCallback != null)
                    loadCallback.accept(true);
                loaded = true;
            }
        });
    }


    /**
     * 加载本地
     */
    public void loadTrackFromFile(WheelPathReDesignBean.ListBean bean) {
        // Draws the same way as loadTrack, but the file is read inside an Observable, and the
        // activity's loading view is used instead of the circle progress.
        segments.clear();
        activity.showLoading();
        addDisposable(io.reactivex.Observable.create(new ObservableOnSubscribe<Pair<Float, List<WheelPathPoint>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Float, List<WheelPathPoint>>> emitter) throws Exception {
                // Bridges the loader's callback to the emitter: a load becomes one Pair of
                // distance and points followed by completion, and a failure becomes an error that
                // carries the loader's message.
                WheelPathLoader.LoadCallback callback = new WheelPathLoader.LoadCallback() {

                    @Override
                    public void onLoaded(List<WheelPathPoint> points, List<List<WheelPathPoint>> segments, String msg, Float distance) {
                        emitter.onNext(Pair.create(distance, points));
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String msg) {
                        emitter.onError(new Exception(msg));
                    }
                };
                wheelPathLoader.readFile(bean.getFilePath(), callback);

            }
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe((Pair<Float, List<WheelPathPoint>> pair) -> {
            activity.hideLoading();
            mapFragment.clearOverlays();
            totalDistance = pair.first;
            points = pair.second;
            segments.add(pair.second);
            mapFragment.drawPolyLine(pair.second, false, R.color.colorAccent, "gps");
            mapFragment.zoomToSpan(pair.second);
            mapFragment.setBearing(bean.getDistance() / 1000.0);

            loaded = true;
            if (loadCallback != null)
                loadCallback.accept(true);
        }, (Throwable throwable) -> {
            // A failed read still sets loaded and reports false to loadCallback.
            activity.hideLoading();
            loaded = true;
            if (loadCallback != null)
                loadCallback.accept(false);
        }));
    }


    public List<WheelPathReDesignBean.ListBean> convertToBeans(List<DBGpsInfo> dbGpsInfos) {
        List<WheelPathReDesignBean.ListBean> listBeans = new ArrayList<>();
        // One ListBean per record, in the same order; an empty input gives an empty list.
        for (DBGpsInfo dbGpsInfo : dbGpsInfos) {
            WheelPathReDesignBean.ListBean listBean = new WheelPathReDesignBean.ListBean();
            listBean.setGpsData(dbGpsInfo);
            listBeans.add(listBean);
        }
        return listBeans;
    }


    public void applyMapSetting() {
        MapSetting mapSetting = MapSettingStore.getInstance().getMapSetting();
        // Types 0, 1 and 2 each pass their own type, with traffic enabled unless simple mode is
        // set; any other type leaves the map unchanged.
        if (mapSetting.getMapType() == 1) {
            mapFragment.setTrafficEnabled(1, !mapSetting.isSimpleMode());
        } else if (mapSetting.getMapType() == 0) {
            mapFragment.setTrafficEnabled(0, !mapSetting.isSimpleMode());
        } else if (mapSetting.getMapType() == 2) {
            mapFragment.setTrafficEnabled(2, !mapSetting.isSimpleMode());
        }
    }

    /*
     * 加载所有行程
     * */
    public void loadTrips(int limit, Consumer<WheelPathReDesignBean> successCallback, Consumer<String> errorCallback) {
        // Outside the standard model the trips are the cloud's: its first page reaches
        // successCallback through showPathDetails.
        if (!AppUtils.isStandardModel()) {
            // Stored so that showPathDetails and showError can reach this caller later; a second
            // call replaces the earlier callbacks.
            cloudTripsCallback = successCallback;
            cloudTripsErrorCallback = errorCallback;
            presenter.fetchPathList(null, null, null, null, null, null, false);
        }
        // In the standard model the list comes from local records that are not yet uploaded, not
        // from the presenter.
        if (AppUtils.isStandardModel()) {
            addDisposable(io.reactivex.Observable.create(new ObservableOnSubscribe<List<DBGpsInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<DBGpsInfo>> emitter) throws Exception {
                    List<DBGpsInfo> dbGpsInfos = null;
                    // A limit of -1 means no limit: loadTrips(-1, …) reads every record not yet
                    // uploaded, while loadTrips(5, …) asks for five.
                    if (limit != -1) {
                        //取前几条
                        dbGpsInfos = DbService.getInstance(_mActivity).getNotUploadedGpsInfosWithLimit(LoginManager2.getInstance().getUserToken().userID, limit);
                    } else {
                        dbGpsInfos = DbService.getInstance(_mActivity).getNotUploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID);
                    }
                    // A null list becomes an error, and reportError passes its message to
                    // errorCallback.
                    if (null == dbGpsInfos) {
                        emitter.onError(new Exception("getTripData dbGpsInfos is null"));
                    } else {
                        emitter.onNext(dbGpsInfos);
                        emitter.onComplete();
                    }
                }
            }).flatMap(new Function<List<DBGpsInfo>, ObservableSource<List<WheelPathReDesignBean.ListBean>>>() {
                @Override
                public ObservableSource<List<WheelPathReDesignBean.ListBean>> apply(List<DBGpsInfo> dbGpsInfos) throws Exception {
                    // Wraps the converted beans so that publishList receives them as one list.
                    return io.reactivex.Observable.just(convertToBeans(dbGpsInfos));
                }
            }).compose(RxSchedulers.ioToMainTransformer())
                    .subscribe(list -> publishList(successCallback, list),
                            e -> reportError(errorCallback, e)
                    ));
        }
    }

    /**
     * Wraps the list in a new WheelPathReDesignBean, so both trip sources give successCallback the
     * same type.
     */
    private static void publishList(Consumer successCallback, List list) throws Exception {
        WheelPathReDesignBean wheelPathReDesignBean = new WheelPathReDesignBean();
        wheelPathReDesignBean.setList(list);
        successCallback.accept(wheelPathReDesignBean);
    }

    private static void reportError(Consumer errorCallback, Throwable e) throws Exception {
        // Only the message is passed on, and Throwable.getMessage returns null for exceptions
        // created without one.
        errorCallback.accept(e.getMessage());
    }
}
