// Stand-in for the app's cloud HTTP API (the host named by app_config.json "server.host"), served on loopback.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain in-memory version of the cloud API the app talks to at start-up and login. Every answer
 * is HTTP 200 with the app's envelope {"error", "errorCode", "errorMessage", "resultBodyObject"};
 * failures set error=true and a code (500001 is the app's "token invalid", which logs the user
 * out). Signatures are checked the way the app computes them with MibetroKeyUtils: the lower-case
 * MD5 hex of channel code, timestamp and content joined, null parts left out.
 *
 * <p>Use: {@code CloudStandIn cloud = new CloudStandIn(); int port = cloud.start(0);
 * cloud.addAccount("user@example.com", "secret1");} and point the app's config host at
 * {@link #getBaseUrl()} (no trailing slash).
 */
public class CloudStandIn {

    public static final int ERR_TOKEN_INVALID = 500001;
    public static final int ERR_BAD_SIGNATURE = 500002;
    public static final int ERR_BAD_REQUEST = 500003;
    public static final int ERR_NOT_FOUND = 500404;
    public static final int ERR_ACCOUNT_NOT_FOUND = 501001;
    public static final int ERR_WRONG_PASSWORD = 501002;

    /** Channel the app hashes passwords with (BaseApplication.CHANNEL_ITEM_2001001). */
    static final long PASSWORD_CHANNEL = 2001001L;
    /** Prefix the app puts before the password before hashing it. */
    static final String PASSWORD_PREFIX = "calverel";

    private static final String CONFIG_PATH = "/config/app_config.json";

    private HttpServer server;
    private ExecutorService executor;
    private int port;

    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, JSONObject> deviceInfos = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> carsByUser = new HashMap<>();
    private final List<String> requestedPaths = new ArrayList<>();
    /** Community feed state (posts, replies, likes, boards, banners, medals). */
    public final Community community = new Community();

    /** Dash cams, their sub-devices, fences, upload switches, firmware offers and speed-camera data. */
    public final DashCam dashCam = new DashCam();
    private long nextUserId = 1000001L;
    private long nextId = 1L;
    private String servedConfig;

    /**
     * Binds 127.0.0.1 on the given port (0 picks a free one) and returns the bound port.
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on port " + this.port);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The value for app_config.json "server.host": scheme, loopback address and port, no trailing slash. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * Adds an account; an account name containing '@' is an email, anything else a mobile
     * number. Returns the new user id.
     */
    public synchronized long addAccount(String account, String password) {
        if (accountsByName.containsKey(account)) {
            throw new IllegalArgumentException("account exists: " + account);
        }
        long userId = nextUserId++;
        boolean isEmail = account.contains("@");
        Account a = new Account(userId, "M-DRV_" + userId, isEmail ? account : null,
                isEmail ? null : account, password);
        accountsByName.put(account, a);
        return userId;
    }

    public synchronized Account getAccount(String account) {
        return accountsByName.get(account);
    }

    /** True while the account holds at least one token from a login that has not logged out. */
    public synchronized boolean isLoggedIn(String account) {
        Account a = accountsByName.get(account);
        return a != null && !a.tokens.isEmpty();
    }

    /** Adds an unread notification for a user; body is the JSON text the app decodes per type. */
    public synchronized long addNotification(long userId, int type, String body) {
        long id = nextId++;
        notifications.add(new Notification(id, userId, type, body, System.currentTimeMillis()));
        return id;
    }

    /**
     * Sets the config the app downloads through getDeviceConfFileUrl; null (the default) answers
     * that there is no newer config.
     */
    public synchronized void setServedConfig(String configJson) {
        this.servedConfig = configJson;
    }

    /** The device info last submitted (baseServiceApi/V2/apr) by the install with this uuid. */
    public synchronized JSONObject getSubmittedDeviceInfo(String uuid) {
        return deviceInfos.get(uuid);
    }

    /** Paths requested so far, in order. */
    public synchronized List<String> getRequestedPaths() {
        return new ArrayList<>(requestedPaths);
    }

    /** The app's MibetroKeyUtils computation: MD5 hex of channel, timestamp and content, null parts left out. */
    public static String sign(Long channel, Long timestamp, String content) {
        StringBuilder text = new StringBuilder();
        if (channel != null) {
            text.append(channel.longValue());
        }
        if (timestamp != null) {
            text.append(timestamp.longValue());
        }
        if (content != null) {
            text.append(content);
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The passWord field the app sends for a plain password. */
    public static String passwordHash(String password) {
        return sign(PASSWORD_CHANNEL, null, PASSWORD_PREFIX + password);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = requestPath(exchange.getRequestURI());
            synchronized (this) {
                requestedPaths.add(path);
            }
            if ("GET".equals(exchange.getRequestMethod()) && CONFIG_PATH.equals(path)) {
                serveConfigFile(exchange);
                return;
            }
            JSONObject body = readJson(exchange);
            Object result;
            synchronized (this) {
                result = route(path, body);
            }
            reply(exchange, 200, success(result));
        } catch (ApiError e) {
            reply(exchange, e.code == ERR_NOT_FOUND ? 404 : 200, failure(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            reply(exchange, 500, failure(ERR_BAD_REQUEST, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The path with repeated slashes collapsed. A request line "//accountApi/..." (host with a
     * trailing slash plus "/accountApi/...") parses as authority "accountApi", so it is put back.
     */
    private static String requestPath(URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "/" + uri.getRawAuthority() + path;
        }
        return path.replaceAll("/{2,}", "/");
    }

    private Object route(String path, JSONObject body) throws ApiError {
        if (path.startsWith("/communityApi/")) {
            return community.route(path, body, authenticate(body, false));
        }
        if (DashCam.serves(path)) return dashCam.route(path, body, accountsByToken::get, () -> authenticate(body, false));
        switch (path) {
            case "/baseServiceApi/V2/getTs":
                return System.currentTimeMillis();
            case "/baseServiceApi/V2/getDeviceConfFileUrl":
                return getDeviceConfFileUrl(body);
            case "/baseServiceApi/V2/apr":
                return submitDeviceInfo(body);
            case "/accountApi/V3/userLoginPwd":
                return loginByPassword(body);
            case "/accountApi/V3/userLogOut":
                return logout(body);
            case "/accountApi/V2/getUserAgreementVersion":
                return authenticate(body, true).agreementVersion;
            case "/accountApi/V2/updateUserAgreementVersion":
                return updateAgreementVersion(body);
            case "/accountApi/V4/getAccountNotifyOverview":
                return notifyOverview(body);
            case "/accountApi/V4/synUserConfig":
                return syncUserConfig(body);
            case "/accountApi/getAllUserInfo":
                return allUserInfo(authenticate(body, true));
            case "/carserviceApi/V3/addAccountCar":
                return addAccountCar(body);
            case "/carserviceApi/V2/getAccountCarListV2":
                return accountCarList(body);
            case "/carserviceApi/V2/getDeviceByAccountCarId":
                return devicesByAccountCar(body);
            default:
                throw new ApiError(ERR_NOT_FOUND, "no such api: " + path);
        }
    }

    // ---------------------------------------------------------------- handlers

    private Object getDeviceConfFileUrl(JSONObject body) throws ApiError {
        authenticate(body, false);
        Long channel = body.getLong("channel");
        if (channel == null) {
            throw new ApiError(ERR_BAD_REQUEST, "channel missing");
        }
        if (servedConfig == null) {
            return null;
        }
        return getBaseUrl() + CONFIG_PATH + "?channel=" + channel;
    }

    /** The downloaded config is the 32-char signature of the JSON (signed with the channel) followed by the JSON. */
    private void serveConfigFile(HttpExchange exchange) throws IOException {
        String config;
        synchronized (this) {
            config = servedConfig;
        }
        String query = exchange.getRequestURI().getQuery();
        Long channel = null;
        if (query != null && query.startsWith("channel=")) {
            try {
                channel = Long.parseLong(query.substring("channel=".length()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (config == null || channel == null) {
            reply(exchange, 404, "", "text/plain");
            return;
        }
        reply(exchange, 200, sign(channel, null, config) + config, "text/plain;charset=UTF-8");
    }

    private Object submitDeviceInfo(JSONObject body) throws ApiError {
        authenticate(body, false);
        String uuid = body.getString("uuid");
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"system", "appVersion", "manufacturer", "brand", "model",
                "product", "version", "sdk", "applicationId", "appFlavor"}) {
            info.put(key, body.get(key));
        }
        long id = nextId++;
        info.put("id", id);
        deviceInfos.put(uuid, info);
        return id;
    }

    /**
     * Body: channel, deviceType, email or mobile, passWord = sign(2001001, null, "calverel" + password),
     * ts, sig = sign(channel, ts, deviceType + (email + "null" | "null" + mobile) + passWord),
     * optional uuid and deviceToken. Answers the UserToken.
     */
    private Object loginByPassword(JSONObject body) throws ApiError {
        Long channel = body.getLong("channel");
        Long ts = body.getLong("ts");
        Integer deviceType = body.getInteger("deviceType");
        String email = body.getString("email");
        String mobile = body.getString("mobile");
        String passWord = body.getString("passWord");
        String sig = body.getString("sig");
        if (channel == null || ts == null || deviceType == null || passWord == null || sig == null
                || (email == null) == (mobile == null)) {
            throw new ApiError(ERR_BAD_REQUEST, "incomplete login request");
        }
        String accountPart = email != null ? email + "null" : "null" + mobile;
        if (!sig.equalsIgnoreCase(sign(channel, ts, deviceType + accountPart + passWord))) {
            throw new ApiError(ERR_BAD_SIGNATURE, "signature mismatch");
        }
        Account account = accountsByName.get(email != null ? email : mobile);
        if (account == null) {
            throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
        }
        if (!passWord.equalsIgnoreCase(passwordHash(account.password))) {
            throw new ApiError(ERR_WRONG_PASSWORD, "wrong password");
        }
        String token = UUID.randomUUID().toString();
        account.tokens.add(token);
        accountsByToken.put(token, account);

        JSONObject userToken = new JSONObject(true);
        userToken.put("token", token);
        userToken.put("userID", account.userID);
        userToken.put("userName", account.userName);
        userToken.put("channel", channel);
        userToken.put("waitForDelete", 0);
        userToken.put("deleteDate", null);
        userToken.put("mobileNeeded", false);
        userToken.put("confFileUrl", null);
        userToken.put("guideStatus", 1);
        return userToken;
    }

    private Object logout(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String token = body.getString("token");
        account.tokens.remove(token);
        accountsByToken.remove(token);
        return true;
    }

    private Object updateAgreementVersion(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        Integer version = body.getInteger("agreementVersion");
        if (version == null) {
            throw new ApiError(ERR_BAD_REQUEST, "agreementVersion missing");
        }
        account.agreementVersion = version;
        return true;
    }

    /** {"result": [{"type", "unreadCount", "lastAccountNotify"}]}, one item per notification type. */
    private Object notifyOverview(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        Map<Integer, List<Notification>> byType = new TreeMap<>();
        for (Notification n : notifications) {
            if (n.userId == account.userID) {
                byType.computeIfAbsent(n.type, t -> new ArrayList<>()).add(n);
            }
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, List<Notification>> e : byType.entrySet()) {
            List<Notification> list = e.getValue();
            Notification last = Collections.max(list, (a, b) -> Long.compare(a.createTimeStamp, b.createTimeStamp));
            int unread = 0;
            for (Notification n : list) {
                if (n.status == Notification.STATUS_UNREAD) {
                    unread++;
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("type", e.getKey());
            item.put("unreadCount", unread);
            item.put("lastAccountNotify", last.toJson());
            items.add(item);
        }
        JSONObject wrap = new JSONObject(true);
        wrap.put("result", items);
        return wrap;
    }

    /** Stores lang and timeOffset; answers the user's beta device modules (none). */
    private Object syncUserConfig(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        account.lang = body.getString("lang");
        account.timeOffset = body.get("timeOffset");
        JSONObject result = new JSONObject(true);
        result.put("betaDeviceModuleList", new JSONArray());
        return result;
    }

    /** {"accountUser": {...}, "accountUserInfo": {...}} as getAllUserInfo answers it. */
    private Object allUserInfo(Account account) {
        JSONObject user = new JSONObject(true);
        user.put("id", account.userID);
        user.put("userName", account.userName);
        user.put("email", account.email);
        user.put("mobile", account.mobile);
        user.put("nickName", null);
        user.put("lang", account.lang);
        user.put("agreementVersion", account.agreementVersion);
        JSONObject info = new JSONObject(true);
        info.put("userID", account.userID);
        info.put("realName", null);
        info.put("nickName", null);
        info.put("gender", null);
        info.put("birthday", null);
        info.put("address", null);
        info.put("faceImageUrl", null);
        info.put("drivingExperience", null);
        JSONObject result = new JSONObject(true);
        result.put("accountUser", user);
        result.put("accountUserInfo", info);
        return result;
    }

    /** Body: carName (required), carLicenseCode, mile, shoppingTime. Answers the new car's id. */
    private Object addAccountCar(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String carName = body.getString("carName");
        if (carName == null || carName.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "carName missing");
        }
        long id = nextId++;
        JSONObject car = new JSONObject(true);
        car.put("id", id);
        car.put("carName", carName);
        car.put("carLicenseCode", body.getString("carLicenseCode"));
        car.put("mile", body.getLong("mile"));
        car.put("shoppingTime", body.getLong("shoppingTime"));
        carsByUser.computeIfAbsent(account.userID, u -> new ArrayList<>()).add(car);
        return id;
    }

    /** The user's cars by ascending id: those after lastId when given, at most count (default 30). */
    private Object accountCarList(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        Long lastId = body.getLong("lastId");
        Integer count = body.getInteger("count");
        int limit = count == null || count <= 0 ? 30 : count;
        JSONArray page = new JSONArray();
        for (JSONObject car : carsByUser.getOrDefault(account.userID, Collections.emptyList())) {
            if (page.size() >= limit) {
                break;
            }
            if (lastId == null || car.getLongValue("id") > lastId) {
                page.add(car);
            }
        }
        return page;
    }

    /**
     * The devices bound to one of the user's cars, split into car-service and offline-service
     * lists. Nothing binds devices to cars here, so both lists are empty.
     */
    private Object devicesByAccountCar(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        Long carId = body.getLong("accountCarId");
        boolean owned = false;
        if (carId != null) {
            for (JSONObject car : carsByUser.getOrDefault(account.userID, Collections.emptyList())) {
                if (carId == car.getLongValue("id")) {
                    owned = true;
                    break;
                }
            }
        }
        if (!owned) {
            throw new ApiError(ERR_BAD_REQUEST, "no such car: " + carId);
        }
        JSONObject result = new JSONObject(true);
        result.put("cardeviceserviceCardeviceList", new JSONArray());
        result.put("offlinedeviceserviceDeviceList", new JSONArray());
        return result;
    }

    // ---------------------------------------------------------------- checks

    /**
     * Checks the signed fields the app adds to its requests (MiDriveApi.buildSignedBody):
     * sig = sign(channel, ts, (token or "") + uuid + channel), uuid "null" when absent. A token, when
     * sent or required, must belong to a logged-in account; a token without sig is refused.
     * Returns the token's account, or null when no token was sent and none is required.
     */
    private Account authenticate(JSONObject body, boolean tokenRequired) throws ApiError {
        String token = body.getString("token");
        String sig = body.getString("sig");
        if (token == null || token.isEmpty()) {
            if (tokenRequired) {
                throw new ApiError(ERR_TOKEN_INVALID, "token missing");
            }
            token = null;
        }
        if (sig != null) {
            Long channel = body.getLong("channel");
            Long ts = body.getLong("ts");
            if (channel == null || ts == null) {
                throw new ApiError(ERR_BAD_REQUEST, "channel or ts missing");
            }
            String src = (token == null ? "" : token) + body.getString("uuid") + channel;
            if (!sig.equalsIgnoreCase(sign(channel, ts, src))) {
                throw new ApiError(ERR_BAD_SIGNATURE, "signature mismatch");
            }
        } else if (token != null) {
            throw new ApiError(ERR_BAD_SIGNATURE, "signature missing");
        }
        if (token == null) {
            return null;
        }
        Account account = accountsByToken.get(token);
        if (account == null) {
            throw new ApiError(ERR_TOKEN_INVALID, "token invalid");
        }
        return account;
    }

    // ---------------------------------------------------------------- wire format

    private static JSONObject readJson(HttpExchange exchange) throws ApiError, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        String text = bos.toString(StandardCharsets.UTF_8.name()).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject json = JSON.parseObject(text);
            return json != null ? json : new JSONObject();
        } catch (JSONException | ClassCastException e) {
            throw new ApiError(ERR_BAD_REQUEST, "body is not a JSON object");
        }
    }

    private static String success(Object result) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("error", false);
        envelope.put("errorCode", 0);
        envelope.put("errorMessage", null);
        envelope.put("resultBodyObject", result);
        return JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue);
    }

    private static String failure(int code, String message) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("error", true);
        envelope.put("errorCode", code);
        envelope.put("errorMessage", message);
        envelope.put("resultBodyObject", null);
        return JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, json, "application/json;charset=UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text, String contentType) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** An answer in the app's error shape. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
