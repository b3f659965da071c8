// Stand-in for the app's cloud HTTP API: the user-rights centre's userDataSecurityApi (data downloads, closing an account).
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's data download and the closing of an account. A created download is being made
 * (status 1) until the user next asks for it; then its package (the account's data as JSON) is
 * kept in {@link Files} and the download answers its URL (status 2). A closed account keeps its
 * tokens, but every request made with one is refused (500006 with the deleteDate) until the
 * closing is cancelled.
 */
public class DataSecurity {

    /** The app's "account is being deleted" code: a request of a closed account. */
    static final int ERR_ACCOUNT_CLOSED = 500006;
    static final int STATUS_CREATING = 1;
    static final int STATUS_READY = 2;
    /** How long a closed account waits before it is deleted. */
    static final long DELETE_AFTER_MS = 15L * 24 * 60 * 60 * 1000;

    private final Files files;
    /** The user's download, {status, downloadUrl}, by user id. */
    private final Map<Long, JSONObject> downloads = new HashMap<>();

    DataSecurity(Files files) {
        this.files = files;
    }

    static boolean serves(String path) {
        return path.startsWith("/userDataSecurityApi/");
    }

    /** Refuses a request made with a closed account's token, except cancelling the closing and logging out. */
    static void checkOpen(Account account, String path) throws CloudStandIn.ApiError {
        if (account != null && account.deleteDate != null
                && !path.equals("/userDataSecurityApi/closeAccountCancel") && !path.equals("/accountApi/V3/userLogOut")) {
            JSONObject closed = new JSONObject(true);
            closed.put("deleteDate", account.deleteDate);
            throw new CloudStandIn.ApiError(ERR_ACCOUNT_CLOSED, "account closed", closed);
        }
    }

    Object route(String path, Account account, JSONObject userData) throws CloudStandIn.ApiError {
        switch (path) {
            case "/userDataSecurityApi/createAccountDataDownload":
                return create(account);
            case "/userDataSecurityApi/accountDataDownload":
                return current(account, userData, false);
            case "/userDataSecurityApi/refreshDownloadUrl":
                return current(account, userData, true);
            case "/userDataSecurityApi/closeAccount":
                account.deleteDate = System.currentTimeMillis() + DELETE_AFTER_MS;
                return true;
            case "/userDataSecurityApi/closeAccountCancel":
                account.deleteDate = null;
                return true;
            default:
                throw new CloudStandIn.ApiError(CloudStandIn.ERR_NOT_FOUND, "no such api: " + path);
        }
    }

    private Object create(Account account) {
        JSONObject download = new JSONObject(true);
        download.put("status", STATUS_CREATING);
        download.put("downloadUrl", null);
        downloads.put(account.userID, download);
        return download;
    }

    /** The user's download (null if none), its package made once it is asked for; a refresh gives a new URL. */
    private Object current(Account account, JSONObject userData, boolean newUrl) {
        JSONObject download = downloads.get(account.userID);
        if (download == null) {
            return null;
        }
        if (download.getIntValue("status") == STATUS_CREATING || newUrl) {
            byte[] data = JSON.toJSONString(userData).getBytes(StandardCharsets.UTF_8);
            String name = "userdata-" + account.userID + "-" + System.nanoTime() + ".json";
            download.put("status", STATUS_READY);
            download.put("downloadUrl", files.put(name, data));
        }
        return download;
    }
}
