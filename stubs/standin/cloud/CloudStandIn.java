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
import java.security.SecureRandom;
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
    public static final int ERR_CHANNEL_AUTH_FAILED = 501003;
    public static final int ERR_ACCOUNT_EXISTS = 5002001;
    public static final int ERR_VERIFY_CODE_WRONG = 5002002;
    /** Sending a code to change to an account that already belongs to a user. */
    public static final int ERR_ACCOUNT_BOUND = 5002008;
    /** The app's "registration token expired": the third-party login must start again. */
    public static final int ERR_REGIST_TOKEN_INVALID = 5002017;
    /** Binding a channel user that is linked to another user. */
    public static final int ERR_CHANNEL_BOUND = 5002018;

    /** How long an issued verify code stays valid. */
    static final long VERIFY_CODE_TTL_MS = 10 * 60 * 1000L;

    /** Purposes of sendUserVerifyCode ("type"), as the app's screens send them. */
    static final int CODE_REGISTER = 1;
    static final int CODE_RESET_PASSWORD = 2;
    static final int CODE_BIND_EMAIL = 3;
    static final int CODE_CHANGE_EMAIL = 4;
    static final int CODE_CHANGE_MOBILE = 5;
    static final int CODE_BIND_MOBILE = 11;
    /** Purpose of the quick-login code (userGetVerifyCode). */
    static final int CODE_MOBILE_LOGIN = 100;

    /** oauthRegistType: the bound account is new, is an existing one, or already links another user of the channel. */
    static final int OAUTH_NEW_ACCOUNT = 1;
    static final int OAUTH_EXISTING_ACCOUNT = 2;
    static final int OAUTH_REPLACE_LINK = 3;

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
    /** Issued verify codes by purpose and account ("3:user@example.com"). */
    private final Map<String, VerifyCode> verifyCodes = new HashMap<>();
    private final Map<String, String> lastVerifyCodes = new HashMap<>();
    /** Third-party credentials the stand-in SDKs hand out, by channel type and credential. */
    private final Map<String, String> channelCredentials = new HashMap<>();
    /** Third-party logins waiting for an account, by registToken. */
    private final Map<String, PendingOauth> pendingOauth = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Dash cams, their sub-devices, fences, upload switches, firmware offers and speed-camera data. */
    public final DashCam dashCam = new DashCam();
    /** Dash cams' SIM plug-ins, alarms, positions and lost mode. */
    public final DashCam4g dashCam4g = new DashCam4g();
    public final Trip trip = new Trip();
    /** Files the app downloads by URL (data packages). */
    public final Files files = new Files(this);
    /** The user-rights centre's data downloads and account closing. */
    public final DataSecurity dataSecurity = new DataSecurity(files);
    /** Statistics and status tracks the BLE plug-ins report for offline devices; seeds cars. */
    public final OfflineDeviceStatus offlineStatus = new OfflineDeviceStatus(this, dashCam, carsByUser);
    /** Car changes from the Me screens. */
    public final Me me = new Me(this, carsByUser);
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
        server.createContext(MINE_UPLOAD_PATH, this::handleMineUpload);
        server.createContext(Community.UPLOAD_PATH, community::handleUpload);
        server.createContext(Me.PAGES_PATH, me::handlePage);
        server.createContext(DashCam.FIRMWARE_PATH, dashCam::handleImage);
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

    /** The last verify code issued to the account (email or mobile), whatever it was for; null if none. */
    public synchronized String getLastVerifyCode(String account) {
        return lastVerifyCodes.get(account);
    }

    /** The last verify code sent to each account (email or mobile), as the mail or SMS carried it. */
    public synchronized Map<String, String> getLastVerifyCodes() {
        return new HashMap<>(lastVerifyCodes);
    }

    /**
     * Makes a user of a third-party channel ("google", "facebook", "wechat", "xiaomi") known: the
     * credential is what the channel's SDK hands the app (Google ID token, Facebook or Xiaomi
     * access token, WeChat code; a WeChat code works once).
     */
    public synchronized void addChannelUser(String channelType, String credential, String channelUserId) {
        channelCredentials.put(channelType + ":" + credential, channelUserId);
    }

    /** Links a channel user to an existing account, as a finished first third-party login does. */
    public synchronized void linkChannelUser(String account, String channelType, String channelUserId) {
        Account a = accountsByName.get(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        unlinkChannelUser(channelType, channelUserId);
        a.channelUsers.put(channelType, channelUserId);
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
            if (files.serve(exchange, path)) return;
            JSONObject body = readJson(exchange);
            Object result;
            synchronized (this) {
                result = route(path, body);
            }
            reply(exchange, 200, success(result));
        } catch (ApiError e) {
            reply(exchange, e.code == ERR_NOT_FOUND ? 404 : 200, failure(e.code, e.getMessage(), e.body));
        } catch (RuntimeException e) {
            reply(exchange, 500, failure(ERR_BAD_REQUEST, String.valueOf(e), null));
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
        DataSecurity.checkOpen(accountsByToken.get(body.getString("token")), path);
        if (DataSecurity.serves(path)) {
            Account account = authenticate(body, true);
            return dataSecurity.route(path, account, (JSONObject) allUserInfo(account));
        }
        if (path.startsWith("/communityApi/")) {
            return community.route(path, body, authenticate(body, false));
        }
        if (path.startsWith("/UserFeedApi/")) return community.routeUserFeed(path, body, authenticate(body, false), getBaseUrl());
        if (MINE_PATHS.contains(path)) {
            return routeMine(path, body);
        }
        if (Notification.serves(path)) return Notification.route(notifications, authenticate(body, true), body);
        if (Trip.servesUpload(path)) return trip.routeUpload(path, body, authenticate(body, true), community, files);
        if (Trip.servesList(path)) return trip.list(body, authenticate(body, true));
        if (Trip.servesDelete(path)) return trip.delete(body, authenticate(body, true));
        if (Trip.serves(path)) return trip.route(path, body, () -> authenticate(body, true), id -> spaceFiles.getOrDefault(id, Collections.emptyMap()), files);
        if (Me.serves(path)) return me.route(path, body, authenticate(body, true));
        if (DashCam4g.serves(path)) return dashCam4g.route(path, body, dashCam, accountsByToken::get, () -> authenticate(body, false));
        if (OfflineDeviceStatus.serves(path)) return offlineStatus.route(path, body, authenticate(body, true));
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
            case "/accountApi/V2/userGetVerifyCode":
                return sendLoginVerifyCode(body);
            case "/accountApi/V3/sendUserVerifyCode":
                return sendUserVerifyCode(body);
            case "/accountApi/V3/userRegist":
                return register(body);
            case "/accountApi/V3/changePwd":
                return changePassword(body);
            case "/accountApi/V2/userLogin":
                return loginByMobile(body);
            case "/accountApi/channel/googleLogin":
                return channelLogin(body, "google", body.getString("idToken"));
            case "/accountApi/channel/facebookLogin":
                return channelLogin(body, "facebook", body.getString("accessToken"));
            case "/accountApi/channel/wechatLogin":
                return channelLogin(body, "wechat", body.getString("code"));
            case "/accountApi/V2/xiaomiUserLogin":
                return channelLogin(body, "xiaomi", body.getString("xiaomiAccessToken"));
            case "/accountApi/channel/emailAuthentication":
                return oauthAuthentication(body, true);
            case "/accountApi/channel/mobileAuthentication":
                return oauthAuthentication(body, false);
            case "/accountApi/channel/oauthRegist":
                return oauthRegister(body);
            case "/accountApi/V3/userLogOut":
                return logout(body);
            case "/accountApi/channel/userOAuthList":
                return oauthList(authenticate(body, true));
            case "/accountApi/channel/googleBind":
                return channelBind(body, "google", body.getString("idToken"));
            case "/accountApi/channel/facebookBind":
                return channelBind(body, "facebook", body.getString("accessToken"));
            case "/accountApi/channel/wechatBind":
                return channelBind(body, "wechat", body.getString("code"));
            case "/accountApi/channel/xiaomiBind":
                return channelBind(body, "xiaomi", body.getString("accessToken"));
            case "/accountApi/channel/googleUnbind":
            case "/accountApi/channel/facebookUnbind":
            case "/accountApi/channel/wechatUnbind":
            case "/accountApi/channel/xiaomiUnbind":
                return channelUnbind(body);
            case "/accountApi/V3/emailChange":
                return changeAccountName(body, true);
            case "/accountApi/V3/mobileChange":
                return changeAccountName(body, false);
            case "/accountApi/V2/getUserAgreementVersion":
                return authenticate(body, true).agreementVersion;
            case "/accountApi/V2/updateUserAgreementVersion":
                return updateAgreementVersion(body);
            case "/accountApi/V4/getAccountNotifyOverview":
                return notifyOverview(body);
            case "/accountApi/V4/synUserConfig":
                return syncUserConfig(body);
            case "/accountApi/V2/updateDeviceToken":
                return updateDeviceToken(body);
            case "/accountApi/getAllUserInfo":
                return allUserInfo(authenticate(body, true));
            case "/accountApi/V4/getUserCountryCode":
                return userCountryCode(authenticate(body, true));
            case "/carserviceApi/V3/addAccountCar":
                return addAccountCar(body);
            case "/carserviceApi/V2/getAccountCarListV2":
                return accountCarList(body);
            case "/carserviceApi/V2/getDeviceByAccountCarId":
                return devicesByAccountCar(body);
            case "/advertisementApi/goAdvertisementPageByclient":
                return advertisementPage(body.getString("advertisementId"));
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
        if (account.passWordHash == null || !passWord.equalsIgnoreCase(account.passWordHash)) {
            throw new ApiError(ERR_WRONG_PASSWORD, "wrong password");
        }
        return issueToken(account, channel);
    }

    /** A new session token for the account, answered as the app's UserToken. */
    private JSONObject issueToken(Account account, Long channel) {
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

    /** {"result": [{"type", "unreadCount", "msg"}]}, one item per notification type; msg is the latest. */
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
            item.put("msg", last.toJson());
            items.add(item);
        }
        JSONObject wrap = new JSONObject(true);
        wrap.put("result", items);
        return wrap;
    }

    /** The country the user chose on the region screen (responseType 2); without one, nothing is known. */
    private Object userCountryCode(Account account) {
        JSONObject result = new JSONObject(true);
        String code = getCountryCode(account.userID);
        result.put("countryCode", code);
        result.put("responseType", code == null ? null : 2);
        return result;
    }

    /** Adds a device bound to the account, in the app's DBDevice shape (deviceId, type, module, bindTime...). */
    public synchronized void addOfflineDevice(String accountName, JSONObject device) {
        Account account = accountsByName.get(accountName);
        JSONObject stored = new JSONObject(true);
        stored.putAll(device);
        stored.put("userId", account.userID);
        dashCam.devicesOf(account.userID).put(device.getString("deviceId"), stored);
    }

    /** The account's devices as the cloud holds them, by deviceId. */
    public synchronized Map<String, JSONObject> getOfflineDevices(String accountName) {
        return new LinkedHashMap<>(dashCam.devicesOf(accountsByName.get(accountName).userID));
    }

    /** Sets the agreement version the cloud has as accepted by the user. */
    public synchronized void setAgreementVersion(String accountName, int version) {
        accountsByName.get(accountName).agreementVersion = version;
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

    /** Keeps the push token the app registers for the signed-in account; answers true. */
    private Object updateDeviceToken(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String token = body.getString("deviceToken");
        if (token == null || token.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "deviceToken missing");
        }
        account.pushToken = token;
        return true;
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
        applyMineProfile(account, user, info);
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

    /** Adds a car to the user's list, as addAccountCar does; answers its id. */
    public synchronized long addCar(long userId, String carName) {
        long id = nextId++;
        JSONObject car = new JSONObject(true);
        car.put("id", id);
        car.put("carName", carName);
        carsByUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(car);
        return id;
    }

    /** The page of a banner's advertisement, which the storage serves; error 502601 (expired) when no banner carries it. */
    private Object advertisementPage(String advertisementId) throws ApiError {
        if (advertisementId == null || !community.hasAdvertisement(advertisementId)) {
            throw new ApiError(502601, "advertisement expired");
        }
        return files.put("ad-" + advertisementId + ".html",
                ("<html><body><h1>Advertisement " + advertisementId + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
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
     * lists: the offline devices whose accountCarId is the car's (with bindType, those bound with
     * it); no car-service devices are held here.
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
        Integer bindType = body.getInteger("bindType");
        JSONArray onCar = new JSONArray();
        for (JSONObject device : dashCam.devicesOf(account.userID).values()) {
            if (carId.equals(device.getLong("accountCarId")) && (bindType == null || bindType.equals(device.getInteger("bindType")))) {
                onCar.add(device);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("cardeviceserviceCardeviceList", new JSONArray());
        result.put("offlinedeviceserviceDeviceList", onCar);
        return result;
    }

    // ---------------------------------------------------------------- account: codes, register, passwords

    /**
     * Quick-login code. Body: channel, ts, uuid, mobile, type "1", timestamp, sign =
     * sign(0, ts, mobile). The mobile must belong to an account.
     */
    private Object sendLoginVerifyCode(JSONObject body) throws ApiError {
        Long ts = body.getLong("ts");
        String mobile = body.getString("mobile");
        String signature = body.getString("sign");
        if (ts == null || mobile == null || signature == null) {
            throw new ApiError(ERR_BAD_REQUEST, "incomplete verify code request");
        }
        if (!signature.equalsIgnoreCase(sign(0L, ts, mobile))) {
            throw new ApiError(ERR_BAD_SIGNATURE, "signature mismatch");
        }
        if (!accountsByName.containsKey(mobile)) {
            throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
        }
        issueVerifyCode(CODE_MOBILE_LOGIN, mobile);
        return null;
    }

    /**
     * Body: channel, deviceType, type (purpose), email or mobile, lang, ts, uuid,
     * sig = sign(channel, ts, deviceType + (email + "null" | "null" + mobile)). Registering needs a
     * new account name, resetting an existing one, changing to one no user has.
     */
    private Object sendUserVerifyCode(JSONObject body) throws ApiError {
        String name = checkAccountSignature(body, "");
        Integer purpose = body.getInteger("type");
        if (purpose == null) {
            throw new ApiError(ERR_BAD_REQUEST, "type missing");
        }
        boolean exists = accountsByName.containsKey(name);
        switch (purpose) {
            case CODE_REGISTER:
                if (exists) {
                    throw new ApiError(ERR_ACCOUNT_EXISTS, "account already exists");
                }
                break;
            case CODE_RESET_PASSWORD:
                if (!exists) {
                    throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
                }
                break;
            case CODE_CHANGE_EMAIL:
            case CODE_CHANGE_MOBILE:
                if (exists) {
                    throw new ApiError(ERR_ACCOUNT_BOUND, "account already belongs to a user");
                }
                break;
            case CODE_BIND_EMAIL:
            case CODE_BIND_MOBILE:
                break;
            default:
                throw new ApiError(ERR_BAD_REQUEST, "unknown type " + purpose);
        }
        issueVerifyCode(purpose, name);
        return null;
    }

    /**
     * Body: channel, deviceType, email or mobile, passWord, verifyCode, ts, optional uuid and
     * mailSubscribeListOptIn, sig as the password login's. Creates the account and logs it in.
     */
    private Object register(JSONObject body) throws ApiError {
        String passWord = body.getString("passWord");
        String name = checkAccountSignature(body, passWord);
        if (passWord == null || passWord.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "passWord missing");
        }
        if (accountsByName.containsKey(name)) {
            throw new ApiError(ERR_ACCOUNT_EXISTS, "account already exists");
        }
        checkVerifyCode(CODE_REGISTER, name, body.getString("verifyCode"));
        Account account = createAccount(name, passWord);
        JSONArray optIn = body.getJSONArray("mailSubscribeListOptIn");
        account.mailSubscribed = optIn != null && optIn.contains(1);
        return issueToken(account, body.getLong("channel"));
    }

    /**
     * Body as register's (token optional): sets the account's password after checking the reset
     * code. Other sessions stay logged in.
     */
    private Object changePassword(JSONObject body) throws ApiError {
        String passWord = body.getString("passWord");
        String name = checkAccountSignature(body, passWord);
        if (passWord == null || passWord.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "passWord missing");
        }
        Account account = accountsByName.get(name);
        if (account == null) {
            throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
        }
        checkVerifyCode(CODE_RESET_PASSWORD, name, body.getString("verifyCode"));
        account.passWordHash = passWord;
        return true;
    }

    /**
     * Body: channel, deviceType, mobile, mobileVerifyCode, optional uuid, deviceToken and
     * xiaomiAccessToken (which also links that Xiaomi user to the account). Answers the UserToken.
     */
    private Object loginByMobile(JSONObject body) throws ApiError {
        String mobile = body.getString("mobile");
        String code = body.getString("mobileVerifyCode");
        if (mobile == null || code == null || body.getLong("channel") == null) {
            throw new ApiError(ERR_BAD_REQUEST, "incomplete login request");
        }
        Account account = accountsByName.get(mobile);
        if (account == null) {
            throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
        }
        String xiaomiToken = body.getString("xiaomiAccessToken");
        String xiaomiUser = null;
        if (xiaomiToken != null) {
            xiaomiUser = channelCredentials.get("xiaomi:" + xiaomiToken);
            if (xiaomiUser == null) {
                throw new ApiError(ERR_CHANNEL_AUTH_FAILED, "xiaomi access token invalid");
            }
        }
        checkVerifyCode(CODE_MOBILE_LOGIN, mobile, code);
        if (xiaomiUser != null) {
            unlinkChannelUser("xiaomi", xiaomiUser);
            account.channelUsers.put("xiaomi", xiaomiUser);
        }
        return issueToken(account, body.getLong("channel"));
    }

    // ---------------------------------------------------------------- third-party logins

    /**
     * A channel login with the credential its SDK handed the app. A linked channel user is logged
     * in; an unlinked one gets an oauthRegistToken for binding an email or mobile first.
     */
    private Object channelLogin(JSONObject body, String channelType, String credential) throws ApiError {
        authenticate(body, false);
        if (credential == null || credential.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "credential missing");
        }
        String key = channelType + ":" + credential;
        String channelUserId = channelCredentials.get(key);
        if (channelUserId == null) {
            throw new ApiError(ERR_CHANNEL_AUTH_FAILED, channelType + " authorization failed");
        }
        if ("wechat".equals(channelType)) {
            channelCredentials.remove(key);
        }
        Long channel = body.getLong("channel");
        Account linked = findLinkedAccount(channelType, channelUserId);
        if (linked != null) {
            JSONObject token = issueToken(linked, channel);
            token.put("oauthRegistToken", null);
            token.put("oauthRegistType", 0);
            return token;
        }
        PendingOauth pending = new PendingOauth(channelType, channelUserId);
        String registToken = UUID.randomUUID().toString();
        pendingOauth.put(registToken, pending);
        return oauthAnswer(registToken, 0, channel);
    }

    /**
     * The email or mobile the third-party user wants to use, proven by a bind code. Answers a new
     * registToken and what oauthRegist will do: make the account (1), link it (2), or replace its
     * link to another user of the channel (3). Body: channel, registToken, email or mobile,
     * verifyCode, uuid, ts, sig = sign(channel, ts, uuid + channel).
     */
    private Object oauthAuthentication(JSONObject body, boolean email) throws ApiError {
        authenticate(body, false);
        String registToken = body.getString("registToken");
        PendingOauth pending = registToken == null ? null : pendingOauth.get(registToken);
        if (pending == null) {
            throw new ApiError(ERR_REGIST_TOKEN_INVALID, "registToken expired");
        }
        String name = body.getString(email ? "email" : "mobile");
        if (name == null || name.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, (email ? "email" : "mobile") + " missing");
        }
        checkVerifyCode(email ? CODE_BIND_EMAIL : CODE_BIND_MOBILE, name, body.getString("verifyCode"));
        Account account = accountsByName.get(name);
        int type;
        if (account == null) {
            type = OAUTH_NEW_ACCOUNT;
        } else if (account.channelUsers.get(pending.channelType) == null) {
            type = OAUTH_EXISTING_ACCOUNT;
        } else {
            type = OAUTH_REPLACE_LINK;
        }
        if (email) {
            JSONArray optIn = body.getJSONArray("mailSubscribeListOptIn");
            pending.mailSubscribed = optIn != null && optIn.contains(1);
        }
        pending.accountName = name;
        pending.type = type;
        pendingOauth.remove(registToken);
        String next = UUID.randomUUID().toString();
        pendingOauth.put(next, pending);
        return oauthAnswer(next, type, body.getLong("channel"));
    }

    /**
     * Finishes a third-party login: body channel, uuid, ts, sig (as oauthAuthentication's),
     * registToken, oauthRegistType as answered, password (the passWord hash; needed for a new
     * account). Links the channel user and logs the account in.
     */
    private Object oauthRegister(JSONObject body) throws ApiError {
        authenticate(body, false);
        String registToken = body.getString("registToken");
        PendingOauth pending = registToken == null ? null : pendingOauth.get(registToken);
        if (pending == null || pending.accountName == null) {
            throw new ApiError(ERR_REGIST_TOKEN_INVALID, "registToken expired");
        }
        Integer type = body.getInteger("oauthRegistType");
        if (type == null || type != pending.type) {
            throw new ApiError(ERR_BAD_REQUEST, "oauthRegistType does not match");
        }
        Account account = accountsByName.get(pending.accountName);
        if (pending.type == OAUTH_NEW_ACCOUNT) {
            String password = body.getString("password");
            if (account != null) {
                throw new ApiError(ERR_ACCOUNT_EXISTS, "account already exists");
            }
            if (password == null || password.isEmpty()) {
                throw new ApiError(ERR_BAD_REQUEST, "password missing");
            }
            account = createAccount(pending.accountName, password);
            account.mailSubscribed = pending.mailSubscribed;
        } else if (account == null) {
            throw new ApiError(ERR_ACCOUNT_NOT_FOUND, "account does not exist");
        }
        pendingOauth.remove(registToken);
        unlinkChannelUser(pending.channelType, pending.channelUserId);
        account.channelUsers.put(pending.channelType, pending.channelUserId);
        return issueToken(account, body.getLong("channel"));
    }

    private JSONObject oauthAnswer(String registToken, int type, Long channel) {
        JSONObject answer = new JSONObject(true);
        answer.put("token", null);
        answer.put("userID", null);
        answer.put("channel", channel);
        answer.put("oauthRegistToken", registToken);
        answer.put("oauthRegistType", type);
        return answer;
    }

    private Account findLinkedAccount(String channelType, String channelUserId) {
        for (Account a : accountsByName.values()) {
            if (channelUserId.equals(a.channelUsers.get(channelType))) {
                return a;
            }
        }
        return null;
    }

    /** {email, mobile, oauthList: [{channelType, channelUserId, nickName}]}: the user's linked channels. */
    private Object oauthList(Account account) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> link : new TreeMap<>(account.channelUsers).entrySet()) {
            list.add(oauthEntry(link.getKey(), link.getValue()));
        }
        JSONObject result = new JSONObject(true);
        result.put("email", account.email);
        result.put("mobile", account.mobile);
        result.put("oauthList", list);
        return result;
    }

    /** A linked channel user as the app lists it; the channel user id stands for its nick name. */
    private static JSONObject oauthEntry(String channelType, String channelUserId) {
        JSONObject entry = new JSONObject(true);
        entry.put("channelType", channelType);
        entry.put("channelUserId", channelUserId);
        entry.put("nickName", channelUserId);
        return entry;
    }

    /**
     * Links the channel user the SDK's credential names to the logged-in user. A channel user
     * already linked to another user is refused with the app's bind-conflict code 5002018.
     */
    private Object channelBind(JSONObject body, String channelType, String credential) throws ApiError {
        Account account = authenticate(body, true);
        String key = channelType + ":" + credential;
        String channelUserId = credential == null ? null : channelCredentials.get(key);
        if (channelUserId == null) {
            throw new ApiError(ERR_CHANNEL_AUTH_FAILED, channelType + " authorization failed");
        }
        if ("wechat".equals(channelType)) {
            channelCredentials.remove(key);
        }
        Account linked = findLinkedAccount(channelType, channelUserId);
        if (linked != null && linked != account) {
            throw new ApiError(ERR_CHANNEL_BOUND, channelType + " user linked to another account");
        }
        account.channelUsers.put(channelType, channelUserId);
        return oauthEntry(channelType, channelUserId);
    }

    /** Body: channelType, channelUserId. Drops that link of the logged-in user. */
    private Object channelUnbind(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String channelType = body.getString("channelType");
        String channelUserId = body.getString("channelUserId");
        if (channelType == null || channelUserId == null || !channelUserId.equals(account.channelUsers.get(channelType))) {
            throw new ApiError(ERR_BAD_REQUEST, "no such link");
        }
        account.channelUsers.remove(channelType);
        return true;
    }

    /**
     * Body: token, email or mobile, verifyCode (sent for changing to it, type 4 or 5). The user's
     * email or mobile becomes the new one, which is its login name from then on.
     */
    private Object changeAccountName(JSONObject body, boolean email) throws ApiError {
        Account account = authenticate(body, true);
        String name = body.getString(email ? "email" : "mobile");
        if (name == null || name.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, (email ? "email" : "mobile") + " missing");
        }
        if (accountsByName.containsKey(name)) {
            throw new ApiError(ERR_ACCOUNT_BOUND, "account already belongs to a user");
        }
        checkVerifyCode(email ? CODE_CHANGE_EMAIL : CODE_CHANGE_MOBILE, name, body.getString("verifyCode"));
        String old = email ? account.email : account.mobile;
        if (old != null) {
            accountsByName.remove(old);
        }
        if (email) {
            account.email = name;
        } else {
            account.mobile = name;
        }
        accountsByName.put(name, account);
        return true;
    }

    private void unlinkChannelUser(String channelType, String channelUserId) {
        Account linked = findLinkedAccount(channelType, channelUserId);
        if (linked != null) {
            linked.channelUsers.remove(channelType);
        }
    }

    /** An account made by the cloud itself (register, first third-party login), with a password hash. */
    private Account createAccount(String name, String passWordHash) {
        long userId = nextUserId++;
        boolean isEmail = name.contains("@");
        Account a = new Account(userId, "M-DRV_" + userId, isEmail ? name : null, isEmail ? null : name, null);
        a.passWordHash = passWordHash;
        accountsByName.put(name, a);
        return a;
    }

    // ---------------------------------------------------------------- verify codes

    private void issueVerifyCode(int purpose, String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(purpose + ":" + account, new VerifyCode(code, System.currentTimeMillis() + VERIFY_CODE_TTL_MS));
        lastVerifyCodes.put(account, code);
    }

    /** A code is good once, for the purpose and account it was issued for, until it expires. */
    private void checkVerifyCode(int purpose, String account, String code) throws ApiError {
        String key = purpose + ":" + account;
        VerifyCode issued = verifyCodes.get(key);
        if (issued == null || code == null || !issued.code.equals(code)
                || issued.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(ERR_VERIFY_CODE_WRONG, "verify code wrong or expired");
        }
        verifyCodes.remove(key);
    }

    /**
     * Checks sig = sign(channel, ts, deviceType + (email + "null" | "null" + mobile) + suffix), as
     * the app signs account requests, and returns the email or mobile.
     */
    private String checkAccountSignature(JSONObject body, String suffix) throws ApiError {
        Long channel = body.getLong("channel");
        Long ts = body.getLong("ts");
        Integer deviceType = body.getInteger("deviceType");
        String email = body.getString("email");
        String mobile = body.getString("mobile");
        String sig = body.getString("sig");
        if (channel == null || ts == null || deviceType == null || sig == null
                || (email == null) == (mobile == null)) {
            throw new ApiError(ERR_BAD_REQUEST, "incomplete account request");
        }
        String accountPart = email != null ? email + "null" : "null" + mobile;
        if (!sig.equalsIgnoreCase(sign(channel, ts, deviceType + accountPart + (suffix == null ? "" : suffix)))) {
            throw new ApiError(ERR_BAD_SIGNATURE, "signature mismatch");
        }
        return email != null ? email : mobile;
    }

    // ---------------------------------------------------------------- Me screens (profile, medals count, messages, push switches, mail)

    /** Paths answered by routeMine. */
    private static final java.util.Set<String> MINE_PATHS = new java.util.HashSet<>(java.util.Arrays.asList(
            "/accountApi/updateUserInfo",
            "/accountApi/V3/getFaceImageUploadPresignedUrl",
            "/accountApi/V3/faceImageUploaded",
            "/accountApi/V4/getAccountNotifyList",
            "/accountApi/getAccountNotify",
            "/accountApi/V4/accountNotifyRead",
            "/accountApi/V4/getAccountUserPushSwitch",
            "/accountApi/V4/setAccountUserPushSwitch",
            "/mailApi/getUnsubscribeList",
            "/mailApi/updateUnsubscribeList",
            "/accountApi/V2/getFeedbackAttachmentUploadUrlV2",
            "/accountApi/V2/addAccountFeedBackV2",
            "/UserspaceApi/getUserSpaceBrief",
            "/UserspaceApi/getFilesByUser",
            "/UserspaceApi/getDeviceStats",
            "/UserspaceApi/recycleFile",
            "/UserspaceApi/getNearRecycleFiles"));

    /** Presigned avatar and feedback attachment uploads are PUT below this path, and confirmed images are served from it. */
    static final String MINE_UPLOAD_PATH = "/standin/upload/";
    /** The one mail template the app shows (MailServiceActivity: type 1, status 1 = subscribed). */
    static final int MAIL_TEMPLATE_NEWS = 1;

    private final Map<Long, MineProfile> mineProfiles = new HashMap<>();
    /** Upload key -> [owner user id, bytes or null until PUT]. */
    private final Map<String, Object[]> mineUploads = new HashMap<>();

    /** Profile fields and switches a user has changed from the Me screens. */
    static class MineProfile {
        String nickName;
        String mobile;
        String email;
        String realName;
        String address;
        String faceImageUrl;
        String countryCode;
        Short gender;
        Long birthday;
        Long drivingExperience;
        boolean likeSwitch = true;
        boolean replySwitch = true;
        boolean dontDisturbedSwitch;
        /** template type -> {"unsubTemplateType", "status", "unsubReason"} */
        final Map<Integer, JSONObject> mail = new TreeMap<>();

        MineProfile() {
            JSONObject news = new JSONObject(true);
            news.put("unsubTemplateType", MAIL_TEMPLATE_NEWS);
            news.put("status", 1);
            news.put("unsubReason", null);
            mail.put(MAIL_TEMPLATE_NEWS, news);
        }
    }

    /** The user's mail subscription of a template type {"unsubTemplateType", "status", "unsubReason"}, or null. */
    public synchronized JSONObject getMailSubscription(long userId, int templateType) {
        MineProfile p = mineProfiles.get(userId);
        JSONObject entry = p == null ? null : p.mail.get(templateType);
        return entry == null ? null : entry.clone();
    }

    /** The user's like push switch (on until the user turns it off). */
    public synchronized boolean isLikePushOn(long userId) {
        MineProfile p = mineProfiles.get(userId);
        return p == null || p.likeSwitch;
    }

    /** The country code the user last chose on the region screen, or null. */
    public synchronized String getCountryCode(long userId) {
        MineProfile p = mineProfiles.get(userId);
        return p == null ? null : p.countryCode;
    }

    private MineProfile mineProfile(Account account) {
        return mineProfiles.computeIfAbsent(account.userID, id -> new MineProfile());
    }

    private Object routeMine(String path, JSONObject body) throws ApiError {
        switch (path) {
            case "/accountApi/updateUserInfo":
                return updateUserInfo(body);
            case "/accountApi/V3/getFaceImageUploadPresignedUrl":
                return faceUploadUrl(body);
            case "/accountApi/V3/faceImageUploaded":
                return faceUploaded(body);
            case "/accountApi/V4/getAccountNotifyList":
                return notifyList(authenticate(body, true), body.getInteger("notifyType"), null, body);
            case "/accountApi/getAccountNotify":
                return notifyList(authenticate(body, true), null, body.getInteger("status"), body);
            case "/accountApi/V4/accountNotifyRead":
                return notifyRead(body);
            case "/accountApi/V4/getAccountUserPushSwitch":
                return pushSwitch(authenticate(body, true));
            case "/accountApi/V4/setAccountUserPushSwitch":
                return setPushSwitch(body);
            case "/mailApi/getUnsubscribeList":
                return new JSONArray(new ArrayList<>(mineProfile(authenticate(body, true)).mail.values()));
            case "/mailApi/updateUnsubscribeList":
                return updateMail(body);
            case "/accountApi/V2/getFeedbackAttachmentUploadUrlV2":
                return feedbackUploadUrls(body);
            case "/accountApi/V2/addAccountFeedBackV2":
                return addFeedback(body);
            case "/UserspaceApi/getUserSpaceBrief":
                return spaceBrief(authenticate(body, true));
            case "/UserspaceApi/getFilesByUser":
                return spacePage(authenticate(body, true), body, false);
            case "/UserspaceApi/getNearRecycleFiles":
                return spacePage(authenticate(body, true), body, true);
            case "/UserspaceApi/getDeviceStats":
                return spaceDevices(authenticate(body, true));
            case "/UserspaceApi/recycleFile":
                return recycleFiles(authenticate(body, true), body);
            default:
                throw new ApiError(ERR_NOT_FOUND, "no such api: " + path);
        }
    }

    // ---------------------------------------------------------------- cloud space (files uploaded by the user's devices)

    /** Quota every user's cloud space reports. */
    static final long SPACE_DISK_SIZE = 10L * 1024 * 1024 * 1024;
    /** Per user: file id -> file {fileId, fileType (1 video, 2 picture), iconUrl, mainObjSize, createTimestamp, fileStartTs, fileEndTs, deviceId, deviceType, userSized, recycled, mainUrl}. */
    private final Map<Long, Map<String, JSONObject>> spaceFiles = new HashMap<>();

    /** Adds a file a device of the user uploaded; answers its id. */
    public synchronized String addCloudFile(long userId, String deviceId, int fileType, long size, long createTimestamp) {
        Map<String, JSONObject> files = spaceFiles.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        String fileId = "F" + userId + "-" + (files.size() + 1);
        JSONObject f = new JSONObject(true);
        f.put("fileId", fileId);
        f.put("fileType", fileType);
        // Its content, served for download under /files/; its tile the photo or the video's first frame, a video as long as ffprobe reads it.
        byte[] content = spaceFileContent(fileId, fileType);
        f.put("iconUrl", this.files.put(fileId + "-icon.jpg", fileType == 1 ? firstFrame(content) : content));
        long length = fileType == 1 ? Math.round(1000 * videoSeconds(content)) : 0;
        f.put("mainObjSize", size);
        f.put("createTimestamp", createTimestamp);
        f.put("fileStartTs", createTimestamp);
        f.put("fileEndTs", createTimestamp + length);
        f.put("deviceId", deviceId);
        f.put("deviceType", 1);
        // counted in the user's space (the list takes a deleted file out of the overview's counts)
        f.put("userSized", 1);
        f.put("recycled", false);
        f.put("mainUrl", this.files.put(fileId + (fileType == 1 ? ".mp4" : ".jpg"), content));
        files.put(fileId, f);
        return fileId;
    }

    /** A cloud-space file's content: a photo of a colour of its own that decodes, or a short real video with its GPS track. */
    private static byte[] spaceFileContent(String fileId, int fileType) {
        return fileType == 1 ? standin.dashcam.DashCamState.recording(standin.dashcam.DashCamState.track(10, 22.5, 114.05))
                : standin.dashcam.DashCamStandIn.jpeg(new java.awt.Color((fileId.hashCode() * 0x45D9F3B) & 0xFFFFFF), fileId);
    }

    /** A video's first frame as a JPEG, as ffmpeg decodes it. */
    static byte[] firstFrame(byte[] video) {
        return onCopy(video, in -> java.util.Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error", "-i", in,
                "-frames:v", "1", "-f", "mjpeg", "-"));
    }

    /** A video's length in seconds, as ffprobe reads it. */
    static double videoSeconds(byte[] video) {
        return Double.parseDouble(new String(onCopy(video, in -> java.util.Arrays.asList("ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", in)), StandardCharsets.UTF_8).trim());
    }

    /** What the command (given the copy's path) prints for a video, read from a temporary copy. */
    private static byte[] onCopy(byte[] video, java.util.function.Function<String, List<String>> command) {
        try {
            java.io.File in = java.io.File.createTempFile("standin-space", ".mp4");
            java.nio.file.Files.write(in.toPath(), video);
            List<String> run = command.apply(in.getPath());
            Process p = new ProcessBuilder(run).start();
            byte[] out = p.getInputStream().readAllBytes();
            int code = p.waitFor();
            in.delete();
            if (code != 0) {
                throw new IllegalStateException("ffmpeg/ffprobe failed: " + run);
            }
            return out;
        } catch (java.io.IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user's file is in the cloud space and not in the recycle bin. */
    public synchronized boolean hasCloudFile(long userId, String fileId) {
        JSONObject f = spaceFiles.getOrDefault(userId, Collections.emptyMap()).get(fileId);
        return f != null && !f.getBooleanValue("recycled");
    }

    private List<JSONObject> spaceList(Account account, boolean recycled) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : spaceFiles.getOrDefault(account.userID, Collections.emptyMap()).values()) {
            if (f.getBooleanValue("recycled") == recycled) {
                out.add(f);
            }
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("createTimestamp"), a.getLongValue("createTimestamp")));
        return out;
    }

    private Object spaceBrief(Account account) {
        int videos = 0, pics = 0;
        long videoSize = 0, picSize = 0;
        for (JSONObject f : spaceList(account, false)) {
            if (f.getIntValue("fileType") == 1) {
                videos++;
                videoSize += f.getLongValue("mainObjSize");
            } else {
                pics++;
                picSize += f.getLongValue("mainObjSize");
            }
        }
        JSONObject brief = new JSONObject(true);
        brief.put("videoCount", videos);
        brief.put("picCount", pics);
        brief.put("videoSize", videoSize);
        brief.put("picSize", picSize);
        brief.put("diskSize", SPACE_DISK_SIZE);
        return brief;
    }

    /** Body deviceIds, startCreateTs, endCreateTs (bounds), lastCreateTs (files older than it), pageCount; newest first. */
    private Object spacePage(Account account, JSONObject body, boolean recycled) {
        JSONArray devices = body.getJSONArray("deviceIds");
        Long start = body.getLong("startCreateTs");
        Long end = body.getLong("endCreateTs");
        Long last = body.getLong("lastCreateTs");
        int pageCount = body.getIntValue("pageCount") > 0 ? body.getIntValue("pageCount") : 20;
        JSONArray page = new JSONArray();
        for (JSONObject f : spaceList(account, recycled)) {
            long ts = f.getLongValue("createTimestamp");
            if ((devices != null && !devices.isEmpty() && !devices.contains(f.getString("deviceId")))
                    || (start != null && ts < start) || (end != null && ts > end) || (last != null && ts >= last)) {
                continue;
            }
            if (page.size() == pageCount) {
                break;
            }
            page.add(f.clone());
        }
        JSONObject result = new JSONObject(true);
        result.put("fileList", page);
        return result;
    }

    private Object spaceDevices(Account account) {
        Map<String, JSONObject> devices = new LinkedHashMap<>();
        for (JSONObject f : spaceList(account, false)) {
            devices.computeIfAbsent(f.getString("deviceId"), id -> {
                JSONObject d = new JSONObject(true);
                d.put("deviceId", id);
                d.put("deviceType", f.getInteger("deviceType"));
                d.put("deviceModule", null);
                return d;
            });
        }
        return new JSONArray(new ArrayList<>(devices.values()));
    }

    /** Body fileIdList; moves the caller's files to the recycle bin, answers the ids moved. */
    private Object recycleFiles(Account account, JSONObject body) throws ApiError {
        JSONArray ids = body.getJSONArray("fileIdList");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(ERR_BAD_REQUEST, "fileIdList missing");
        }
        JSONArray moved = new JSONArray();
        Map<String, JSONObject> files = spaceFiles.getOrDefault(account.userID, Collections.emptyMap());
        for (Object id : ids) {
            JSONObject f = files.get(String.valueOf(id));
            if (f != null && !f.getBooleanValue("recycled")) {
                f.put("recycled", true);
                moved.add(f.getString("fileId"));
            }
        }
        return moved;
    }

    /** Feedback sent per user, oldest first; each keeps the body's fields plus its "feedbackId". */
    private final Map<Long, List<JSONObject>> feedbacks = new HashMap<>();

    /** The feedback a user has sent, oldest first (copies). */
    public synchronized List<JSONObject> getFeedbacks(long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : feedbacks.getOrDefault(userId, new ArrayList<>())) {
            out.add(f.clone());
        }
        return out;
    }

    /** Body uploadObjects [{fileName, fileType}]; answers, in their order, the UploadUrlModel to PUT each to. */
    private Object feedbackUploadUrls(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        JSONArray urls = new JSONArray();
        for (Object o : body.getJSONArray("uploadObjects") == null ? new JSONArray() : body.getJSONArray("uploadObjects")) {
            JSONObject file = (JSONObject) o;
            String key = newUpload(account, "feedback", file.getString("fileName"));
            JSONObject url = new JSONObject(true);
            url.put("url", getBaseUrl() + MINE_UPLOAD_PATH + key);
            url.put("cdnCode", "standin");
            url.put("fileName", key);
            url.put("fileType", file.getIntValue("fileType"));
            urls.add(url);
        }
        return urls;
    }

    /**
     * Body contact, category, content (+ attachments: the uploaded files' names, device); content and contact are
     * required, each attachment must have been PUT by the user. Answers the new feedback id.
     */
    private Object addFeedback(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        if (isBlank(body.getString("content")) || isBlank(body.getString("contact"))) {
            throw new ApiError(ERR_BAD_REQUEST, "content and contact are required");
        }
        JSONArray attached = new JSONArray();
        attached.addAll(body.getJSONArray("attachmentCdnPictureNames") == null ? new JSONArray() : body.getJSONArray("attachmentCdnPictureNames"));
        for (String key : new String[]{"attachmentCdnVideoName", "attachmentCdnDeviceLogName", "attachmentCdnAppLogName"}) {
            if (body.getString(key) != null) attached.add(body.getString(key));
        }
        for (Object name : attached) {
            Object[] upload = mineUploads.get(String.valueOf(name));
            if (upload == null || !upload[0].equals(account.userID) || upload[1] == null) {
                throw new ApiError(ERR_BAD_REQUEST, "attachment not uploaded: " + name);
            }
        }
        List<JSONObject> list = feedbacks.computeIfAbsent(account.userID, id -> new ArrayList<>());
        JSONObject feedback = new JSONObject(true);
        for (String key : new String[]{"category", "content", "contact", "deviceId", "occurrenceTime", "attachmentCdnPictureNames",
                "attachmentCdnVideoName", "attachmentCdnDeviceLogName", "attachmentCdnAppLogName", "attachmentCdnConfigCode"}) {
            feedback.put(key, body.get(key));
        }
        String id = "FB" + account.userID + "-" + (list.size() + 1);
        feedback.put("feedbackId", id);
        list.add(feedback);
        return id;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** UpdateUserInfo keys (avatar, gender, birthday, driving_experience, nick, mobile, email, real_name, address) or countryCode; answers the user info. */
    private Object updateUserInfo(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        MineProfile p = mineProfile(account);
        if (body.containsKey("avatar")) {
            p.faceImageUrl = body.getString("avatar");
        }
        if (body.containsKey("gender")) {
            p.gender = body.getShort("gender");
        }
        if (body.containsKey("birthday")) {
            p.birthday = body.getLong("birthday");
        }
        if (body.containsKey("driving_experience")) {
            try {
                p.drivingExperience = body.getLong("driving_experience");
            } catch (RuntimeException e) {
                throw new ApiError(ERR_BAD_REQUEST, "driving_experience is not a number");
            }
        }
        if (body.containsKey("nick")) {
            p.nickName = body.getString("nick");
        }
        if (body.containsKey("mobile")) {
            p.mobile = body.getString("mobile");
        }
        if (body.containsKey("email")) {
            p.email = body.getString("email");
        }
        if (body.containsKey("real_name")) {
            p.realName = body.getString("real_name");
        }
        if (body.containsKey("address")) {
            p.address = body.getString("address");
        }
        if (body.containsKey("countryCode")) {
            p.countryCode = body.getString("countryCode");
        }
        JSONObject user = new JSONObject(true);
        JSONObject info = new JSONObject(true);
        info.put("userID", account.userID);
        applyMineProfile(account, user, info);
        return info;
    }

    /** Puts the changed profile fields over the getAllUserInfo answer. */
    private void applyMineProfile(Account account, JSONObject user, JSONObject info) {
        MineProfile p = mineProfiles.get(account.userID);
        if (p == null) {
            return;
        }
        if (p.nickName != null) {
            user.put("nickName", p.nickName);
            info.put("nickName", p.nickName);
        }
        if (p.mobile != null) {
            user.put("mobile", p.mobile);
        }
        if (p.email != null) {
            user.put("email", p.email);
        }
        if (p.countryCode != null) {
            user.put("countryCode", p.countryCode);
        }
        info.put("realName", p.realName);
        info.put("gender", p.gender);
        info.put("birthday", p.birthday);
        info.put("address", p.address);
        info.put("faceImageUrl", p.faceImageUrl);
        info.put("drivingExperience", p.drivingExperience);
    }

    /** Body contentType, localname; answers the UploadFileToken to PUT the avatar to. */
    private Object faceUploadUrl(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String key = newUpload(account, "face", body.getString("localname"));
        JSONObject token = new JSONObject(true);
        token.put("uploadUrl", getBaseUrl() + MINE_UPLOAD_PATH + key);
        token.put("uploadToken", null);
        token.put("cdnConfigCode", "standin");
        token.put("cdnFileName", key);
        return token;
    }

    /** A new upload of the user's, awaiting its PUT: its key, PREFIX-user-random with the local name's extension. */
    private String newUpload(Account account, String prefix, String localname) {
        int dot = localname == null ? -1 : localname.lastIndexOf('.');
        String ext = dot < 0 ? "" : localname.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        String key = prefix + "-" + account.userID + "-" + UUID.randomUUID() + ext;
        mineUploads.put(key, new Object[]{account.userID, null});
        return key;
    }

    /** Body cdnConfigCode, cdnFileName, cdnFileMd5; checks the PUT file and answers the new avatar URL. */
    private Object faceUploaded(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        String key = body.getString("cdnFileName");
        Object[] upload = key == null ? null : mineUploads.get(key);
        if (upload == null || !upload[0].equals(account.userID)) {
            throw new ApiError(ERR_BAD_REQUEST, "unknown upload");
        }
        if (upload[1] == null) {
            throw new ApiError(ERR_BAD_REQUEST, "file not uploaded");
        }
        String md5 = body.getString("cdnFileMd5");
        if (md5 != null && !md5.equalsIgnoreCase(md5Hex((byte[]) upload[1]))) {
            throw new ApiError(ERR_BAD_REQUEST, "md5 mismatch");
        }
        String url = getBaseUrl() + MINE_UPLOAD_PATH + key;
        mineProfile(account).faceImageUrl = url;
        return url;
    }

    /** PUT stores a presigned upload; GET serves an uploaded file. */
    private void handleMineUpload(HttpExchange exchange) throws IOException {
        try {
            String key = exchange.getRequestURI().getRawPath().substring(MINE_UPLOAD_PATH.length());
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                }
                boolean known;
                synchronized (this) {
                    Object[] upload = mineUploads.get(key);
                    known = upload != null;
                    if (known) {
                        upload[1] = bos.toByteArray();
                    }
                }
                reply(exchange, known ? 200 : 403, "", "text/plain");
            } else if ("GET".equals(method)) {
                byte[] data;
                synchronized (this) {
                    Object[] upload = mineUploads.get(key);
                    data = upload == null ? null : (byte[]) upload[1];
                }
                if (data == null) {
                    reply(exchange, 404, "", "text/plain");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                if (data.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(data);
                    }
                }
            } else {
                reply(exchange, 405, "", "text/plain");
            }
        } finally {
            exchange.close();
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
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

    /**
     * {"list": [...]} newest first: the user's notifications of the type (null: all) or status
     * (null: all), created before lastTime (null: no bound), at most count.
     */
    private Object notifyList(Account account, Integer type, Integer status, JSONObject body) {
        Long lastTime = body.getLong("lastTime");
        Integer count = body.getInteger("count");
        List<Notification> matches = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.userId == account.userID
                    && (type == null || n.type == type)
                    && (status == null || n.status == status)
                    && (lastTime == null || n.createTimeStamp < lastTime)) {
                matches.add(n);
            }
        }
        matches.sort((a, b) -> Long.compare(b.createTimeStamp, a.createTimeStamp));
        JSONArray list = new JSONArray();
        for (Notification n : matches) {
            if (count != null && list.size() >= count) {
                break;
            }
            list.add(n.toJson());
        }
        JSONObject wrap = new JSONObject(true);
        wrap.put("list", list);
        return wrap;
    }

    /** Marks the user's notifications of notifyType (absent: all) read. */
    private Object notifyRead(JSONObject body) throws ApiError {
        Account account = authenticate(body, true);
        Integer type = body.getInteger("notifyType");
        for (Notification n : notifications) {
            if (n.userId == account.userID && (type == null || n.type == type)) {
                n.status = Notification.STATUS_READ;
            }
        }
        return true;
    }

    private Object pushSwitch(Account account) {
        MineProfile p = mineProfile(account);
        JSONObject result = new JSONObject(true);
        result.put("userId", account.userID);
        result.put("replySwitch", p.replySwitch);
        result.put("dontDisturbedSwitch", p.dontDisturbedSwitch);
        result.put("likeSwitch", p.likeSwitch);
        return result;
    }

    /** Body likeSwitch, replySwitch, dontDisturbedSwitch; an absent switch stays as it is. */
    private Object setPushSwitch(JSONObject body) throws ApiError {
        MineProfile p = mineProfile(authenticate(body, true));
        if (body.getBoolean("likeSwitch") != null) {
            p.likeSwitch = body.getBoolean("likeSwitch");
        }
        if (body.getBoolean("replySwitch") != null) {
            p.replySwitch = body.getBoolean("replySwitch");
        }
        if (body.getBoolean("dontDisturbedSwitch") != null) {
            p.dontDisturbedSwitch = body.getBoolean("dontDisturbedSwitch");
        }
        return true;
    }

    /** Body updateList of {unsubTemplateType, status, unsubReason}; status 1 subscribes and clears the reason. */
    private Object updateMail(JSONObject body) throws ApiError {
        MineProfile p = mineProfile(authenticate(body, true));
        JSONArray updates = body.getJSONArray("updateList");
        if (updates == null) {
            throw new ApiError(ERR_BAD_REQUEST, "updateList missing");
        }
        for (int i = 0; i < updates.size(); i++) {
            JSONObject u = updates.getJSONObject(i);
            Integer type = u.getInteger("unsubTemplateType");
            Integer status = u.getInteger("status");
            if (type == null || status == null) {
                throw new ApiError(ERR_BAD_REQUEST, "unsubTemplateType or status missing");
            }
            JSONObject entry = new JSONObject(true);
            entry.put("unsubTemplateType", type);
            entry.put("status", status);
            entry.put("unsubReason", status == 1 ? null : u.getString("unsubReason"));
            p.mail.put(type, entry);
        }
        return true;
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

    private static String failure(int code, String message, Object body) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("error", true);
        envelope.put("errorCode", code);
        envelope.put("errorMessage", message);
        envelope.put("resultBodyObject", body);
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

    /** A verify code and when it stops being valid. */
    private static final class VerifyCode {
        final String code;
        final long expiresAt;

        VerifyCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** A third-party user on the way to an account: which one, once an email or mobile is proven. */
    private static final class PendingOauth {
        final String channelType;
        final String channelUserId;
        String accountName;
        int type;
        boolean mailSubscribed;

        PendingOauth(String channelType, String channelUserId) {
            this.channelType = channelType;
            this.channelUserId = channelUserId;
        }
    }

    /** An answer in the app's error shape. */
    static class ApiError extends Exception {
        final int code;
        /** The failure's resultBodyObject, if it has one. */
        final Object body;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }
}
