// Stand-in for the app's cloud HTTP API: one account notification held in memory by CloudStandIn.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A notification in the shape the account notify APIs return it ("lastAccountNotify" items):
 * status 1 is unread, 2 is read; body is a JSON-encoded string whose content depends on type.
 */
public class Notification {

    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ = 2;

    final long id;
    final long userId;
    final int type;
    final String body;
    final long createTimeStamp;
    int status = STATUS_UNREAD;

    Notification(long id, long userId, int type, String body, long createTimeStamp) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.body = body;
        this.createTimeStamp = createTimeStamp;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("id", id);
        json.put("userId", userId);
        json.put("type", type);
        json.put("body", body);
        json.put("status", status);
        json.put("level", 0);
        json.put("createTimeStamp", createTimeStamp);
        json.put("updateTimeStamp", createTimeStamp);
        return json;
    }

    static boolean serves(String path) {
        return "/accountApi/updateNotifyStatus".equals(path);
    }

    /** updateNotifyStatus: {"listId": [ids], "status": "2"} sets those of the user's notifications; true. */
    static Object route(List<Notification> all, Account account, JSONObject body) {
        JSONArray ids = body.getJSONArray("listId");
        int status = body.getIntValue("status");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            for (Notification n : all) {
                if (n.userId == account.userID && n.id == ids.getLongValue(i)) {
                    n.status = status;
                }
            }
        }
        return true;
    }
}
