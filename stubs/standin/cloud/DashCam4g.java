// Stand-in for the cloud's dash-cam 4G paths (SIM plug-in activation and checks, its SIM's data plan, carriers' APNs, alarms, position, lost mode, external power); used by CloudStandIn.
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.cloud.CloudStandIn.ApiError;

/**
 * The 4G side of the account's dash cams (stored in DashCam): an activated SIM plug-in per
 * camera, its alarms (seeded with addAlarm, newest first), its last reported position and
 * whether lost mode (live tracking) is on. getCalverelDetail is DashCam's detail plus the
 * plug-in's state. Calls run under CloudStandIn's lock.
 */
public class DashCam4g {
    /** Lost-mode sessions a camera may open before the quota is spent. */
    static final int LOST_QUOTA = 3;
    /** Remote live time a plug-in's SIM plan includes. */
    static final long LIVE_QUOTA_MS = 30 * 60_000L;
    /** The data (bytes) the official SIM's plan includes. */
    static final long SIM_PLAN_BYTES = 1L << 30;

    private final Map<String, JSONObject> simPlugins = new HashMap<>();
    /** Plug-ins the factory made, by pluginDeviceId: their IMEI and the IMSI of the official SIM inside. */
    private final Map<String, String[]> madePlugins = new HashMap<>();
    /** The carriers' APN entries, by mcc + "-" + mnc. */
    private final Map<String, List<JSONObject>> apns = new HashMap<>();
    private final Map<String, List<JSONObject>> alarms = new HashMap<>();
    private final Map<String, JSONObject> positions = new HashMap<>();
    private final Map<String, JSONObject> lost = new HashMap<>();
    private final Map<String, List<JSONObject>> power = new HashMap<>();
    /** The data plan of the official SIM in each camera's plug-in, by camera: total and used bytes. */
    private final Map<String, long[]> simPlans = new HashMap<>();
    private long nextAlarmId = 1;

    static boolean serves(String path) {
        return path.equals("/calverelApi/getCalverelDetail") || path.equals("/calverelApi/getSimPluginDetail")
                || path.equals("/calverelApi/simPluginDebind") || path.endsWith("DeviceAlarmList")
                || path.endsWith("/getDeviceAlarm") || path.equals("/calverelApi/deleteDeviceAlarm")
                || path.equals("/calverelApi/getPosition") || path.equals("/calverelApi/lostOn")
                || path.equals("/calverelApi/lostOff") || path.equals("/calverelApi/getLostStatus")
                || path.equals("/offlineDeviceApi/V3/simPluginSupportOutPower")
                || path.equals("/offlineDeviceApi/V3/getDeviceStatusHistoryDaily")
                || path.equals("/calverelApi/getSumCountGroupByCreateTime")
                || path.equals("/calverelApi/getTutkToken") || path.equals("/calverelApi/living")
                || path.equals("/calverelApi/activateCheck") || path.equals("/calverelApi/wwanQueryInfo")
                || path.equals("/calverelApi/simPluginActivate") || path.equals("/calverelApi/imsiCheck")
                || path.equals("/calverelApi/getApns") || path.equals("/calverelApi/getNetConfig")
                || path.equals("/mobiledataApi/V3/simHomestreamSearch") || path.equals("/dashcamApi/activateCheckV2");
    }

    /** The plug-in firmware that first reports the external power; older plug-ins need an upgrade for it. */
    static final String OUT_POWER_SINCE = "1.0.0";

    /** The plug-in's firmware version (activateSimPlugin reports OUT_POWER_SINCE). */
    public synchronized void setPluginVersion(String deviceId, String version) {
        simPlugins.get(deviceId).put("pluginSoftWareVersion", version);
    }

    /** An external-power reading the plug-in uploaded: millivolts, negative while the engine is off (null: none sent). */
    public synchronized void addPowerReading(String deviceId, Integer millivolts, long time) {
        JSONObject r = new JSONObject(true);
        r.put("latest", millivolts);
        r.put("latestTs", time);
        power.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(r);
    }

    /** The camera's SIM plug-in is activated (what simPluginActivate leaves behind). */
    public synchronized void activateSimPlugin(String deviceId, String pluginDeviceId, String imei) {
        JSONObject p = new JSONObject(true);
        p.put("pluginDeviceId", pluginDeviceId);
        p.put("pluginDeviceType", 43);
        p.put("pluginDeviceModule", 43001);
        p.put("imei", imei);
        p.put("pluginSoftWareVersion", "1.0.0");
        p.put("tutkUID", String.format("%-20s", pluginDeviceId).replace(' ', '1').substring(0, 20).toUpperCase());
        p.put("liveRemainingTs", LIVE_QUOTA_MS);
        simPlugins.put(deviceId, p);
    }

