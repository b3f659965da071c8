package com.mibetro.calverel.gpsfile;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splits one GPS file downloaded from a dash cam into trips. Two line formats are read, as the
 * cameras write them:
 * <ul>
 * <li>8 comma-separated fields, "yyyy-MM-dd HH:mm:ss,..,A|V,speed km/h,lon,lat,flag,.."; a "1"
 * in field 6 starts a new trip;</li>
 * <li>after a "$V02" header line, 13 fields: epoch seconds, A|V, lon, lat, .., speed in cm/s; each
 * "$V" header starts a new trip. Headers of other versions make the lines up to the next "$V02"
 * ignored.</li>
 * </ul>
 * Each trip is written to the temp directory while it is read. A trip is kept when it covers at
 * least 1 km, reaches 10 km/h, has at least 20% of its sampled points 500 m or more from the start,
 * and the device was not parked when it started; it is then moved to the segment directory as
 * GpsInfo&lt;start&gt;.txt and its record is handed to the app (BaseApplication.onTokenRefreshed). A
 * trip whose file is already in the segment directory is not new.
 * <p>
 * Parsing starts on a background thread when the listener is set; the result comes on the main
 * thread. After cancel() no result is delivered.
 */
public class GpsFileParser {

    private static final String TAG = "GpsFileParser";
    private static final int SAMPLE_EVERY = 100;

    private final long userId;
    private final String deviceId;
    private final Integer deviceType;
    private final Integer module;
    private final Long channel;
    private final File gpsFile;
    private final File segmentDir;
    private final File tempDir;

    /** Added to the epoch times of "$V02" data, for cameras whose clock runs in local time. */
    private long timeOffsetMillis;
    private volatile boolean cancelled;
    private GpsParseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean savedAny;

