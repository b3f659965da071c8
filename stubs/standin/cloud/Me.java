// Stand-in for the app's cloud HTTP API: the Me screens' car paths that CloudStandIn does not answer itself.
package standin.cloud;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Changes to the user's cars, kept in CloudStandIn's car list (the one addAccountCar fills). */
public class Me {

    private final Map<Long, List<JSONObject>> carsByUser;
    /** The stand-in, whose lock guards its state while it answers a request. */
    private final Object lock;

    Me(Object lock, Map<Long, List<JSONObject>> carsByUser) {
        this.lock = lock;
        this.carsByUser = carsByUser;
    }

    static boolean serves(String path) {
        return path.equals("/carserviceApi/V2/updateAccountCar") || path.equals("/accountApi/V3/getDeviceMonitorVideoList")
                || path.equals("/accountApi/V3/deleteDeviceMonitorVideoByVideoId") || path.equals("/aplipayApi/v2/orderAlipay");
    }

    Object route(String path, JSONObject body, Account account) throws CloudStandIn.ApiError {
        if (path.equals("/accountApi/V3/getDeviceMonitorVideoList")) {
            return monitorVideos(account, body);
        }
        if (path.equals("/accountApi/V3/deleteDeviceMonitorVideoByVideoId")) {
            return deleteMonitorVideo(account, body);
        }
        if (path.equals("/aplipayApi/v2/orderAlipay")) {
            return alipayOrder(account, body);
        }
        return updateCar(account, body);
    }

    /** Orders the H5 shop made, by order number: {userId, amount}. None is ever paid. */
    private final Map<String, JSONObject> orders = new java.util.HashMap<>();

    public void addOrder(String orderNo, long userId, String amount) {
        synchronized (lock) {
            JSONObject order = new JSONObject(true);
            order.put("userId", userId);
            order.put("amount", amount);
            orders.put(orderNo, order);
        }
    }

    /** The Alipay order string of the user's order, which the pay SDK is handed. */
    private Object alipayOrder(Account account, JSONObject body) throws CloudStandIn.ApiError {
        JSONObject order = orders.get(body.getString("orderNo"));
        if (order == null || order.getLongValue("userId") != account.userID) {
            throw new CloudStandIn.ApiError(CloudStandIn.ERR_BAD_REQUEST, "no such order");
        }
        return "out_trade_no=" + body.getString("orderNo") + "&total_amount=" + order.getString("amount");
    }

    /** Parking-monitor videos per user, each {id, deviceId, eventStatus, startTime, endTime, videoUrl, coverUrl}. */
    private final Map<Long, List<JSONObject>> monitorVideos = new java.util.HashMap<>();

    private long nextVideoId = 1;

    /** Adds a parking-monitor video a device of the user recorded. */
    public void addMonitorVideo(long userId, String deviceId, int eventStatus, long startTime, long endTime) {
        addMonitorVideo(userId, deviceId, eventStatus, startTime, endTime, null);
    }

    /** Video files uploaded to storage, by file name (served under PAGES_PATH). */
    private final Map<String, byte[]> videoFiles = new java.util.HashMap<>();

    /**
     * Adds a parking-monitor video; with the file given it is uploaded (qiniuSychronized 1), its
     * videoUrl serves the file and its coverUrl the video's first frame (when ffmpeg reads one).
     */
    public void addMonitorVideo(long userId, String deviceId, int eventStatus, long startTime, long endTime, byte[] file) {
        synchronized (lock) {
            List<JSONObject> list = monitorVideos.computeIfAbsent(userId, u -> new ArrayList<>());
            JSONObject v = new JSONObject(true);
            v.put("id", nextVideoId++);
            v.put("deviceId", deviceId);
            v.put("eventStatus", eventStatus);
            v.put("startTime", startTime);
            v.put("endTime", endTime);
            v.put("videoUrl", null);
            v.put("coverUrl", null);
            if (file != null) {
                String name = "monitor-" + v.getLongValue("id") + ".mp4";
                videoFiles.put(name, file.clone());
                v.put("videoUrl", ((CloudStandIn) lock).getBaseUrl() + PAGES_PATH + name);
                v.put("qiniuSychronized", 1);
                try {
                    v.put("coverUrl", ((CloudStandIn) lock).files.put("monitor-" + v.getLongValue("id") + ".jpg",
                            CloudStandIn.firstFrame(file)));
                } catch (IllegalStateException notAVideo) {
                    // no frame, no cover
                }
            }
            list.add(v);
        }
    }

