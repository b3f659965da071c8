/*
 * Loads a trip's track from the server, in time windows and pages, or from a local comma-separated
 * log file, and hands the points to a LoadCallback. For the server, loadWheelPath splits the trip
 * into windows of at most five hours, and loadSegment calls itself to fetch each window page by
 * page into the shared points list. computeDistances then fills in cumulative distances before
 * onLoaded. readFile instead parses lines on the calling thread with parseFileLine and splits the
 * track into segments at runs of invalid fixes. Both paths write the callback and maxSpeed fields,
 * so one instance runs one load at a time.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.text.TextUtils;

import com.mibetro.midrive.app.model.TripDetailsBean;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelPathLoader {
    private static final String TAG = "f";
    /**
     * GPS状态值：有效数据
     */
    public static final String MARK_VALID = "A";
    /**
     * GPS状态值：无效数据
     */
    public static final String MARK_INVALID = "V";
    /**
     * 此常量作用是可控制同一轨迹分段的轨迹数据量。
     */
    private static final long SPLIT_DURATION_MS = 5 * 60 * 60 * 1000;//5小時

    /**
     * Parses the first field of lines in the version-less file format.
     */
    private static DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Set by loadWheelPath and used by loadSegment for errors and the final onLoaded; readFile
     * uses its own parameter.
     */
    private LoadCallback callback;

    /**
     * Number of time windows computed by loadWheelPath; loadSegment's one-based splitIndex runs
     * from 1 up to this value.
     */
    private int splitCount;
    /**
     * Network loads overwrite this with each page's value, so the last page wins; readFile resets
     * it and keeps a running maximum.
     */
    private float maxSpeed = 0f;

    /**
     * Collects every network-loaded point across all windows and pages; loadWheelPath clears it
     * and passes it to loadSegment as splitPoints.
     */
    private final List<WheelPathPoint> points = new ArrayList<>();

    /**
     * Size of points when the current window's first page arrived.
     */
    private int windowStart;

    /**
     * Holds every network and distance subscription so cancel can dispose them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * 里程统计
     */
    private Observable<Boolean> computeDistances(final WheelPathReDesignBean.ListBean listBean) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Unless the storage type equals GAODE_LEIYIN, the shared list is reversed in
                // place, so the callback receives points in reversed order.
                if (!"GAODE_LEIYIN".equals(listBean.getStorageConfigType())) {
                    Collections.reverse(points);
                }
                // Each point gets the running total from the first point; for example, steps of 10
                // and 15 give 0, 10 and 25.
                double distance = 0.0;
                WheelPathPoint preP = null;
                for (WheelPathPoint p : points) {
                    if (preP != null) {
                        distance += geo.DistanceUtils.distance(preP.getWgLon(), preP.getWgLat(), p.getWgLon(), p.getWgLat());
                    }
                    p.setDistance(distance);
                    preP = p;
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.<Boolean>ioToMainTransformer());
    }

    /**
     * With isLoadFinish false, fetches page LoadPage of the window from startTime to endTime. It
     * then calls itself for the next page, or with isLoadFinish true once the window's total is
     * reached. That finished call either moves to the next window or, after the last one, computes
     * distances and reports onLoaded with null segments. A request or parse error goes to
     * callback.onError and ends the chain.
     */
    private void loadSegment(
            final WheelPathReDesignBean.ListBean listBean,
            final int splitIndex,
            final List<WheelPathPoint> splitPoints,
            final boolean isLoadFinish,
            final int LoadPage,
            final long startTime,
            final long endTime
    ) {
        if (!isLoadFinish) {
            //加载数据
            disposables.add(MiDriveApi.getTripDetails(listBean.getDeviceId(), listBean.getId(), startTime, endTime, LoadPage)
                    .map(result -> parseResult(result))
                    .subscribe(tripDetailsBean -> {
                        final List<TripDetailsBean.TrackPoint> responsePoints = tripDetailsBean.getPoints();
                        // Set only on the first page so the total check counts this window's
                        // points alone. For example, with windowStart 100 and total 250, pages
                        // adding 100, 100 and 50 give counts of 100, 200 and 250, so the third
                        // page ends the window.
                        if (LoadPage == 1) {
                            windowStart = splitPoints.size();
                        }
                        // Replaced on every page rather than maximised.
                        maxSpeed = Float.parseFloat(tripDetailsBean.getMaxSpeed());
                        if (null != responsePoints && responsePoints.size() > 0) {
                            for (TripDetailsBean.TrackPoint p : responsePoints) {
                                splitPoints.add(new WheelPathPoint.Builder(p.getLat(), p.getLon()).speed(p.getSpeed()).timestamp(p.getTs()).build
                                ());
                            }
                        }

                        // splitPoints also holds points from earlier windows, so total is compared
                        // against the count added since this window started.
                        if (tripDetailsBean.getTotal() <= splitPoints.size() - windowStart) {
                            LogUtils.e(TAG, "getTotalList: =====> this split data load success");
                            //分段数据加载结束，再进行下一段数据的加载
                            loadSegment(listBean, splitIndex, splitPoints, true, 1, startTime, endTime);
                        } else {
                            LogUtils.e(TAG, "getTotalList: =====> this page data load success");
                            //分段数据里还有没加载完的当前段数据,则继续加载当前段剩下的数据
                            loadSegment(listBean, splitIndex, splitPoints, false, LoadPage + 1, startTime, endTime);
                        }
                    }, t -> {
                        if (null != callback) {
                            callback.onError(t.getMessage());
                        }
                    })
            );
        } else {
            if (null == splitPoints) {
                //数据加载出错
                callback.onError("数据加载失败");
                return;
            }

            // splitIndex is one-based, so this holds only after the last window; for example,
            // splitIndex 3 with splitCount 3.
            if (splitIndex + 1 > splitCount) {
                //数据加载结束，计算里程，进行数据显示
                disposables.add(computeDistances(listBean).flatMap(aBoolean -> {
                    if (null != callback) {
                        callback.onLoaded(points, null, listBean.getStorageConfigType(), maxSpeed);
                    }
                    // Empty completes the chain after onLoaded without emitting anything.
                    return Observable.empty();
                }).subscribe());
            } else {
                //此段数据已经加载完成，准备加载下一段
                long nextStart = listBean.getStartTs() + splitIndex * SPLIT_DURATION_MS;
                // Window n starts (n-1) times five hours after the trip start, and only the last
                // window ends at the trip's end. With 3 windows, window 2 covers start+5h to
                // start+10h and window 3 covers start+10h to the end.
                long nextEnd;

                if (splitIndex + 1 == splitCount) {
                    nextEnd = listBean.getEndTs();
                } else {
                    nextEnd = listBean.getStartTs() + (splitIndex + 1) * SPLIT_DURATION_MS;
                }

                loadSegment(listBean, splitIndex + 1, splitPoints, false, 1, nextStart, nextEnd);
            }
        }
    }

    //解析数据
    private TripDetailsBean parseResult(MaiCommonResult result) throws Exception {
        TripDetailsBean tripDetailsBean;
        // A failed result or empty body yields an empty TripDetailsBean instead of an error.
        if (result.isSuccess() && !TextUtils.isEmpty(((String) result.resultBodyObject))) {
            tripDetailsBean = parseTripJson((String) result.resultBodyObject);
        } else {
            tripDetailsBean = new TripDetailsBean();
        }
        return tripDetailsBean;
    }

    /**
     * Expects total and size as ints and optional storageConfigType and maxSpeed strings. points
     * is an array of arrays ordered longitude, latitude, timestamp, speed.
     */
    private TripDetailsBean parseTripJson(String jsonStr) {

        TripDetailsBean tripData = null;

        // Any JSON error, including a missing "points" array, is printed and rethrown so the
        // load reaches the error consumer.
        try {
            tripData = new TripDetailsBean();

            JSONObject object = new JSONObject(jsonStr);

            //总条数信息
            tripData.setTotal(object.getInt("total"));
            tripData.setSize(object.getInt("size"));

            if (object.has("storageConfigType")) {
                tripData.setStorageConfigType(object.getString("storageConfigType"));
            }
            if (object.has("maxSpeed")) {
                tripData.setMaxSpeed(object.getString("maxSpeed"));
            }

            //轨迹点
            JSONArray pointAry = object.optJSONArray("points");
            List<TripDetailsBean.TrackPoint> trackPoints = new ArrayList<>();

            for (int i = 0; i < pointAry.length(); i++) {
                JSONArray pointData = pointAry.getJSONArray(i);
                // Entries that do not have exactly four elements are skipped.
                if (pointData.length() == 4) {
                    TripDetailsBean.TrackPoint trackPoint = new TripDetailsBean.TrackPoint();
                    trackPoint.setLon(pointData.getDouble(0));
                    trackPoint.setLat(pointData.getDouble(1));
                    trackPoint.setTs(pointData.getLong(2));
                    trackPoint.setSpeed((float) pointData.getDouble(3));
                    trackPoints.add(trackPoint);
                }
            }
            tripData.setPoints(trackPoints);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return tripData;
    }

    /**
     * Results of readFile: every valid point in file order, and the same points grouped into
     * segments; both are cleared at the start of each read.
     */
    private final List<WheelPathPoint> allPoints = new ArrayList<>();
    private final List<List<WheelPathPoint>> segments = new ArrayList<>();

    /**
     * Returns a built point for mark A and a bare point marked V for any other non-empty mark.
     * Returns null when the mark is empty, when the version is set but is not 2, or when any field
     * fails to parse. Without a version, field 0 is time text, 2 the mark, 3 speed with a km/h
     * suffix, and 4 and 5 latitude and longitude. With version 2, field 0 is the timestamp, 1 the
     * mark, 2 and 3 latitude and longitude, and 5 the raw speed.
     */
    private WheelPathPoint parseFileLine(String line, Integer mapType) {
        try {
            String[] segs = line.split(",");
            String mark = null;
            if (mapType == null) {
                mark = segs[2];
            } else {
                if (mapType == 2)
                    mark = segs[1];
            }
            if (TextUtils.isEmpty(mark)) {
                return null;
            }

            //次数据是有效的
            if (MARK_VALID.equals(mark)) {

                double lat = 0;
                double lon = 0;
                float s;
                long t;

                if (mapType == null) {
                    lat = Double.parseDouble(segs[4]);
                    lon = Double.parseDouble(segs[5]);

                    // Keeps the text before the last km/h, so 12.5km/h gives 12.5; without the
                    // suffix, lastIndexOf returns -1, substring throws and the line yields null.
                    String ss = segs[3].substring(0, segs[3].lastIndexOf("km/h"));
                    s = Float.parseFloat(ss);//单位：km/h
                    Date sd = TIME_FORMAT.parse(segs[0]);
                    // Milliseconds are turned into seconds; version 2 lines use field 0 unchanged.
                    t = sd.getTime() / 1000;//转为秒
                } else {
                    lat = Double.parseDouble(segs[2]);
                    lon = Double.parseDouble(segs[3]);

                    // The raw value is divided by 100 and multiplied by 3.6, so 1000 becomes 36.0.
                    s = Float.parseFloat(segs[5]) / 100 * 3.6f;
                    t = Long.parseLong(segs[0]);
                }

                WheelPathPoint p = new WheelPathPoint.Builder(lat, lon)
                        .speed(s)
                        .timestamp(t)
                        .mark(mark)
                        .build();
                return p;

            } else {
                //次数据是无效
                WheelPathPoint p = new WheelPathPoint();
                p.setMark(MARK_INVALID);
                return p;
            }
        } catch (Exception e) {
            LogUtils.e("sss", "parseFileLine: " + e.getMessage());
            return null;
        }
    }

    //取得轨迹数据
    public void loadWheelPath(final WheelPathReDesignBean.ListBean listBean, final LoadCallback callback) {
        this.callback = callback;
        points.clear();
        // Windows are at most five hours and splitCount rounds up: 12 hours is 2 full windows plus
        // a 2-hour remainder, so 3. Five hours or less, including zero or negative, gives 1.
        final long duration = listBean.getEndTs() - listBean.getStartTs();

        if (duration <= SPLIT_DURATION_MS) {
            splitCount = 1;
        } else {
            long remainder = duration % SPLIT_DURATION_MS;
            long temp = duration / SPLIT_DURATION_MS;
            splitCount = (int) (remainder > 0 ? temp + 1 : temp);
        }
        // Starts with window 1, page 1; the first window ends at the trip end when it is the only
        // one, and otherwise five hours after the start.
        loadSegment(listBean, 1, points, false, 1, listBean.getStartTs(), splitCount == 1 ? listBean.getEndTs
                () : listBean.getStartTs() + SPLIT_DURATION_MS);
    }

    /**
     * Runs synchronously on the caller's thread and reports through the callback parameter, not
     * the field.
     */
    public void readFile(final String filePath, final LoadCallback callback) {
        segments.clear();
        allPoints.clear();
        maxSpeed = 0f;

        //尚未读到有效数据时为true，读到有效数据后为false
        boolean isInvalidType = true;

        //连续无效数据的次数，达到9次后遇到无效数据则开始分段
        int invalidMark = 0;

        //距离计算：
        double distance = 0;

        //文件版本号，由$V行给出，决定数据行的解析方式
        Integer mapType = null;
        //当前读取的分段轨迹数据
        List<WheelPathPoint> currentSegment = null;
        //之前的轨迹点数据
        WheelPathPoint prePoint = null;

        BufferedReader br = null;
        try {
            final File file = new File(filePath);
            final FileInputStream is = new FileInputStream(file);

            currentSegment = new ArrayList<>();

            br = new BufferedReader(new InputStreamReader(is));
            String line;
            WheelPathPoint p;

            //读取行
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line))
                    continue;

                String[] segs = line.split(",");
                //$V表示版本数据
                if (segs[0].contains("$V")) {
                    // A line such as $V2 sets the version to 2 for every later line; if the rest
                    // of the first field is not an integer, the whole read fails.
                    mapType = Integer.parseInt(segs[0].substring(2));
                } else {
                    p = parseFileLine(line, mapType);

                    // Lines that fail to parse or have an empty mark are skipped and do not change
                    // the invalid-run counter.
                    if (null == p)
                        continue;

                    if (MARK_VALID.equals(p.getMark())) {
                        //如果之前有获取到轨迹点则计算里程，否则里程为0
                        if (null != prePoint && prePoint.getWgLat() != 0 && prePoint.getWgLon() != 0) {
                            distance += geo.DistanceUtils.distance(prePoint.getWgLon(), prePoint.getWgLat(), p.getWgLon(), p.getWgLat());
                            p.setDistance(distance);
                        }

                        // maxSpeed is reset at the start of readFile, so it covers this file only.
                        maxSpeed = Math.max(maxSpeed, p.getSpeed());

                        //所有轨迹数据加入
                        allPoints.add(p);
                        currentSegment.add(p);
                        //轨迹点缓存起来
                        prePoint = p;
                        isInvalidType = false;
                        invalidMark = 0;
                    } else {
                        //尚未读到有效数据，无效数据直接跳过
                        if (isInvalidType)
                            continue;

                        //连续无效数据达到9次，则为分段标志点
                        if (invalidMark >= 9 && currentSegment.size() != 0) {
                            // The check comes before the increment, so the counter reads 0 to 8 on
                            // the first nine invalid lines and the tenth closes the segment. The
                            // new segment is empty, so later invalid lines cannot close it again.
                            segments.add(currentSegment);
                            currentSegment = new ArrayList<>();
                        }
                        invalidMark++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("sss", "readFile: 解析文件失败");
            if (null != callback) {
                callback.onError(e.getMessage());
            }
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
            // The finally block also runs after an error, so a failed read reports onError and
            // then onLoaded with what was parsed so far; the last segment is added only if it has
            // points.
            if (null != currentSegment && currentSegment.size() != 0) {
                segments.add(currentSegment);
            }
            callback.onLoaded(allPoints, segments, "gps", maxSpeed);
        }
    }

    /**
     * A disposed CompositeDisposable disposes anything added later, so after cancel this
     * instance's network loads stop at their first request; readFile is unaffected.
     */
    public void cancel() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * onLoaded gets null segments from network loads, and from readFile it gets the file's
     * segments with storage type gps.
     */
    public interface LoadCallback {
        void onError(String msg);

        void onLoaded(List<WheelPathPoint> points, List<List<WheelPathPoint>> segments, String storageConfigType, Float maxSpeed);
    }
}
