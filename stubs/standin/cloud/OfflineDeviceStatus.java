// Stand-in for the cloud's offline-device status paths (statistics, status track) and the seeding of an account's cars; used by CloudStandIn.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the BLE plug-ins report about the offline devices an account holds (DashCam keeps the
 * devices): the last statistics of each device and the status track entries it uploaded.
 */
public class OfflineDeviceStatus {

    private final Object lock;
    private final DashCam devices;
    private final Map<Long, List<JSONObject>> carsByUser;
    private final Map<String, JSONObject> statistics = new HashMap<>();
    private final Map<String, List<JSONObject>> tracks = new HashMap<>();
    private long nextCarId = 9001;

    OfflineDeviceStatus(Object lock, DashCam devices, Map<Long, List<JSONObject>> carsByUser) {
        this.lock = lock;
        this.devices = devices;
        this.carsByUser = carsByUser;
    }

    static boolean serves(String path) {
        return path.equals("/offlineDeviceApi/V2/reportOfflineDeviceStatistics")
                || path.equals("/offlineDeviceApi/V2/getOfflineDeviceStatistics")
                || path.equals("/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch");
    }

    /** A car the user added earlier; answers its id. */
    public long addCar(long userId, String carName) {
        synchronized (lock) {
            JSONObject car = new JSONObject(true);
            car.put("id", nextCarId);
            car.put("carName", carName);
            carsByUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(car);
            return nextCarId++;
        }
    }

    /** The statistics last reported for the device, or null. */
    public JSONObject statistics(String deviceId) {
        synchronized (lock) {
            return statistics.get(deviceId);
        }
    }

    /** Sets the device's totals the cloud keeps (sunChargingTotalCount, ...), as read back. */
    public void putStatistics(String deviceId, JSONObject totals) {
        synchronized (lock) {
            statistics.put(deviceId, totals);
        }
    }

    /** The status track entries uploaded for the device, in order. */
    public List<JSONObject> track(String deviceId) {
        synchronized (lock) {
            return new ArrayList<>(tracks.getOrDefault(deviceId, Collections.emptyList()));
        }
    }

    Object route(String path, JSONObject body, Account account) throws CloudStandIn.ApiError {
        String deviceId = body.getString("deviceId");
        if (deviceId == null || !devices.devicesOf(account.userID).containsKey(deviceId)) {
            throw new CloudStandIn.ApiError(CloudStandIn.ERR_NOT_FOUND, "no such device");
        }
        if (path.equals("/offlineDeviceApi/V2/getOfflineDeviceStatistics")) {
            JSONObject result = new JSONObject();
            result.put("content", statistics.get(deviceId));
            return result;
        }
        if (path.equals("/offlineDeviceApi/V2/reportOfflineDeviceStatistics")) {
            String content = body.getString("content");
            statistics.put(deviceId, content == null ? new JSONObject() : JSON.parseObject(content));
            return true;
        }
        Object list = body.get("trackList");
        JSONArray entries = list instanceof String ? JSON.parseArray((String) list) : (JSONArray) list;
        if (entries == null || entries.isEmpty()) {
            throw new CloudStandIn.ApiError(CloudStandIn.ERR_BAD_REQUEST, "trackList missing");
        }
        for (int i = 0; i < entries.size(); i++) {
            tracks.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(entries.getJSONObject(i));
        }
        return true;
    }
}
