/*
 * Downloads a device's GPS log files over HTTP, cuts them into per-trip track files and hands each
 * qualifying trip to the application as a JSON record. start picks a path synchronizer by model,
 * and its node list reaches setSegmentNodes; local folders are then emptied and files are fetched
 * from the last node down to the first into gpsDir. When the index drops below zero, a background
 * thread reads the files in list order, and "$V" header lines decide whether GpsCsvParser,
 * GpsHisiParser or no parser gets each line. Both parsers share the outer trip statistics and
 * writer, and the run ends by deleting gpsDir and posting the finish callback to the main thread.
 */
package com.mibetro.calverel.manager.synchronizedPath.deprecated;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.manager.MessageCallback;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One process-wide instance carries all run state, and start must run before retry, stop or
 * cancelCurrent because they use the synchronizer, downloader and node list it sets up.
 */
@Deprecated
public class GpsTrackDownloader {

    /**
     * Keys of the JSON object that saveRecord builds for each accepted trip.
     */
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_AVG_SPEED = "avgSpeed";
    private static final String KEY_MAX_SPEED = "maxSpeed";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_PATH = "path";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_MODULE = "module";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_UPLOAD = "upload";
    private static final String KEY_PATH_LEVEL = "pathLevel";

    /**
     * Held weakly, so a running download does not keep the caller alive; once it is collected,
     * progress, error and finish notices sent through getCallback are skipped.
     */
    private WeakReference<DownloadCallback> callbackRef;
    /**
     * Set by start; cleared by cancelAll, notifyError and the listener's cancel and error paths.
     */
    private boolean running;
    private DownloadManager downloader;
    private String currentUrl;
    /**
     * Index of the node being downloaded, so retry restarts that same file.
     */
    private int segmentIndex;
    /**
     * Baseline for the transfer-rate estimate; -1 means no sample has been taken yet for the
     * current file.
     */
    private long lastProgressBytes;
    private long lastProgressTime;

    /**
     * Remote file list from the synchronizer; downloads walk it backwards and parsing walks it
     * forwards.
     */
    private List<HisiGpsFileNode> segmentNodes = new ArrayList<>();
    private String deviceModel;
    /**
     * Receives one track file per detected trip and is emptied before each run.
     */
    private File segmentDir;
    private long userId;
    private String deviceId = null;
    private Integer moduleType;
    private Long channel;
    private Integer deviceType;
    private PathSynchronizer segmentLoader;
    private final String separator = ",";
    /**
     * Holds the raw downloaded files; emptied before a run and deleted after parsing.
     */
    private File gpsDir;
    /**
     * Single output stream shared by both parser classes; it is replaced when a trip starts and is
     * otherwise closed only after the last file.
     */
    BufferedWriter writer = null;
    /**
     * Current line handler; start resets it to the CSV parser, and parseGpsFile swaps or clears it
     * on each "$V" line.
     */
    private MessageCallback parser = new GpsCsvParser();
    private static final String TAG = "o";