    /** Body pageCount, lastTs (videos that started before it); newest first. */
    private Object monitorVideos(Account account, JSONObject body) {
        int count = body.getIntValue("pageCount") > 0 ? body.getIntValue("pageCount") : 10;
        Long lastTs = body.getLong("lastTs");
        List<JSONObject> all = new ArrayList<>(monitorVideos.getOrDefault(account.userID, Collections.emptyList()));
        all.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        com.alibaba.fastjson.JSONArray page = new com.alibaba.fastjson.JSONArray();
        for (JSONObject v : all) {
            if ((lastTs == null || v.getLongValue("startTime") < lastTs) && page.size() < count) {
                page.add(v.clone());
            }
        }
        return page;
    }

    /** Body videoId: removes that video of the user's; answers true. */
    private Object deleteMonitorVideo(Account account, JSONObject body) throws CloudStandIn.ApiError {
        String id = body.getString("videoId");
        List<JSONObject> list = monitorVideos.getOrDefault(account.userID, Collections.emptyList());
        if (id == null || !list.removeIf(v -> id.equals(v.getString("id")))) {
            throw new CloudStandIn.ApiError(CloudStandIn.ERR_BAD_REQUEST, "no such video: " + id);
        }
        return true;
    }

    /** The user's parking-monitor videos (copies). */
    public List<JSONObject> getMonitorVideos(long userId) {
        synchronized (lock) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : monitorVideos.getOrDefault(userId, Collections.emptyList())) {
                out.add(v.clone());
            }
            return out;
        }
    }

    /** Where the H5 pages (the config's app-param addresses) are served: PAGES_PATH + "policy.html" ... */
    public static final String PAGES_PATH = "/h5/";

    /** GET of an H5 page (a small HTML page titled after its name, which calls the app's bridge) or an uploaded video. */
    void handlePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PAGES_PATH.length());
        byte[] html = null;
        if ("GET".equals(exchange.getRequestMethod()) && name.matches("[a-z-]+\\.html")) {
            String title = name.substring(0, name.length() - 5);
            html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                    + "<h1>" + title + "</h1><script>if (window.MiDriveAppJs) { MiDriveAppJs.setTitleJS('" + title + "'); }</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        String type = "text/html;charset=UTF-8";
        synchronized (lock) {
            if (videoFiles.containsKey(name)) {
                html = videoFiles.get(name);
                type = "video/mp4";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(html == null ? 404 : 200, html == null ? -1 : html.length);
        if (html != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        }
        exchange.close();
    }

    /** Whether the cloud issued this token to the account (a login it has not logged out). */
    public boolean isTokenOf(Account account, String token) {
        synchronized (lock) {
            return account.tokens.contains(token);
        }
    }

    /** The user's cars, oldest first (copies). */
    public List<JSONObject> getCars(long userId) {
        synchronized (lock) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject car : carsByUser.getOrDefault(userId, Collections.emptyList())) {
                out.add(car.clone());
            }
            return out;
        }
    }

    /** Body accountCarId plus one of carName (not blank), carLicenseCode, mile, shoppingTime; answers true. */
    private Object updateCar(Account account, JSONObject body) throws CloudStandIn.ApiError {
        Long id = body.getLong("accountCarId");
        for (JSONObject car : carsByUser.getOrDefault(account.userID, Collections.emptyList())) {
            if (id != null && id == car.getLongValue("id")) {
                if (body.containsKey("carName")) {
                    String name = body.getString("carName");
                    if (name == null || name.trim().isEmpty()) {
                        throw new CloudStandIn.ApiError(CloudStandIn.ERR_BAD_REQUEST, "carName missing");
                    }
                    car.put("carName", name);
                }
                for (String key : new String[]{"carLicenseCode", "mile", "shoppingTime"}) {
                    if (body.containsKey(key)) {
                        car.put(key, body.get(key));
                    }
                }
                return true;
            }
        }
        throw new CloudStandIn.ApiError(CloudStandIn.ERR_BAD_REQUEST, "no such car: " + id);
    }
}
