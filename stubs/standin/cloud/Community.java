// Stand-in for the cloud's /communityApi/* paths (feeds, replies, likes, boards, banners, medals); used by CloudStandIn.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.cloud.CloudStandIn.ApiError;

/**
 * In-memory community. Feeds are answered in the app's Feed shape (id, userId, streamId, text,
 * poi, status, createTime, liked, likeCount, shareCount, viewCount, replyCount, feedUserInfo,
 * mediaList, tagsWithName); liked is computed for the requesting account. Paging is by
 * lastFeedId/pageSize, newest first. Calls run under CloudStandIn's lock.
 */
public class Community {

    private final Map<String, JSONObject> feeds = new LinkedHashMap<>();
    private final Map<String, Set<Long>> likes = new HashMap<>();
    private final Map<String, List<JSONObject>> replies = new HashMap<>();
    private final Map<Long, JSONObject> users = new HashMap<>();
    /** Ids of deleted posts: asking for one answers ERR_FEED_DELETED. */
    private final Set<String> deleted = new HashSet<>();
    static final int ERR_FEED_DELETED = 503001;
    private final List<JSONObject> boards = new ArrayList<>();
    private final List<JSONObject> banners = new ArrayList<>();
    /** Medal groups {"type","typeName","medals":[{"id","title","iconUrl","receiveFlag"}]} per user. */
    private final Map<Long, JSONArray> medals = new HashMap<>();
    private long nextId = 1;

    public synchronized void addUser(long userId, String nickName, String faceImageUrl) {
        JSONObject u = new JSONObject(true);
        u.put("userId", userId);
        u.put("nickName", nickName);
        u.put("faceImageUrl", faceImageUrl);
        users.put(userId, u);
    }

    public synchronized void addBoard(int id, String name) {
        JSONObject b = new JSONObject(true);
        b.put("id", id);
        b.put("name", name);
        boards.add(b);
    }

    /** location 1 and 2 are the two small banners beside the carousel; boardType as sent by the app. */
    public synchronized void addBanner(int boardType, int location, String picUrl, String advertisementId) {
        JSONObject b = new JSONObject(true);
        b.put("pk", nextId++);
        b.put("type", boardType);
        b.put("location", location);
        b.put("picUrl", picUrl);
        b.put("advertisementId", advertisementId);
        banners.add(b);
    }

    public synchronized void setMedalGroups(long userId, JSONArray groups) {
        medals.put(userId, groups);
    }

    /** Feed list sections (getFeedList firstLevelBoard): topic boards, news, the hot feed. */
    public static final int SECTION_TOPIC = 1;
    public static final int SECTION_NEWS = 2;
    public static final int SECTION_HOT = 3;

    /** Puts a post on the hot (recommended) feed as well as its board. */
    public synchronized void nominate(String feedId) {
        feeds.get(feedId).put("hot", true);
    }

    /** Adds a news post (the news section's one board, id 1). */
    public synchronized String addNews(long userId, String text, JSONArray mediaList) {
        String id = addFeed(userId, text, null, mediaList, null);
        feeds.get(id).put("news", true);
        return id;
    }