    /**
     * Parses the file at index and then calls itself for the next one, so recursion depth grows
     * with the number of files. Past the end it deletes gpsDir and posts finishAndNotify to the
     * main looper, because this runs on the worker thread started by downloadSegment.
     */
    private void parseGpsFile(int index) {
        if (index >= segmentNodes.size()) {
            FileUtil.deleteFileByPath(gpsDir.getPath());
            new Handler(Looper.getMainLooper()).post(() -> finishAndNotify());
            return;
        }

        HisiGpsFileNode hisiGpsFileNode = segmentNodes.get(index);
        //创建读取对象
        File file = new File(gpsDir, hisiGpsFileNode.getName());
        BufferedReader bufferedReader = null;
        //打开文件
        try {
            // If the file cannot be opened, the error is only printed; the reader stays null, the
            // loop is skipped and the next file is parsed.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = null;
        //开始读取gps数据，并解析
        while (bufferedReader != null) {
            try {
                str = bufferedReader.readLine();
                if (str == null)
                    break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            // A "$V" line picks the parser for the lines that follow. "$V02" keeps or creates a
            // GpsHisiParser and closes any other parser first so its open trip is judged. Any
            // other version closes the parser and drops lines until a "$V02" appears.
            if (str.startsWith("$V")) {
                String substring = str.substring(2, str.length());
                switch (substring) {
                    case "02":
                        if (parser == null) {
                            parser = new GpsHisiParser();
                        } else {
                            if (!(parser instanceof GpsHisiParser)) {
                                parser.onClosed();
                                parser = new GpsHisiParser();
                            }
                        }
                        break;
                    default:
                        if (parser != null) {
                            parser.onClosed();
                            parser = null;
                        }
                        break;
                }
            }

            // The header line itself is passed on too, which is how GpsHisiParser learns that a
            // new trip starts; an exception from a bad line is logged and the next line is read.
            if (parser != null) {
                try {
                    parser.onMessage(str);
                } catch (Exception e) {
                    LogUtils.error(TAG, "parseGpsFile fail", e);
                }
            }
        }
        // The parser is closed only after the last file, so one trip can run across file
        // boundaries.
        if (parser != null && index == segmentNodes.size() - 1) {
            parser.onClosed();
        }
        try {
            if (bufferedReader != null)
                bufferedReader.close();
            // The writer likewise stays open between files and is closed after the last one.
            if (writer != null && index == segmentNodes.size() - 1) {
                writer.close();
                writer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        parseGpsFile(++index);
    }

    /**
     * On a null or empty list nothing happens, so no download starts and no callback fires. If
     * either folder is missing, deleteRecursively returns false and the run stops here without
     * notice.
     */
    private void onNodesLoaded() {
        // 获取文件目录结构后，先删除本地原有gps片段文件，再调用线程解析获取到的gps文件,解析完成后删除gps文件
        if (segmentNodes != null && segmentNodes.size() > 0) {
            if (!deleteRecursively(segmentDir)) {
                return;
            }
            if (!deleteRecursively(gpsDir)) {
                return;
            }
            BaseApplication.fromContext(BaseApplication.getAppContext()).onRecordSaved(userId, deviceId);
            // Downloads begin at the last node, and each completion moves one index down.
            downloadSegment(segmentNodes.size() - 1);
        }
    }

    /**
     * Deletes every file in the tree but leaves the directories themselves in place. Returns false
     * for a null or missing path, or at the first file that fails to delete, which abandons the
     * rest.
     */
    private boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean result = true;
        File[] children = file.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!deleteRecursively(child)) {
                        result = false;
                        break;
                    }
                } else {
                    if (!child.delete()) {
                        result = false;
                        break;
                    }

                }
            }
        }
        return result;
    }

    private void downloadNext(int index) {
        downloadSegment(index);
    }

    /**
     * Walks down from the app's files directory and creates each level with a single mkdir;
     * ("allGpsDatas", "7", id, "gpsDownloadFiles") yields
     * filesDir/allGpsDatas/7/id/gpsDownloadFiles. Returns null as soon as one level cannot be
     * created.
     */
    private File getOrCreateDir(String... pathSegment) {
        File dir = BaseApplication.getAppContext().getFilesDir();
        for (String pathItem : pathSegment) {
            dir = new File(dir, pathItem);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    return null;
                }
            }
        }
        return dir;
    }

    /**
     * Handles 8-field comma lines. A row whose field 6 is "1" starts a new trip: the previous trip
     * is closed and judged, the statistics are reset, and a new file named from the row time is
     * opened. Rows with status "V" in field 2 are written but add nothing to the statistics.
     */
    class GpsCsvParser implements MessageCallback {
        //定义读取对象输出对象
        String lastType = null;
        long startMillis = 0;
        /**
         * A fixed locale keeps parsing the same under any device locale; the pattern is 19
         * characters long, and the fallback parse relies on that.
         */
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        @Override
        public void onMessage(String rawMsg) {
            //装换数据格式
            String[] splits = rawMsg.split(",");
            // Lines with any other field count, including "$V" headers, are skipped before
            // pointCount changes.
            if (splits.length != 8) {
                return;
            }
            pointCount++;

            String signalA = splits[6];
            String splitTime = splits[0];
            // Field 0 is expected as "yyyy-MM-dd HH:mm:ss", and removing the dashes, colons and
            // space gives a "yyyyMMddHHmmss" stamp for the trip file name. A shorter field throws
            // here, and parseGpsFile logs it.
            String sd1 = splitTime.substring(0, 10);//年-月-日 字符串
            String st = splitTime.substring(11);
            String st1 = st.replace(":", "");//将时分秒部分字符串中（：）去掉
            String s = sd1.replace("-", "");// 将年月日部分字符串中（-）去掉
            String sys = s + st1;//保存文件名称

            String speed = splits[3];//当前速度
            // The speed text is cut at its first "k", so "35km/h" parses to 35.0.
            String speedResult = speed.split("k")[0];
            double speedNum = Double.parseDouble(speedResult);
            lon = Double.parseDouble(splits[4]);
            lat = Double.parseDouble(splits[5]);
            String ns = splits[2];//区分 A V

            String type = ns;
            // Only every 100th row is sampled into pathPoints, and only when its status is "A";
            // these samples feed the spread check in onClosed.
            if (pointCount % 100 == 0) {//降低精度
                if ("A".equals(type)) {
                    pathPoints.add(new WheelPathPoint.Builder(lon, lat).setSpeed((float) speedNum).build());
                }
            }

            if ("1".equals(signalA)) {
                // Closing first judges the previous trip while its statistics are still intact,
                // before they are cleared below.
                onClosed();//关闭上一个文件
                startMillis = 0;
                if (startMillis == 0) {//获取开始时间（毫秒）
                    try {
                        Date date = format.parse(splitTime);
                        if (date != null)
                            startMillis = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            // If the whole field does not parse, its last 19 characters, the
                            // length of the pattern, are tried, so text before the timestamp is
                            // tolerated.
                            Date date = format.parse(splitTime.substring(splitTime.length() - 19));
                            if (date != null)
                                startMillis = date.getTime();
                        } catch (ParseException parseException) {
                            parseException.printStackTrace();
                        }
                    }
                }

                fileName = "/" +"GpsInfo" + sys + ".txt";//下一个文件名称
                distance = 0.0;//统计里程清零
                prevLat = 0.0;
                prevLon = 0.0;
                endTimeText = "";
                pointCount = 0;
                maxSpeed = 0;
                pathPoints.clear();

                lastType = null;//当前点类型清零
                closeWriter();
                // fileName begins with "/", but new File(dir, name) still resolves it inside
                // segmentDir.
                File file = new File(segmentDir, fileName);
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Rows before the first trip-start row have no writer, so they are neither stored nor
            // counted toward distance or speed.
            if (writer != null) {//写入文件
                try {
                    writer.write(rawMsg);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if ("V".equals(ns)) {//无为点，结束
                    return;
                }

                // The trip-start row becomes the reference point for the spread check, and
                // pointCount restarts from it.
                if ("1".equals(signalA)) {
                    pointCount = 0;
                    startLon = lon;
                    startLat = lat;
                }
                if (speedNum > 0) {
                    maxSpeed = Math.max(maxSpeed, speedNum);
                }
                ///计算里程
                if ("A".equals(lastType)) {
                    distance += distanceMeters(prevLon, prevLat, lon, lat);
                }
                prevLon = lon;
                prevLat = lat;
                lastType = ns;
                endTimeText = splitTime;
            }
        }


        @Override
        public void onClosed() {
            // endTimeMillis here still holds the value from the last trip that reached the parse
            // below, or 0. A null or empty endTimeText means no usable row was stored.
            if (!hasEnoughDistantPoints(pathPoints, startLon, startLat) || TextUtils.isEmpty(endTimeText) || startMillis == endTimeMillis) {
                //判定条件：1.超过500米的点达到总点数的20%，结束时间有效，开始时间和结束时间不同，1公里,最高速度不低于10千米每小时
            } else {
                //检测停车状态，未停车则保存记录
                if (distance >= 1000 && maxSpeed >= 10) {
                    try {
                        // avgSpeed is the distance in meters divided by DateUtils.hoursBetween
                        // over the trip span, and the record is saved only when the first element
                        // returned by checkDeviceStatus for the start time is false.
                        endTimeMillis = format.parse(endTimeText).getTime();
                        durationText = DateUtils.formatDuration(startMillis, endTimeMillis);
                        double time = DateUtils.hoursBetween(startMillis, endTimeMillis);
                        avgSpeed = distance / time;
                        boolean isParkStatus = (boolean) BaseApplication.fromContext(BaseApplication.getAppContext()).checkDeviceStatus(userId, deviceId, startMillis).first;
                        if (!isParkStatus) {
                            saveRecord(startMillis, avgSpeed, distance, maxSpeed, fileName, endTimeMillis, durationText, moduleType, channel, deviceType, false, header);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only the start point is cleared here; the other statistics are reset when the next
            // trip-start row arrives.
            startLon = 0;
            startLat = 0;
        }
    }

    /**
     * Handles 13-field comma lines that follow a "$V02" header. Each header closes the previous
     * trip and opens a new file. Rows with status "A" in field 1 drive the statistics, and other
     * rows are written only once a valid row has followed the header.
     */
    class GpsHisiParser implements MessageCallback {
        //定义读取对象输出对象
        int timezoeneLongCount = 8 * 60 * 60 * 1000;
        String lastType = null;
        long startMillis = 0;

        private void createWriter() {
            // The name uses startMillis in seconds as it stands when the header arrives. That
            // value comes from the last valid row or from onClosed, or is 0 for a fresh parser;
            // 5,000 ms gives "/GpsInfo5.txt".
            fileName = "/" +"GpsInfo" + startMillis / 1000 + ".txt";//下一个文件名称
            closeWriter();
            File file = new File(segmentDir, fileName);
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(String rawMsg) {
            // contains is used, not startsWith, so a header anywhere in the line counts;
            // pendingHeader holds back writing the header until a valid fix is seen.
            if (rawMsg.contains("$V")) {
                pendingHeader = true;
                header = rawMsg;
                onClosed();//关闭上一个文件
                createWriter();
                return;
            }
            String status;
            String[] splits;
            try {
                splits = rawMsg.split(",");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (splits.length != 13) {
                return;
            }
            status = splits[1]; //是否有效
            // Invalid rows right after a header are dropped, so a trip file never begins with
            // them; later invalid rows are kept in the file but skip the statistics.
            if (!"A".equals(status)) {
                if (pendingHeader) {
                    return;
                } else {
                    //写入文件
                    try {
                        writer.write(rawMsg);
                        writer.newLine();
                        writer.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            lon = Double.parseDouble(splits[2]);
            lat = Double.parseDouble(splits[3]);
            // Field 5 is read as cm/s: 1000 / 100 = 10 m/s, and times 3.6 gives 36 km/h.
            double speedNum = Double.parseDouble(splits[5]) / 100 * 3.6;//cm/s转km/h)
            // Field 0 is in seconds. The latest value is kept in startMillis, and onClosed
            // replaces it with the first timestamp before saving.
            startMillis = Long.parseLong(splits[0]) * 1000;
            if (CalveRelUtils.getModelTypeCode(deviceModel) == 1) {
                startMillis += timezoeneLongCount;
            }
            // Every valid timestamp is kept so that onClosed can take the first and last as the
            // trip span.
            timestamps.add(startMillis);
            pointCount++;

            if (pointCount % 100 == 0) {//降低精度
                pathPoints.add(new WheelPathPoint.Builder(lon, lat).setSpeed((float) speedNum).build());
            }
            // The first valid row after a header writes the saved header line into the file ahead
            // of itself, sets the trip's reference point and restarts pointCount.
            if (pendingHeader) {
                pendingHeader = false;
                pointCount = 0;
                startLon = lon;
                startLat = lat;
                try {
                    writer.write(header);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {//写入文件
                try {
                    writer.write(rawMsg);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (speedNum > 0) {
                maxSpeed = Math.max(maxSpeed, speedNum);
            }
            ///计算里程
            if ("A".equals(lastType)) {
                distance += distanceMeters(prevLon, prevLat, lon, lat);
            }
            prevLon = lon;
            prevLat = lat;
            lastType = status;
        }

        @Override
        public void onClosed() {
            // A zero start point means no valid row has been seen since the last close, so nothing
            // is judged, but the statistics are still reset below.
            if (startLon != 0 && startLat != 0) {
                if (!hasEnoughDistantPoints(pathPoints, startLon, startLat) || distance < 1000 || maxSpeed < 10) {
                    //判定条件：1.超过500米的点达到总点数的20%，1公里,最高速度不低于10千米每小时，否则弃置
                } else {
                    // With no timestamps this returns before the resets below and leaves the
                    // statistics in place.
                    if (timestamps.size() <= 0) {
                        return;
                    } else if (timestamps.size() == 1) {
                        lastTimestamp = timestamps.get(0);
                        startMillis = lastTimestamp;
                    } else {
                        startMillis = timestamps.get(0);
                        lastTimestamp = timestamps.get(timestamps.size() - 1);
                    }
                    durationText = DateUtils.formatDuration(startMillis, lastTimestamp);
                    double time = DateUtils.hoursBetween(startMillis, lastTimestamp);
                    avgSpeed = distance / time;
                    boolean isParkStatus = (boolean) BaseApplication.fromContext(BaseApplication.getAppContext()).checkDeviceStatus(userId, deviceId, startMillis).first;
                    if (!isParkStatus) {
                        saveRecord(startMillis, avgSpeed, distance, maxSpeed, fileName, lastTimestamp, durationText, moduleType, channel, deviceType, false, header);
                    }
                }
            }
            pathPoints.clear();
            timestamps.clear();
            distance = 0.0;
            maxSpeed = 0.0;
            prevLat = 0.0;
            prevLon = 0.0;
            pointCount = 0;
            endTimeText = "";
            startLon = 0;
            startLat = 0;
            lastType = null;
        }
    }

    /**
     * Location.distanceBetween takes latitude first and writes the distance in meters into r[0];
     * this method takes longitude first and reorders the arguments.
     */
    private double distanceMeters(double lon0, double lat0, double lon1, double lat1) {
        float[] r = new float[1];
        Location.distanceBetween(lat0, lon0, lat1, lon1, r);
        return Math.abs(r[0]);
    }

    /**
     * Nulls writer after closing so later checks see no open stream; close errors are only
     * printed.
     */
    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile GpsTrackDownloader instance;

    public static GpsTrackDownloader getInstance() {
        if (instance == null) {
            synchronized (GpsTrackDownloader.class) {
                if (instance == null) {
                    instance = new GpsTrackDownloader();
                }
            }
        }
        return instance;
    }

    private GpsTrackDownloader() {
    }

    /**
     * Needs gpsDir to be set first, since downloads are saved there.
     */
    private void initDownloader() {
        downloader = new DownloadManager.Builder(BaseApplication.getAppContext())
                .setDirectory(gpsDir)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * Counts sampled points at least 500 m from the trip start and fails when they make up less
     * than 20% of the samples: 1 of 10 gives 0.1 and fails, 2 of 10 gives 0.2 and passes. An empty
     * sample list passes.
     */
    private boolean hasEnoughDistantPoints(List<WheelPathPoint> pointList, Double startLon, Double startLat) {
        if (pointList.size() <= 0) {
            return true;
        }

        double countDebugCount = 0.0;
        for (int index = 0; index < pointList.size(); index++) {
            WheelPathPoint point = pointList.get(index);
            double east = point.getWgLat();
            double north = point.getWgLon();
            double distantPoint = distanceMeters(startLon, startLat, east, north);
            if (distantPoint >= 500) {
                countDebugCount++;
            }
        }
        if (countDebugCount / pointList.size() < 0.2) {
            return false;
        }
        return true;
    }

    /**
     * Marks the run stopped and reports failure to the callback passed to start, which is held
     * strongly here rather than through callbackRef.
     */
    private void notifyError(DownloadCallback callback) throws Exception {
        running = false;
        callback.onError();
    }


    /**
     * Trip statistics shared by both parser classes; when the parser is swapped, values left by
     * one are seen by the other until a reset.
     */
    private double avgSpeed = 0;
    private double maxSpeed = 0;
    private double distance = 0;
    private double prevLon = 0, prevLat = 0;
    private double lon = 0, lat = 0;
    private double startLon = 0, startLat = 0;
    private int pointCount = 0;
    private String endTimeText = null;
    private long endTimeMillis = 0;
    private List<WheelPathPoint> pathPoints = new ArrayList<>();
    private List<Long> timestamps = new ArrayList<>();
    private String fileName = null;
    private String durationText = null;
    /**
     * True from a GpsHisiParser header until its first valid row.
     */
    private boolean pendingHeader = false;
    private Long lastTimestamp = null;
    private String header = "";

    /**
     * Runs on the main looper after parsing, and tears down the downloader before reporting
     * success.
     */
    private void finishAndNotify() {
        cancelAll();
        if (getCallback() != null)
            getCallback().onFinished();
    }

    /**
     * Parameters shadow the fields of the same names, so the map uses the passed values, while
     * userId and deviceId come from the fields. The map is serialized with fastjson and passed to
     * the application's onTokenRefreshed.
     */
    private void saveRecord(
            long startTime,
            double averageSpeed,
            double distance,
            double maxSpeed,
            String fileName,
            Long endTime,
            String duration,
            Integer moduleType,
            Long channel,
            Integer deviceType,
            Boolean pathUpLoaded,
            String header
    ) {
        Map<String, Object> record = new HashMap<>();

        record.put(KEY_START_TIME, startTime);
        record.put(KEY_AVG_SPEED, averageSpeed);
        record.put(KEY_MAX_SPEED, maxSpeed);
        record.put(KEY_END_TIME, endTime);
        record.put(KEY_USER_ID, userId);
        record.put(KEY_DURATION, duration);
        record.put(KEY_DISTANCE, distance);
        record.put(KEY_PATH, new File(segmentDir, fileName).getPath());
        record.put(KEY_DEVICE_ID, deviceId);

        record.put(KEY_CHANNEL, channel);
        record.put(KEY_MODULE, moduleType);
        record.put(KEY_DEVICE_TYPE, deviceType);
        record.put(KEY_UPLOAD, pathUpLoaded);
        record.put(KEY_PATH_LEVEL, header);
        String o = JSON.toJSONString(record);

        BaseApplication.fromContext(BaseApplication.getAppContext()).onTokenRefreshed(o);

    }

    /**
     * Stops the whole run and shuts the downloader down, so a new start builds a fresh one.
     */
    public void cancelAll() {
        running = false;
        // Cancels only when the downloader reports the current URL as active; shutdown follows
        // either way.
        if (downloader != null && downloader.isDownloading(currentUrl)) {
            cancelCurrent();
        }
        if (downloader != null) {
            downloader.shutdown();
        }
    }

    public void stop() {
        // Stops the synchronizer first and then the download; needs start to have created
        // segmentLoader.
        segmentLoader.stopSync();
        cancelAll();
    }

    public boolean isRunning() {
        return running;
    }

    public void stopCurrent() {
        cancelCurrent();
    }

    /**
     * Sets up state and folders, then asks the synchronizer for the file list; success continues
     * in setSegmentNodes and failure goes to notifyError. If a folder cannot be created, it logs
     * and returns with running still true and no callback.
     */
    public void start(DownloadCallback callback, String model, String deviceId, long userId) {
        running = true;
        callbackRef = new WeakReference<>(callback);
        deviceModel = model;
        parser = new GpsCsvParser();
        this.userId = userId;
        String userid = String.valueOf(userId);
        this.deviceId = deviceId;
        // Module, channel and type come from the stored device and are copied into every saved
        // record.
        DBDevice dbDevice = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDevice(this.deviceId);
        moduleType = dbDevice.getModule();
        channel = dbDevice.getChannel();
        deviceType = dbDevice.getType();
        gpsDir = getOrCreateDir("allGpsDatas", userid, this.deviceId, "gpsDownloadFiles");
        segmentDir = getOrCreateDir("allGpsDatas", userid, this.deviceId, "segmentationGpsFiles");
        if (gpsDir == null || segmentDir == null) {
            LogUtils.log(TAG,"create file failed");
            return;
        }
        initDownloader();
        // Model type code 1 selects the Hisi synchronizer, and any other code uses the Cardv one.
        if (CalveRelUtils.getModelTypeCode(deviceModel) == 1) {
            segmentLoader = new HisiPathSynchronizer();
        } else {
            segmentLoader = new CardvPathSynchronizer();
        }
        segmentLoader.synchronize(nodes-> {
            setSegmentNodes(nodes);},
                ()-> {
                notifyError(callback);});
    }

    /**
     * Downloads the node at segmentIndex again; once it completes, the descending walk continues
     * from there.
     */
    public void retry() {
        downloadSegment(segmentIndex);
    }

    public void cancelCurrent() {
        downloader.cancel(currentUrl);
    }

    /**
     * Downloads the node at index and, on completion, the next lower one, so nodes go from last to
     * first; below zero, parsing starts on a new thread.
     */
    private void downloadSegment(int index) {
        lastProgressBytes = -1;
        lastProgressTime = System.currentTimeMillis();
        if (index < 0) {
            // All files are present, so the synchronizer is stopped before parsing begins.
            segmentLoader.stopSync();
            //GPS下载完成，开始解析gps文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parseGpsFile(0);
                }
            }).start();
            return;
        }
        segmentIndex = index;
        currentUrl = buildUrl(segmentNodes.get(segmentIndex));
        downloader.download(currentUrl, null, new DownloadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                // A cancel ends the run and is reported as an error, the same as a failed
                // download.
                running = false;
                if (getCallback() != null)
                    getCallback().onError();
            }

            @Override
            public void onError() {
                running = false;
                if (getCallback() != null)
                    getCallback().onError();
            }

            @Override
            public void onWait() {

            }

            @Override
            public void onProgress(long total, long offset) {
                // Percent of the current file: offset 250 of total 1000 gives 25.
                int progress = (int) (offset * 100 / total);
                long speed;
                // The rate is sampled at most every 300 ms: 600,000 new bytes in 1,500 ms gives
                // 600000 * 1000 / 1500 = 400,000 bytes per second. The first call only sets the
                // baseline, and calls in between report 0.
                if (lastProgressBytes < 0) {
                    speed = 0;
                    lastProgressBytes = offset;
                    lastProgressTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastProgressTime > 300) {
                        long time = System.currentTimeMillis() - lastProgressTime;
                        long sizeOffset = offset - lastProgressBytes;
                        // An offset below the baseline is clamped so the rate never goes negative.
                        if (sizeOffset < 0)
                            sizeOffset = 0;
                        speed = sizeOffset * 1000 / time;
                        lastProgressBytes = offset;
                        lastProgressTime = System.currentTimeMillis();
                    } else {
                        speed = 0;
                    }
                }
                if (speed > 0) {
                    if (getCallback() != null)
                        getCallback().onProgress(progress, speed);
                } else {
                    if (getCallback() != null)
                        getCallback().onProgress(progress, 0);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete(File file) {
                // Moves one node down; reaching -1 starts parsing.
                downloadNext(index - 1);
            }
        }, true);
    }

    /**
     * Success target of the synchronizer; replaces the node list and starts the clean-and-download
     * step.
     */
    public void setSegmentNodes(List<HisiGpsFileNode> fileNodes) {
        segmentNodes = fileNodes;
        onNodesLoaded();
    }

    /**
     * Adds the default time zone's raw offset, without daylight saving, to a timestamp in
     * milliseconds.
     */
    private long toLocalTime(long nodeTime) {
        int offset = TimeZone.getDefault().getRawOffset();
        return nodeTime + offset;
    }

    private DownloadCallback getCallback() {
        return callbackRef.get();
    }

    /**
     * Joins the device host with the node's path and name into a plain HTTP URL.
     */
    private String buildUrl(HisiGpsFileNode node) {
        return "http://" + HisiCommands.getDeviceHost() + node.getPath() + node.getName();
    }
}