    /** Remote live time left on the plug-in's SIM plan (LIVE_QUOTA_MS unless set). */
    public synchronized void setLiveRemaining(String deviceId, long ms) {
        simPlugins.get(deviceId).put("liveRemainingTs", ms);
    }

    /** The SIM plan of the camera's plug-in ran out: the cloud reports it as overdue (501610). */
    public synchronized void setSimOverdue(String deviceId, boolean overdue) {
        simPlugins.get(deviceId).put("simOverdue", overdue);
    }

    /** The data plan of the official SIM in the camera's plug-in: total and used bytes (SIM_PLAN_BYTES, none used, unless set). */
    public synchronized void setSimPlan(String deviceId, long total, long used) {
        simPlans.put(deviceId, new long[]{total, used});
    }

    /** An APN entry of the carrier network mcc, mnc (keys as the camera takes them: carrier, apn, mcc, mnc...). */
    public synchronized void addApn(String mcc, String mnc, JSONObject apn) {
        apns.computeIfAbsent(mcc + "-" + mnc, k -> new ArrayList<>()).add(apn);
    }

    /** A plug-in the factory made, with the official SIM it ships with. */
    public synchronized void addMadePlugin(String pluginDeviceId, String imei, String imsi) {
        madePlugins.put(pluginDeviceId, new String[]{imei, imsi});
    }

    /** The camera's plug-in is gone again (what simPluginDebind leaves behind). */
    public synchronized void removeSimPlugin(String deviceId) {
        simPlugins.remove(deviceId);
    }

    public synchronized boolean hasSimPlugin(String deviceId) {
        return simPlugins.containsKey(deviceId);
    }

    /** An alarm the camera reported (type 101 crash, 102 fence, 103 remote video...); returns its id. */
    public synchronized String addAlarm(String deviceId, int type, int eventStatus, long createTime, double lat, double lng) {
        JSONObject a = new JSONObject(true);
        a.put("id", String.valueOf(nextAlarmId++));
        a.put("deviceId", deviceId);
        a.put("alramType", type);
        a.put("eventStatus", eventStatus);
        a.put("createTime", createTime);
        a.put("createTimestamp", createTime);
        a.put("coordinatesLat", String.valueOf(lat));
        a.put("coordinatesLng", String.valueOf(lng));
        List<JSONObject> list = alarms.computeIfAbsent(deviceId, k -> new ArrayList<>());
        list.add(a);
        list.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
        return a.getString("id");
    }

    public synchronized List<JSONObject> alarmsOf(String deviceId) {
        return new ArrayList<>(alarms.getOrDefault(deviceId, new ArrayList<>()));
    }

    /** The camera's last reported position; status 1 online, 2 parked, 3 sleeping, 0 unknown. */
    public synchronized void setPosition(String deviceId, int status, double lat, double lng, long time) {
        JSONObject pos = new JSONObject(true);
        pos.put("coordinatesLat", String.valueOf(lat));
        pos.put("coordinatesLng", String.valueOf(lng));
        pos.put("lastUpdateTime", time);
        JSONObject r = new JSONObject(true);
        r.put("status", status);
        r.put("position", pos);
        positions.put(deviceId, r);
    }

    /** Lost-mode sessions the camera may still open (LOST_QUOTA unless set). */
    public synchronized void setLostQuota(String deviceId, int sessions) {
        lostStatus(deviceId, "").put("remainingCount", sessions);
    }

    public synchronized boolean isLost(String deviceId) {
        JSONObject s = lost.get(deviceId);
        return s != null && s.getBooleanValue("lost");
    }

