// Stand-in for the app's cloud HTTP API: the Me screens' car paths that CloudStandIn does not answer itself.
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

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
        return path.equals("/carserviceApi/V2/updateAccountCar");
    }

    Object route(String path, JSONObject body, Account account) throws CloudStandIn.ApiError {
        return updateCar(account, body);
    }

    /** The user's cars, oldest first (copies). */
    public List<JSONObject> getCars(long userId) {
        synchronized (lock) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject car : carsByUser.getOrDefault(userId, Collections.emptyList())) {
                out.add((JSONObject) car.clone());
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
