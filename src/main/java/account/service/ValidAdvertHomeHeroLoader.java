/*
 * Loads the currently valid home hero adverts and turns each element of the reply's
 * resultBodyObject array into a DBValidAdvertHomeHero. The request sets the channel code on a
 * TokenRequestBody and adds the channel category and subcode as type and module. Parsing is done
 * by hand with org.json, mapping the server's redirUrl field to linkUrl and filling missing fields
 * with empty strings.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidAdvertHomeHeroLoader extends JsonResponseListener<List<DBValidAdvertHomeHero>> {

    public ValidAdvertHomeHeroLoader(Context context, ResultCallback<List<DBValidAdvertHomeHero>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public List<DBValidAdvertHomeHero> parseResponse(JSONObject content) {
        // The list starts empty and is always returned, so a missing, non-array or empty
        // resultBodyObject gives an empty list, never null.
        List<DBValidAdvertHomeHero> advertHomeHeroes = new ArrayList<>();
        JSONArray array = content.optJSONArray("resultBodyObject");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Each element has its own try, so an element that is not an object is skipped and
                // the rest are still added; with three elements where the second is a number, two
                // heroes come back.
                try {
                    JSONObject object = array.getJSONObject(i);
                    DBValidAdvertHomeHero hero = new DBValidAdvertHomeHero();
                    hero.setLinkUrl(object.optString("redirUrl"));
                    hero.setPicUrl(object.optString("picUrl"));
                    hero.setTitle(object.optString("title"));
                    hero.setAdvertisementId(object.optString("advertisementId"));
                    advertHomeHeroes.add(hero);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return advertHomeHeroes;
    }

    public void requestValidAdvertHomeHeroes() {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.setChannel(MiDrive.getFromContext(this.context).getChannelCode());
        body.addParam("type", MiDrive.getFromContext(this.context).getChannelCategory());
        body.addParam("module", MiDrive.getFromContext(this.context).getChannelSubcode());
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getValidAdvertHomeHero", body.toString(), this);
    }
}
