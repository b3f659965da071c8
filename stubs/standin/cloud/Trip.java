// Stand-in for the app's cloud HTTP API: the cloud-space file details the photo and video viewers ask for,
// the upload of trips the phone holds, the list of the trips the cloud holds, their tracks' addresses and their deletion.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.cloud.CloudStandIn.ApiError;

/**
 * Answers the cloud-space detail lookups from the files CloudStandIn keeps per user. A file the
 * caller does not own, or that is in the recycle bin, is not found.
 */
public class Trip {

    static boolean serves(String path) {
        return path.equals("/UserspaceApi/getFilesByFileIdList");
    }

    static boolean servesUpload(String path) {
        return path.startsWith("/offlineTrackApi/");
    }

    static boolean servesList(String path) {
        return path.equals("/accountApi/V4/getDeviceTripOverview");
    }

    static boolean servesDelete(String path) {
        return path.equals("/accountApi/logicallyDeleted");
    }

    /** logicallyDeleted: drops the user's trips of idList (their list ids, device-start); true, or not found for none. */
    synchronized Object delete(JSONObject body, Account account) throws ApiError {
        JSONArray ids = body.getJSONArray("idList");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "idList missing");
        }
        boolean removed = false;
        for (List<JSONObject> trips : java.util.Arrays.asList(uploadedTrips.get(account.userID), earlierTrips.get(account.userID))) {
            removed |= trips != null && trips.removeIf(t -> ids.contains(t.getString("deviceId") + "-" + t.getLong("startTs")));
        }
        if (!removed) {
            throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such trip: " + ids);
        }
        return true;
    }

    /** A trip the cloud holds for the user, as if uploaded earlier (StartApp's -Dcloud "trip" row). */
    public synchronized void addTrip(long userId, String deviceId, long startTs, long endTs, double metres) {
        JSONObject t = new JSONObject(true);
        t.put("deviceId", deviceId);
        t.put("tripDistance", String.valueOf(metres));
        t.put("startTs", startTs);
        t.put("endTs", endTs);
        earlierTrips.computeIfAbsent(userId, k -> new ArrayList<>()).add(t);
    }

    /** Trips the cloud held before this run, per user, in the shape of uploadedTrips. */
    private final Map<Long, List<JSONObject>> earlierTrips = new HashMap<>();

    /**
     * getDeviceTripOverview: the user's trips (uploaded and earlier ones), newest first, those that started before lastTs
     * when given, at most count of them.
     */
    synchronized Object list(JSONObject body, Account account) {
        List<JSONObject> mine = new ArrayList<>(uploadedTrips.getOrDefault(account.userID, Collections.emptyList()));
        mine.addAll(earlierTrips.getOrDefault(account.userID, Collections.emptyList()));
        mine.sort((a, b) -> Long.compare(b.getLongValue("startTs"), a.getLongValue("startTs")));
        Long lastTs = body.getLong("lastTs");
        JSONArray list = new JSONArray();
        for (JSONObject t : mine) {
            if ((lastTs == null || t.getLongValue("startTs") < lastTs) && list.size() < body.getIntValue("count")) {
                JSONObject trip = new JSONObject(true);
                trip.put("id", t.getString("deviceId") + "-" + t.getLong("startTs"));
                trip.put("deviceId", t.getString("deviceId"));
                trip.put("deviceCategory", 1);
                trip.put("tripDistance", Double.valueOf(t.getString("tripDistance")));
                trip.put("startTimestamp", t.getLong("startTs"));
                trip.put("endTimestamp", t.getLong("endTs"));
                list.add(trip);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    /** Uploaded trip records per user: {deviceId, fileName, tripDistance, startTs, endTs}. */
    private final Map<Long, List<JSONObject>> uploadedTrips = new HashMap<>();

    public synchronized List<JSONObject> uploadedTrips(long userId) {
        return new ArrayList<>(uploadedTrips.getOrDefault(userId, Collections.emptyList()));
    }

    /**
     * getUploadToken: a storage ticket for the trip's file, or error 502003 when the trip
     * (device, start) is already recorded; offlineTrackUploaded: records a trip whose file was
     * stored; true.
     */
    synchronized Object routeUpload(String path, JSONObject body, Account account, Community storage, Files files) throws ApiError {
        List<JSONObject> mine = uploadedTrips.computeIfAbsent(account.userID, k -> new ArrayList<>());
        if (path.equals("/offlineTrackApi/getOfflineTrackDownloadUrl")) {
            // The track of a trip of the list (its id: device-start): the file its upload stored, or
            // for a trip held earlier one made from its row; served at an address with a query.
            List<JSONObject> all = new ArrayList<>(mine);
            all.addAll(earlierTrips.getOrDefault(account.userID, Collections.emptyList()));
            for (JSONObject t : all) {
                String id = t.getString("deviceId") + "-" + t.getLong("startTs");
                if (id.equals(body.getString("trackId"))) {
                    byte[] track = t.containsKey("fileName") ? storage.uploadOf(t.getString("fileName")) : track(t);
                    return files.put("tracks/" + id + ".txt", track) + "?e=" + t.getLong("endTs");
                }
            }
            throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such trip: " + body.getString("trackId"));
        }
        if (path.equals("/offlineTrackApi/getUploadToken")) {
            for (JSONObject t : mine) {
                if (t.getString("deviceId").equals(body.getString("deviceId")) && t.getLong("startTs").equals(body.getLong("startTs"))) {
                    throw new ApiError(502003, "trip already uploaded");
                }
            }
            return storage.uploadTicket(account.userID, body.getString("localName"));
        }
        if (path.equals("/offlineTrackApi/offlineTrackUploaded")) {
            if (storage.uploadOf(body.getString("storeFileCdnFileName")) == null) {
                throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "file not uploaded");
            }
            JSONObject t = new JSONObject(true);
            t.put("deviceId", body.getString("deviceId"));
            t.put("fileName", body.getString("storeFileCdnFileName"));
            t.put("tripDistance", body.getString("tripDistance"));
            t.put("startTs", body.getLong("startTs"));
            t.put("endTs", body.getLong("endTs"));
            mine.add(t);
            return true;
        }
        throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such api: " + path);
    }

    /**
     * A version-2 track (seconds, fix, lat, lon, -, speed in cm/s) of a trip held earlier: a point every
     * 30 s from its start to its end, heading north-east from Shenzhen over its distance at an even speed.
     */
    private static byte[] track(JSONObject t) {
        long start = t.getLongValue("startTs") / 1000;
        long end = Math.max(start + 30, t.getLongValue("endTs") / 1000);
        double metres = Double.parseDouble(t.getString("tripDistance"));
        double step = metres / ((end - start) / 30.0) / 111320.0 / Math.sqrt(2);
        StringBuilder out = new StringBuilder("$V2\n");
        for (long s = start, i = 0; s <= end; s += 30, i++) {
            out.append(s).append(",A,").append(String.format(java.util.Locale.ROOT, "%.6f,%.6f", 22.54 + i * step, 114.06 + i * step))
                    .append(",0,").append(Math.round(metres * 100 / (end - start))).append('\n');
        }
        return out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    Object route(String path, JSONObject body, DashCam.Auth auth, Function<Long, Map<String, JSONObject>> filesOf, Files store) throws ApiError {
        Account account = auth.get();
        JSONArray ids = body.getJSONArray("fileIds");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "fileIds missing");
        }
        Map<String, JSONObject> files = filesOf.apply(account.userID);
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            JSONObject f = files.get(String.valueOf(id));
            if (f == null || f.getBooleanValue("recycled")) {
                throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such file: " + id);
            }
            out.add(detail(f, store));
        }
        return out;
    }

    /**
     * A file in the app's CloudGalleryFileDetail shape; its name is its id with the type's extension, its
     * address (mainUrl) the storage's copy (CloudStandIn.addCloudFile); a photo's small copy
     * (compressedUrl) or a video's cover (videoCoverUrl) the same picture.
     */
    private static JSONObject detail(JSONObject f, Files store) {
        JSONObject d = new JSONObject(true);
        boolean video = f.getIntValue("fileType") == 1;
        d.put("fileId", f.getString("fileId"));
        d.put("fileName", f.getString("fileId") + (video ? ".mp4" : ".jpg"));
        d.put("fileType", f.getInteger("fileType"));
        byte[] photo = standin.dashcam.DashCamStandIn.jpeg(new java.awt.Color(40, 90, 160), f.getString("fileId"));
        d.put("mainUrl", f.getString("mainUrl"));
        d.put(video ? "videoCoverUrl" : "compressedUrl", store.put(f.getString("fileId") + "-small.jpg", photo));
        d.put("mainObjSize", f.getLong("mainObjSize"));
        d.put("createTimestamp", f.getLong("createTimestamp"));
        d.put("fileStartTs", f.getLong("fileStartTs"));
        d.put("fileEndTs", f.getLong("fileEndTs"));
        d.put("genDeviceType", f.getInteger("deviceType"));
        d.put("uploadTimestamp", f.getLong("createTimestamp"));
        return d;
    }
}