    /** The ids of a user's posts, oldest first. */
    public synchronized List<String> feedIdsOf(long userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject f : feeds.values()) {
            if (f.getLongValue("userId") == userId) {
                ids.add(f.getString("id"));
            }
        }
        return ids;
    }

    /** A post as stored (null once deleted); with its "reported" text if any. */
    public synchronized JSONObject feedOf(String feedId) {
        return feeds.get(feedId);
    }

    /** The texts of a post's replies, oldest first. */
    public synchronized List<String> replyTexts(String feedId) {
        List<String> texts = new ArrayList<>();
        for (JSONObject r : replies.getOrDefault(feedId, new ArrayList<>())) {
            texts.add(r.getString("text"));
        }
        return texts;
    }

    /** The ids of the users who like a post. */
    public synchronized Set<Long> likersOf(String feedId) {
        return new HashSet<>(likes.getOrDefault(feedId, new HashSet<>()));
    }

    /**
     * Adds a post to a topic board (null: none); mediaList items use the FeedMedia fields
     * (fileType 1 video, 2 photo). Returns the feed id.
     */
    public synchronized String addFeed(long userId, String text, String poi, JSONArray mediaList, Integer boardId) {
        JSONArray boards = new JSONArray();
        if (boardId != null) {
            boards.add(boardId);
        }
        return storeFeed(userId, text, poi, mediaList, boards);
    }

    private String storeFeed(long userId, String text, String poi, JSONArray mediaList, JSONArray boards) {
        String id = String.valueOf(nextId++);
        JSONObject f = new JSONObject(true);
        f.put("id", id);
        f.put("userId", userId);
        f.put("streamId", id);
        f.put("text", text);
        f.put("poi", poi);
        f.put("status", 0);
        f.put("createTime", System.currentTimeMillis());
        f.put("shareCount", 0L);
        f.put("viewCount", 0L);
        f.put("boards", boards);
        f.put("mediaList", mediaList == null ? new JSONArray() : mediaList);
        feeds.put(id, f);
        return id;
    }

    Object route(String path, JSONObject body, Account account) throws ApiError {
        Long me = account == null ? null : account.userID;
        switch (path.substring("/communityApi/".length())) {
            case "getFeedList":
                return page(section(body.getIntValue("firstLevelBoard"), body.getInteger("secondLevelBoard")), body, me);
            case "userHomePage":
                return userHomePage(body, me);
            case "getFeedDetail":
                return feedJson(feed(body), me);
            case "getBoardList":
            case "getBoardListForPublish":
                return boards;
            case "checkFeedText":
                if (body.getString("text") == null || body.getString("text").trim().isEmpty()) {
                    throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "text missing");
                }
                return true;
            case "getBannerList":
                return bannersOf(body.getInteger("boardType"));
            case "pickFeed":
                return pick(body, requireUser(me));
            case "replyFeed":
                return reply(body, requireUser(me));
            case "getReplyList":
                return replyList(body);
            case "shareFeed":
                return count(feed(body), "shareCount");
            case "viewFeedCount":
                return count(feed(body), "viewCount");
            case "reportFeed":
                requireUser(me);
                feed(body).put("reported", body.getString("text"));
                return true;
            case "deleteFeed":
                return delete(body, requireUser(me));
            case "getUserInfoById":
                return user(body.getLong("userId"));
            case "getUserMedalList":
                return medalGroups(owner(body, me));
            case "getMedalCountByUser":
                return medalCount(owner(body, me));
            case "getMedalDetail":
                return medalDetail(owner(body, me), body.getLongValue("medalId"));
            default:
                throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such api: " + path);
        }
    }

    // ---------------------------------------------------------------- publishing (/UserFeedApi/*)

    /** The form-upload endpoint standing in for the storage host the app's upload service posts to. */
    public static final String UPLOAD_PATH = "/standin/feedupload/";

    /** Upload tickets by storage key: owner, objectId, token, and the bytes once uploaded. */
    private final Map<String, JSONObject> uploads = new ConcurrentHashMap<>();

    /** The storage keys of the files a user uploaded for posts, oldest first. */
    public synchronized List<String> uploadedKeysOf(long userId) {
        List<String> keys = new ArrayList<>();
        for (JSONObject u : uploads.values()) {
            if (u.getLongValue("owner") == userId && u.get("bytes") != null) {
                keys.add(u.getString("fileName"));
            }
        }
        return keys;
    }

    /** Stores a user's file as an upload for posts would; its storage key (served under UPLOAD_PATH). */
    public String addUpload(long owner, String name, byte[] bytes) {
        JSONObject u = uploadTicket(owner, name);
        uploads.get(u.getString("fileName")).put("bytes", bytes);
        return u.getString("fileName");
    }

    /** The bytes uploaded to a storage key (null if none). */
    public byte[] uploadOf(String key) {
        JSONObject u = uploads.get(key);
        return u == null ? null : (byte[]) u.get("bytes");
    }

    Object routeUserFeed(String path, JSONObject body, Account account, String baseUrl) throws ApiError {
        long me = requireUser(account == null ? null : account.userID);
        switch (path.substring("/UserFeedApi/".length())) {
            case "getPicUploadToken":
                return uploadTicket(me, body.getString("localName"));
            case "getVideoUploadToken":
                return videoTicket(me, body);
            case "getVideoThumbUploadToken":
                return attachedTicket(me, body, "coverKey");
            case "getVideoRsUploadToken":
                return attachedTicket(me, body, "rsKey");
            case "createFeed":
                return createFeed(me, body, baseUrl);
            default:
                throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such api: " + path);
        }
    }

    JSONObject uploadTicket(long me, String localName) {
        String objectId = String.valueOf(nextId++);
        JSONObject u = new JSONObject(true);
        u.put("objectId", objectId);
        u.put("fileName", "feed/" + me + "/" + objectId + "_" + (localName == null ? "file" : localName));
        u.put("uploadToken", UUID.randomUUID().toString());
        u.put("owner", me);
        uploads.put(u.getString("fileName"), u);
        JSONObject out = new JSONObject(true);
        out.put("objectId", objectId);
        out.put("fileName", u.getString("fileName"));
        out.put("uploadToken", u.getString("uploadToken"));
        return out;
    }

    /** A video's ticket keeps what the app tells of the clip (size, time span, codec). */
    private JSONObject videoTicket(long me, JSONObject body) {
        JSONObject out = uploadTicket(me, body.getString("localName"));
        JSONObject u = uploads.get(out.getString("fileName"));
        for (String k : new String[]{"width", "height", "startTime", "endTime", "hevc"}) {
            u.put(k, body.get(k));
        }
        return out;
    }

    /** A cover or RS-track ticket, recorded on the video (videoKey) it belongs to. */
    private JSONObject attachedTicket(long me, JSONObject body, String field) throws ApiError {
        JSONObject video = uploads.get(String.valueOf(body.getString("videoKey")));
        if (video == null || video.getLongValue("owner") != me) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "no such video: " + body.getString("videoKey"));
        }
        JSONObject out = uploadTicket(me, body.getString("localName"));
        video.put(field, out.getString("fileName"));
        return out;
    }

    private JSONObject uploaded(long me, String key) throws ApiError {
        JSONObject u = key == null ? null : uploads.get(key);
        if (u == null || u.getLongValue("owner") != me || u.get("bytes") == null) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "not uploaded: " + key);
        }
        return u;
    }

    /** Video posts: the uploaded video (videoId, videoKey) with its uploaded cover, shown as fileType 1. */
    private JSONArray videoMedia(long me, JSONObject body, String baseUrl) throws ApiError {
        JSONObject video = uploaded(me, body.getString("videoKey"));
        if (!video.getString("objectId").equals(body.getString("videoId"))) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "video id and key differ");
        }
        JSONObject m = new JSONObject(true);
        m.put("id", video.getString("objectId"));
        m.put("fileType", 1);
        m.put("mainUrl", baseUrl + UPLOAD_PATH + video.getString("fileName"));
        m.put("mainWidth", video.get("width"));
        m.put("mainHeight", video.get("height"));
        m.put("videoCoverUrl", baseUrl + UPLOAD_PATH + uploaded(me, video.getString("coverKey")).getString("fileName"));
        if (video.getString("rsKey") != null) {
            m.put("rsUrl", baseUrl + UPLOAD_PATH + uploaded(me, video.getString("rsKey")).getString("fileName"));
        }
        m.put("videoCodec", video.getBooleanValue("hevc") ? "hevc" : "h264");
        m.put("startTime", video.get("startTime"));
        m.put("endTime", video.get("endTime"));
        JSONArray media = new JSONArray();
        media.add(m);
        return media;
    }

    /** Posts: text, boards (tags), the poi, and either the uploaded pictures (picIdList) or a video. */
    private JSONObject createFeed(long me, JSONObject body, String baseUrl) throws ApiError {
        String text = body.getString("text");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "text missing");
        }
        JSONArray media = body.containsKey("videoId") ? videoMedia(me, body, baseUrl) : new JSONArray();
        for (Object picId : body.getJSONArray("picIdList") == null ? new JSONArray() : body.getJSONArray("picIdList")) {
            JSONObject u = null;
            for (JSONObject candidate : uploads.values()) {
                if (candidate.getString("objectId").equals(picId) && candidate.getLongValue("owner") == me) {
                    u = candidate;
                }
            }
            if (u == null || u.get("bytes") == null) {
                throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "picture not uploaded: " + picId);
            }
            JSONObject m = new JSONObject(true);
            m.put("id", u.getString("objectId"));
            m.put("fileType", 2);
            m.put("mainUrl", baseUrl + UPLOAD_PATH + u.getString("fileName"));
            m.put("compressedUrl", baseUrl + UPLOAD_PATH + u.getString("fileName"));
            m.put("mainWidth", u.get("width"));
            m.put("mainHeight", u.get("height"));
            media.add(m);
        }
        if (media.isEmpty()) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "no media");
        }
        JSONArray boards = new JSONArray();
        for (Object tag : body.getJSONArray("tags") == null ? new JSONArray() : body.getJSONArray("tags")) {
            boards.add(Integer.valueOf(tag.toString()));
        }
        String id = storeFeed(me, text, body.getString("poi"), media, boards);
        if (body.containsKey("playbackRate")) {
            feeds.get(id).put("playbackRate", body.getFloat("playbackRate"));
        }
        return feedJson(feeds.get(id), me);
    }

    /** POST: a form upload (token, key, file) to a ticket's key, answered {"hash","key"}; GET serves the file. */
    void handleUpload(HttpExchange exchange) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bos);
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                JSONObject u = uploads.get(exchange.getRequestURI().getPath().substring(UPLOAD_PATH.length()));
                byte[] data = u == null ? null : (byte[]) u.get("bytes");
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            Map<String, byte[]> form = parseForm(bos.toByteArray(), exchange.getRequestHeaders().getFirst("Content-Type"));
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
            String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
            JSONObject u = key == null ? null : uploads.get(key);
            if (u == null || !u.getString("uploadToken").equals(token) || form.get("file") == null) {
                send(exchange, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            u.put("bytes", form.get("file"));
            // A picture's size, as the storage's image info reports it (the app sends none).
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(form.get("file")));
            if (image != null) {
                u.put("width", image.getWidth());
                u.put("height", image.getHeight());
            }
            JSONObject out = new JSONObject(true);
            out.put("hash", Integer.toHexString(java.util.Arrays.hashCode(form.get("file"))));
            out.put("key", key);
            send(exchange, 200, out.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** multipart/form-data parts by name. */
    private static Map<String, byte[]> parseForm(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static long requireUser(Long me) throws ApiError {
        if (me == null) {
            throw new ApiError(CloudStandIn.ERR_TOKEN_INVALID, "token missing");
        }
        return me;
    }

    private static Long owner(JSONObject body, Long me) throws ApiError {
        Long owner = body.getLong("ownerId");
        return owner != null ? owner : requireUser(me);
    }

    private JSONObject feed(JSONObject body) throws ApiError {
        JSONObject f = feeds.get(body.getString("feedId"));
        if (f == null && deleted.contains(body.getString("feedId"))) {
            throw new ApiError(ERR_FEED_DELETED, "feed deleted");
        }
        if (f == null) {
            throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such feed");
        }
        return f;
    }

    /** Topic board posts by board id, news posts, or the nominated posts; newest first. */
    private List<JSONObject> section(int section, Integer board) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : filter(null, null)) {
            if (section == SECTION_HOT ? f.getBooleanValue("hot")
                    : section == SECTION_NEWS ? f.getBooleanValue("news")
                    : board != null && f.getJSONArray("boards").contains(board)) {
                list.add(f);
            }
        }
        return list;
    }

    /** Newest first; a null board or owner matches all. */
    private List<JSONObject> filter(Integer boardId, Long ownerId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : feeds.values()) {
            if ((boardId == null || f.getJSONArray("boards").contains(boardId))
                    && (ownerId == null || ownerId.equals(f.getLong("userId")))) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** homePageType 1: the owner's posts; 2: the posts the owner liked. */
    private Object userHomePage(JSONObject body, Long me) throws ApiError {
        Long owner = owner(body, me);
        if (body.getIntValue("homePageType") != 2) {
            return page(filter(null, owner), body, me);
        }
        List<JSONObject> liked = new ArrayList<>();
        for (JSONObject f : filter(null, null)) {
            if (likes.getOrDefault(f.getString("id"), new HashSet<>()).contains(owner)) {
                liked.add(f);
            }
        }
        return page(liked, body, me);
    }

    /** The feeds after lastFeedId (from the start when absent), at most pageSize (default 20). */
    private JSONArray page(List<JSONObject> list, JSONObject body, Long me) {
        String last = body.getString("lastFeedId");
        int size = body.getInteger("pageSize") != null ? body.getIntValue("pageSize") : 20;
        int start = 0;
        if (last != null) {
            for (int i = 0; i < list.size(); i++) {
                if (last.equals(list.get(i).getString("id"))) {
                    start = i + 1;
                }
            }
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < list.size() && out.size() < size; i++) {
            out.add(feedJson(list.get(i), me));
        }
        return out;
    }

    private JSONObject feedJson(JSONObject f, Long me) {
        String id = f.getString("id");
        Set<Long> likers = likes.getOrDefault(id, new HashSet<>());
        JSONObject out = new JSONObject(true);
        out.putAll(f);
        out.remove("boards");
        out.remove("reported");
        out.remove("hot");
        out.remove("news");
        out.put("liked", me != null && likers.contains(me));
        out.put("likeCount", (long) likers.size());
        out.put("replyCount", (long) replies.getOrDefault(id, new ArrayList<>()).size());
        out.put("feedUserInfo", user(f.getLong("userId")));
        JSONArray tags = new JSONArray();
        for (JSONObject b : boards) {
            if (f.getJSONArray("boards").contains(b.getInteger("id"))) {
                tags.add(b);
            }
        }
        out.put("tagsWithName", tags);
        return out;
    }

    private JSONObject user(Long userId) {
        JSONObject u = userId == null ? null : users.get(userId);
        if (u != null) {
            return u;
        }
        JSONObject anon = new JSONObject(true);
        anon.put("userId", userId);
        anon.put("nickName", null);
        anon.put("faceImageUrl", null);
        return anon;
    }

    /** Whether a banner carries this advertisement. */
    synchronized boolean hasAdvertisement(String advertisementId) {
        for (JSONObject b : banners) {
            if (advertisementId.equals(b.getString("advertisementId"))) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> bannersOf(Integer boardType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : banners) {
            if (boardType == null || boardType.equals(b.getInteger("type"))) {
                out.add(b);
            }
        }
        return out;
    }

    /** actionStatus 1 likes, 0 unlikes; answers the new like count. */
    private Object pick(JSONObject body, long me) throws ApiError {
        JSONObject f = feed(body);
        Set<Long> likers = likes.computeIfAbsent(f.getString("id"), k -> new HashSet<>());
        if (body.getIntValue("actionStatus") == 1) {
            likers.add(me);
        } else {
            likers.remove(me);
        }
        return likers.size();
    }

    /** Answers the new reply's id. */
    private Object reply(JSONObject body, long me) throws ApiError {
        JSONObject f = feed(body);
        String text = body.getString("text");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "text missing");
        }
        JSONObject r = new JSONObject(true);
        r.put("id", String.valueOf(nextId++));
        r.put("feedId", f.getString("id"));
        r.put("mediaId", body.getString("mediaID"));
        r.put("userId", me);
        Long to = body.getLong("toUserId");
        r.put("toUserId", to);
        r.put("text", text);
        r.put("createTime", System.currentTimeMillis());
        r.put("replyUser", user(me));
        r.put("receiver", to == null ? null : user(to));
        replies.computeIfAbsent(f.getString("id"), k -> new ArrayList<>()).add(r);
        return r.getString("id");
    }

    /** {"replyList": [...], "replyCount"}; newest first, page counted from 1. */
    private Object replyList(JSONObject body) throws ApiError {
        List<JSONObject> all = replies.getOrDefault(feed(body).getString("id"), new ArrayList<>());
        int page = Math.max(1, body.getIntValue("page"));
        int size = body.getInteger("size") != null ? body.getIntValue("size") : 20;
        JSONArray list = new JSONArray();
        for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            list.add(all.get(i));
        }
        JSONObject out = new JSONObject(true);
        out.put("replyList", list);
        out.put("replyCount", (long) all.size());
        return out;
    }

    private Object count(JSONObject f, String field) {
        long n = f.getLongValue(field) + 1;
        f.put(field, n);
        return (int) n;
    }

    private Object delete(JSONObject body, long me) throws ApiError {
        JSONObject f = feed(body);
        if (f.getLongValue("userId") != me) {
            throw new ApiError(CloudStandIn.ERR_BAD_REQUEST, "not the author");
        }
        delete(f.getString("id"));
        return true;
    }

    /** Removes a post with its likes and replies. */
    public synchronized void delete(String id) {
        feeds.remove(id);
        likes.remove(id);
        replies.remove(id);
        deleted.add(id);
    }

    private JSONArray medalGroups(Long owner) {
        return medals.getOrDefault(owner, new JSONArray());
    }

    private int medalCount(Long owner) {
        int n = 0;
        for (Object g : medalGroups(owner)) {
            for (Object m : ((JSONObject) g).getJSONArray("medals")) {
                if (((JSONObject) m).getBooleanValue("receiveFlag")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The medals of the group holding medalId, that one first. */
    private List<JSONObject> medalDetail(Long owner, long medalId) throws ApiError {
        for (Object g : medalGroups(owner)) {
            List<JSONObject> list = new ArrayList<>();
            JSONObject hit = null;
            for (Object m : ((JSONObject) g).getJSONArray("medals")) {
                JSONObject medal = (JSONObject) m;
                if (medal.getLongValue("id") == medalId) {
                    hit = medal;
                } else {
                    list.add(medal);
                }
            }
            if (hit != null) {
                list.add(0, hit);
                return list;
            }
        }
        throw new ApiError(CloudStandIn.ERR_NOT_FOUND, "no such medal");
    }
}
