/*
 * Sends profile changes to the server's updateUserInfo endpoint and binds the reply's
 * resultBodyObject into a DBAccountUserInfo. updateUserInfo merges fields from a local info object
 * and a cloud account object into an UpdateUserInfo bean, which fastjson turns into a JSONObject
 * added to a TokenRequestBody. updateCountryCode posts to the same endpoint with only countryCode
 * added.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UpdateUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

public class UserInfoUpdater extends JsonResponseListener<DBAccountUserInfo> {

    public UserInfoUpdater(Context context, ResultCallback<DBAccountUserInfo> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public DBAccountUserInfo parseResponse(org.json.JSONObject content) {
        return JSON.parseObject(content.optString("resultBodyObject"), DBAccountUserInfo.class);
    }

    /**
     * Either argument may be null, in which case its fields are left unset. Each field is copied
     * only when non-null, and strings only when non-empty. Avatar, gender, birthday, driving
     * experience, real name and address come from user; nick, mobile and email come from
     * cloudUser.
     */
    public void updateUserInfo(DBAccountUserInfo user, DBAccountUser cloudUser) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        UpdateUserInfo param = new UpdateUserInfo();
        if (user != null && !TextUtils.isEmpty(user.getFaceImageUrl())) {
            param.setAvatar(user.getFaceImageUrl());
        }
        if(user!=null&&user.getGender()!=null){
            param.setGender(user.getGender());
        }

        if(user!=null&&user.getBirthday()!=null){
            param.setBirthday(user.getBirthday());
        }

        if(user!=null&&user.getDrivingExperience()!=null){
            // Driving experience becomes text by concatenation, so 5 is sent as "5".
            param.setDriving_experience(""+user.getDrivingExperience());
        }
        if(cloudUser!=null&&!TextUtils.isEmpty(cloudUser.getNickName())){
            param.setNick(cloudUser.getNickName());
        }
        if(cloudUser!=null&&!TextUtils.isEmpty(cloudUser.getMobile())){
            param.setMobile(cloudUser.getMobile());
        }
        if(cloudUser!=null&&!TextUtils.isEmpty(cloudUser.getEmail())){
            param.setEmail(cloudUser.getEmail());
        }
        if(user!=null&&!TextUtils.isEmpty(user.getRealName())){
            param.setReal_name(user.getRealName());
        }
        if(user!=null&&!TextUtils.isEmpty(user.getAddress())){
            param.setAddress(user.getAddress());
        }
        body.addParams((JSONObject) JSON.toJSON(param));
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/updateUserInfo", body.toString(), this);
    }

    /**
     * Only countryCode is added, so no UpdateUserInfo field goes with this request.
     */
    public void updateCountryCode(String countryCode) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("countryCode", countryCode);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/updateUserInfo", body.toString(), this);
    }
}