    synchronized Object route(String path, JSONObject body, DashCam dashCam, Function<String, Account> byToken,
                              DashCam.Auth auth) throws ApiError {
        if (path.equals("/calverelApi/getCalverelDetail")) {
            JSONObject r = (JSONObject) dashCam.route(path, body, byToken, auth);
            String id = body.getString("deviceId");
            JSONObject plugin = simPlugins.get(id);
            r.put("simPlugin", plugin);
            r.put("simPluginActiveStatus", plugin == null ? 0 : 1);
            r.put("deviceStatus", ((JSONObject) dashCam.route("/calverelApi/getCalverelStatus", body, byToken, auth)).get("status"));
            return r;
        }
        Account account = auth.get();
        if (account == null) {
            throw new ApiError(CloudStandIn.ERR_TOKEN_INVALID, "token missing");
        }
        if (path.equals("/calverelApi/deleteDeviceAlarm")) {
            String alarmId = body.getString("id");
            for (Map.Entry<String, List<JSONObject>> e : alarms.entrySet()) {
                if (dashCam.getDevice(account.userID, e.getKey()) != null
                        && e.getValue().removeIf(a -> a.getString("id").equals(alarmId))) {
                    return true;
                }
            }
            throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such alarm");
        }
        if (path.equals("/calverelApi/getApns")) {
            JSONObject r = new JSONObject(true);
            r.put("apnList", apns.getOrDefault(body.getString("mcc") + "-" + body.getString("mnc"), new ArrayList<>()));
            r.put("dnsHosts", new ArrayList<>());
            return r;
        }
        if (path.equals("/calverelApi/getNetConfig")) {
            // The DNS entries (host, address) a plug-in resolves the cloud with: here the loopback the stand-in serves on.
            JSONObject r = new JSONObject(true);
            r.put("dnsHosts", java.util.Collections.singletonList(java.util.Arrays.asList("localhost", "127.0.0.1")));
            r.put("apnList", new ArrayList<>());
            return r;
        }
        if (path.equals("/calverelApi/imsiCheck")) {
            for (String[] made : madePlugins.values()) {
                if (made[1].equals(body.getString("imsi"))) {
                    return true;
                }
            }
            return false;
        }
        if (path.equals("/calverelApi/simPluginActivate")) {
            String id = body.getString("deviceId");
            String[] made = madePlugins.get(body.getString("pluginDeviceId"));
            if (id == null || dashCam.getDevice(account.userID, id) == null || made == null) {
                throw new ApiError(502006, "no such device");
            }
            activateSimPlugin(id, body.getString("pluginDeviceId"), made[0]);
            return true;
        }
        if (path.equals("/calverelApi/wwanQueryInfo")) {
            if (simPlugins.get(cameraWithPlugin(dashCam, account, body.getString("wwanDid"))).getBooleanValue("simOverdue")) {
                throw new ApiError(501610, "SIM plan overdue");
            }
            return true;
        }
        if (path.equals("/mobiledataApi/V3/simHomestreamSearch")) {
            // Asked with the plug-in's id: the official SIM it was made with and its plan (none for a plug-in not made here).
            String camera = cameraWithPlugin(dashCam, account, body.getString("deviceId"));
            String[] made = madePlugins.get(body.getString("deviceId"));
            List<JSONObject> cards = new ArrayList<>();
            if (made != null) {
                long[] plan = simPlans.getOrDefault(camera, new long[]{SIM_PLAN_BYTES, 0});
                JSONObject card = new JSONObject(true);
                card.put("imsi", made[1]);
                card.put("total", plan[0]);
                card.put("used", plan[1]);
                cards.add(card);
            }
            return cards;
        }
        String id = body.getString("deviceId");
        if (id == null || dashCam.getDevice(account.userID, id) == null) {
            throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such device");
        }
        JSONObject plugin = simPlugins.get(id);
        if (path.equals("/dashcamApi/activateCheckV2")) {
            // The plug-in in the camera: 1 the camera's activated one, 2 the camera has none activated, 3 it has another.
            JSONObject r = new JSONObject(true);
            r.put("status", plugin == null ? 2 : plugin.getString("pluginDeviceId").equals(body.getString("pluginDeviceId")) ? 1 : 3);
            return r;
        }
        if (plugin == null) {
            throw new ApiError(503403, "4G plug-in not activated");
        }
        if (path.endsWith("DeviceAlarmList")) {
            return alarmPage(id, body);
        }
        switch (path) {
            case "/calverelApi/getSimPluginDetail":
                return plugin;
            case "/calverelApi/activateCheck":
                return plugin.getString("pluginDeviceId").equals(body.getString("pluginDeviceId"));
            case "/calverelApi/simPluginDebind":
                if (!plugin.getString("pluginDeviceId").equals(body.getString("pluginDeviceId"))) {
                    throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "not this device's plug-in");
                }
                simPlugins.remove(id);
                lost.remove(id);
                return true;
            case "/calverelApi/getPosition": {
                JSONObject p = positions.get(id);
                if (p == null) {
                    throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no position reported");
                }
                return p;
            }
            case "/calverelApi/getTutkToken": {
                JSONObject t = new JSONObject(true);
                t.put("tutkUID", plugin.getString("tutkUID"));
                t.put("tutkToken", Long.toHexString(Double.doubleToLongBits(Math.random())));
                t.put("remainingTs", plugin.getLongValue("liveRemainingTs"));
                return t;
            }
            case "/calverelApi/living": {
                long left = Math.max(0, plugin.getLongValue("liveRemainingTs") - Math.max(0, body.getLongValue("time")));
                plugin.put("liveRemainingTs", left);
                JSONObject r = new JSONObject(true);
                r.put("remainingTs", left);
                return r;
            }
            case "/offlineDeviceApi/V3/simPluginSupportOutPower":
                return older(plugin.getString("pluginSoftWareVersion"), OUT_POWER_SINCE);
            case "/offlineDeviceApi/V3/getDeviceStatusHistoryDaily":
                return powerOfDay(id, body);
            case "/calverelApi/getSumCountGroupByCreateTime":
                return countsByDay(id, body);
            case "/calverelApi/lostOn":
            case "/calverelApi/lostOff":
            case "/calverelApi/getLostStatus":
                return lostStatus(id, path);
            default:
                for (JSONObject a : alarms.getOrDefault(id, new ArrayList<>())) {
                    if (a.getString("id").equals(body.getString("alarmId"))) {
                        return a;
                    }
                }
                throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such alarm");
        }
    }

    /** The account's camera in which the plug-in pluginDeviceId is activated; none: 503403. */
    private String cameraWithPlugin(DashCam dashCam, Account account, String pluginDeviceId) throws ApiError {
        for (Map.Entry<String, JSONObject> e : simPlugins.entrySet()) {
            if (e.getValue().getString("pluginDeviceId").equals(pluginDeviceId) && dashCam.getDevice(account.userID, e.getKey()) != null) {
                return e.getKey();
            }
        }
        throw new ApiError(503403, "4G plug-in not activated");
    }

    /** Alarms older than createTime (when sent), newest first, at most pageCount; by type when alramTypes is sent. */
    private List<JSONObject> alarmPage(String id, JSONObject body) {
        Long before = body.getLong("createTime");
        Long from = body.getLong("beginTime");
        List<Integer> types = body.getJSONArray("alramTypes") == null ? null : body.getJSONArray("alramTypes").toJavaList(Integer.class);
        int count = body.getIntValue("pageCount") > 0 ? body.getIntValue("pageCount") : 10;
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject a : alarms.getOrDefault(id, new ArrayList<>())) {
            long t = a.getLongValue("createTime");
            if ((before == null || t < before) && (from == null || t >= from)
                    && (types == null || types.contains(a.getInteger("alramType"))) && page.size() < count) {
                page.add(a);
            }
        }
        return page;
    }

    private static boolean older(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The readings of one day (year, month, day in the phone's zone; timeOffset in 15-minute units), oldest first. */
    private List<JSONObject> powerOfDay(String id, JSONObject body) {
        Object o = body.get("timeOffset");
        JSONObject offset = o instanceof String ? com.alibaba.fastjson.JSON.parseObject((String) o) : (JSONObject) o;
        long shift = offset == null ? 0 : (offset.getIntValue("zoneOffset") + offset.getIntValue("dstOffset")) * 15 * 60_000L;
        long start = java.time.LocalDate.of(body.getIntValue("year"), body.getIntValue("month"), body.getIntValue("day"))
                .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli() - shift;
        List<JSONObject> day = new ArrayList<>();
        for (JSONObject r : power.getOrDefault(id, new ArrayList<>())) {
            long t = r.getLongValue("latestTs");
            if (t >= start && t < start + 86_400_000L) {
                day.add(r);
            }
        }
        day.sort((x, y) -> Long.compare(x.getLongValue("latestTs"), y.getLongValue("latestTs")));
        return day;
    }

    /** Alarms of alarmType between beginTime and endTime, counted per day (date: the day's start). */
    private List<JSONObject> countsByDay(String id, JSONObject body) {
        Map<Long, Integer> counts = new java.util.TreeMap<>();
        for (JSONObject a : alarms.getOrDefault(id, new ArrayList<>())) {
            long t = a.getLongValue("createTime");
            if (a.getIntValue("alramType") == body.getIntValue("alarmType") && t >= body.getLongValue("beginTime")
                    && t < body.getLongValue("endTime")) {
                long day = java.time.Instant.ofEpochMilli(t).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                        .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                counts.merge(day, 1, Integer::sum);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        counts.forEach((day, n) -> {
            JSONObject c = new JSONObject(true);
            c.put("date", day);
            c.put("count", n);
            list.add(c);
        });
        return list;
    }

    /** lostOn opens a session while quota is left (remainingCount -1 when spent), lostOff closes it. */
    private JSONObject lostStatus(String id, String path) {
        JSONObject s = lost.computeIfAbsent(id, k -> {
            JSONObject n = new JSONObject(true);
            n.put("lost", false);
            n.put("remainingCount", LOST_QUOTA);
            return n;
        });
        JSONObject position = positions.get(id);
        s.put("status", position == null ? 0 : position.getIntValue("status"));
        if (path.endsWith("lostOn") && !s.getBooleanValue("lost")) {
            int left = s.getIntValue("remainingCount");
            if (left > 0) {
                s.put("lost", true);
                s.put("lostSessionId", id + "-" + left);
                s.put("remainingCount", left - 1);
            } else {
                JSONObject spent = new JSONObject(true);
                spent.putAll(s);
                spent.put("remainingCount", -1);
                return spent;
            }
        } else if (path.endsWith("lostOff")) {
            s.put("lost", false);
            s.remove("lostSessionId");
        }
        return s;
    }
}