    public GpsFileParser(long userId, String deviceId, Integer deviceType, Integer module, Long channel,
                         String gpsFilePath, String segmentDirPath, String tempDirPath) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.module = module;
        this.channel = channel;
        this.gpsFile = new File(gpsFilePath);
        this.segmentDir = new File(segmentDirPath);
        this.tempDir = new File(tempDirPath);
    }

    /**
     * Offset in milliseconds added to the camera's epoch times (e.g. 8 h for a camera that writes
     * UTC+8 local time as epoch seconds).
     */
    public void setTimeout(long offsetMillis) {
        this.timeOffsetMillis = offsetMillis;
    }

    public void setListener(GpsParseListener listener) {
        this.listener = listener;
        new Thread(this::parse, TAG).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void parse() {
        boolean ok = true;
        BufferedReader reader = null;
        Segment segment = null;
        // Lines before any header are in the 8-field format.
        boolean hisiFormat = false;
        boolean skipping = false;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(gpsFile)));
            String line;
            while (!cancelled && (line = reader.readLine()) != null) {
                if (line.startsWith("$V")) {
                    if (segment != null) {
                        segment.close();
                        segment = null;
                    }
                    hisiFormat = "02".equals(line.substring(2).trim());
                    skipping = !hisiFormat;
                    if (hisiFormat) {
                        segment = new Segment(line);
                    }
                    continue;
                }
                if (skipping) {
                    continue;
                }
                if (hisiFormat) {
                    segment.onHisiLine(line);
                } else {
                    Segment next = onCsvLine(segment, line);
                    if (next != segment && segment != null) {
                        segment.close();
                    }
                    segment = next;
                }
            }
            if (segment != null) {
                segment.close();
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "parse " + gpsFile, e);
            ok = false;
            if (segment != null) {
                segment.discard();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (cancelled) {
            return;
        }
        final boolean success = ok;
        final boolean hasNew = savedAny;
        mainHandler.post(() -> {
            if (cancelled || listener == null) {
                return;
            }
            if (success) {
                listener.onResult(hasNew);
            } else {
                listener.onError();
            }
        });
    }

    private final SimpleDateFormat csvTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /** Returns the segment the line belongs to: a new one when the line starts a trip. */
    private Segment onCsvLine(Segment current, String line) throws IOException {
        String[] f = line.split(",");
        if (f.length != 8) {
            return current;
        }
        Segment segment = current;
        if ("1".equals(f[6])) {
            segment = new Segment(null);
        }
        if (segment == null) {
            return null;
        }
        long time;
        try {
            String text = f[0].length() > 19 ? f[0].substring(f[0].length() - 19) : f[0];
            time = csvTimeFormat.parse(text).getTime();
        } catch (ParseException e) {
            return segment;
        }
        double speedKmh;
        double lon;
        double lat;
        try {
            // "35km/h" gives 35.
            speedKmh = Double.parseDouble(f[3].split("k")[0]);
            lon = Double.parseDouble(f[4]);
            lat = Double.parseDouble(f[5]);
        } catch (NumberFormatException e) {
            return segment;
        }
        segment.write(line);
        if ("A".equals(f[2])) {
            segment.addFix(time, lat, lon, speedKmh);
        } else {
            segment.breakTrack();
        }
        return segment;
    }

    /** One trip being read: its temp file and running statistics. */
    private class Segment {
        final String header;
        File tempFile;
        BufferedWriter writer;
        boolean headerWritten;

        long startTime = -1;
        long endTime = -1;
        double startLat;
        double startLon;
        double prevLat;
        double prevLon;
        boolean prevValid;
        double distance;
        double maxSpeed;
        int pointCount;
        final List<double[]> samples = new ArrayList<>();

        Segment(String header) {
            this.header = header;
        }

        void onHisiLine(String line) throws IOException {
            String[] f = line.split(",");
            if (f.length != 13) {
                return;
            }
            boolean valid = "A".equals(f[1]);
            if (!valid) {
                // Lines without a fix are kept in the file once the trip has started.
                if (startTime >= 0) {
                    write(line);
                }
                breakTrack();
                return;
            }
            long time;
            double lon;
            double lat;
            double speedKmh;
            try {
                time = Long.parseLong(f[0]) * 1000 + timeOffsetMillis;
                lon = Double.parseDouble(f[2]);
                lat = Double.parseDouble(f[3]);
                // cm/s to km/h: 1000 cm/s is 36 km/h.
                speedKmh = Double.parseDouble(f[5]) / 100 * 3.6;
            } catch (NumberFormatException e) {
                return;
            }
            write(line);
            addFix(time, lat, lon, speedKmh);
        }

        void write(String line) throws IOException {
            if (writer == null) {
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                tempFile = File.createTempFile("gps", ".txt", tempDir);
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
            }
            if (header != null && !headerWritten) {
                writer.write(header);
                writer.newLine();
                headerWritten = true;
            }
            writer.write(line);
            writer.newLine();
        }

        void addFix(long time, double lat, double lon, double speedKmh) {
            if (startTime < 0) {
                startTime = time;
                startLat = lat;
                startLon = lon;
            }
            endTime = time;
            if (prevValid) {
                distance += distanceMeters(prevLat, prevLon, lat, lon);
            }
            prevLat = lat;
            prevLon = lon;
            prevValid = true;
            maxSpeed = Math.max(maxSpeed, speedKmh);
            pointCount++;
            if (pointCount % SAMPLE_EVERY == 0) {
                samples.add(new double[]{lat, lon});
            }
        }

        /** Closes the temp file quietly and deletes it without keeping the trip. */
        private void discard() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
                writer = null;
            }
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }

        /** A point without a fix: the next fix does not add distance from the last one. */
        void breakTrack() {
            prevValid = false;
        }

        void close() throws IOException {
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (tempFile == null) {
                return;
            }
            if (!cancelled && isTrip()) {
                keep();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

        private boolean isTrip() {
            return startTime >= 0 && endTime > startTime
                    && distance >= 1000 && maxSpeed >= 10
                    && hasEnoughDistantPoints();
        }

        /** At least 20% of the sampled points lie 500 m or more from the start; no sample passes. */
        private boolean hasEnoughDistantPoints() {
            if (samples.isEmpty()) {
                return true;
            }
            int far = 0;
            for (double[] p : samples) {
                if (distanceMeters(startLat, startLon, p[0], p[1]) >= 500) {
                    far++;
                }
            }
            return far / (double) samples.size() >= 0.2;
        }

        private void keep() {
            BaseApplication app = BaseApplication.fromContext(BaseApplication.getAppContext());
            Pair<Boolean, Long> status = app.checkDeviceStatus(userId, deviceId, startTime);
            if (status != null && Boolean.TRUE.equals(status.first)) {
                // Parked at the start: a parking-monitor recording, not a trip.
                return;
            }
            if (!segmentDir.exists()) {
                segmentDir.mkdirs();
            }
            File target = new File(segmentDir, "GpsInfo" + startTime / 1000 + ".txt");
            if (target.exists()) {
                // Synced before.
                return;
            }
            if (!tempFile.renameTo(target)) {
                LogUtils.error(TAG, "cannot move " + tempFile + " to " + target);
                return;
            }
            double hours = DateUtils.hoursBetween(startTime, endTime);
            Map<String, Object> record = new HashMap<>();
            record.put("startTime", startTime);
            record.put("endTime", endTime);
            // Meters per hour, as the app's trip records keep it.
            record.put("avgSpeed", hours > 0 ? distance / hours : 0d);
            record.put("maxSpeed", maxSpeed);
            record.put("userId", userId);
            record.put("duration", DateUtils.formatDuration(startTime, endTime));
            record.put("distance", distance);
            record.put("path", target.getPath());
            record.put("deviceId", deviceId);
            record.put("channel", channel);
            record.put("module", module);
            record.put("deviceType", deviceType);
            record.put("upload", false);
            record.put("pathLevel", TextUtils.isEmpty(header) ? "" : header);
            app.onTokenRefreshed(JSON.toJSONString(record));
            savedAny = true;
        }
    }

    private static double distanceMeters(double lat0, double lon0, double lat1, double lon1) {
        float[] r = new float[1];
        Location.distanceBetween(lat0, lon0, lat1, lon1, r);
        return Math.abs(r[0]);
    }
}
