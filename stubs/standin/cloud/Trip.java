// Stand-in for the app's cloud HTTP API: the cloud-space file details the photo and video viewers ask for.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;

import standin.cloud.CloudStandIn.ApiError;

/**
 * Answers the cloud-space detail lookups from the files CloudStandIn keeps per user. A file the
 * caller does not own, or that is in the recycle bin, is not found.
 */
class Trip {

    static boolean serves(String path) {
        return path.equals("/UserspaceApi/getFilesByFileIdList");
    }

    Object route(String path, JSONObject body, DashCam.Auth auth, Function<Long, Map<String, JSONObject>> filesOf) throws ApiError {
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
            out.add(detail(f));
        }
        return out;
    }

    /** A file in the app's CloudGalleryFileDetail shape; its name is its id with the type's extension. */
    private static JSONObject detail(JSONObject f) {
        JSONObject d = new JSONObject(true);
        boolean video = f.getIntValue("fileType") == 1;
        d.put("fileId", f.getString("fileId"));
        d.put("fileName", f.getString("fileId") + (video ? ".mp4" : ".jpg"));
        d.put("fileType", f.getInteger("fileType"));
        d.put("mainObjSize", f.getLong("mainObjSize"));
        d.put("createTimestamp", f.getLong("createTimestamp"));
        d.put("fileStartTs", f.getLong("fileStartTs"));
        d.put("fileEndTs", f.getLong("fileEndTs"));
        d.put("genDeviceType", f.getInteger("deviceType"));
        return d;
    }
}
