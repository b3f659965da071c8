/*
 * Turns a raw JSON API reply into a call on the app's ResultCallback. onResponse drops replies
 * once the context is gone and parses the envelope into MidriveHttpResponse. On success it passes
 * the subclass-parsed body to the callback. On error it raises an app-wide login-expired or
 * account-deleted event, or goes to onFailure with a localized message. The other fields are
 * per-request settings (silent, loading, API version, headers) that are only stored and exposed
 * here.
 */
package com.mibetro.midrive.base.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.MidriveHttpResponse;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.ErrorMessageUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import callback.ApiCallback;
import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class JsonResponseListener<T> implements ApiCallback<JSONObject> {

    public Context context;

    private String apiVersion = "V1";

    private boolean silent;

    private boolean loading = false;

    protected IConfigProvide configProvider;

    protected ResultCallback callback;

    public JsonResponseListener(Context context, ResultCallback<T> callback) {
        this.context = context;
        this.configProvider = RouteNavigator.getService(IConfigProvide.class);
        this.callback = callback;
    }

    /**
     * Returns a fresh empty map on each call, so no extra headers are sent unless a subclass
     * overrides this.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public boolean isSilent() {
        return silent;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Failures for a null context or a destroyed Activity are dropped rather than delivered.
        if (isInvalid()) return;
        if (callback != null) {
            callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public String getPageName() {
        // Non-Activity contexts, such as the application, give null.
        return context instanceof Activity ? ((Activity) context).getClass().getSimpleName() : null;
    }

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (isInvalid()) return;

        LogUtils.debug(response.toString());
        // These defaults apply when the reply doesn't parse into an envelope: code -4 and the
        // generic net_error string.
        int errorCode = -4;
        String errorMsgStr = context.getString(R.string.net_error);
        // fastjson re-parses the serialized text, but parseResponse still receives the original
        // JSONObject.
        MidriveHttpResponse midriveHttpResponse = JSON.parseObject(response.toString(), MidriveHttpResponse.class);
        if (midriveHttpResponse == null || midriveHttpResponse.isError()) {
            // Code 500001 triggers the app-wide login-expired handling and skips onFailure, so the
            // callback hears nothing for this request.
            if(midriveHttpResponse != null && midriveHttpResponse.getErrorCode() == 500001) {
                BaseApplication.fromContext(context).onLoginExpired();
                return;
            } else if (midriveHttpResponse != null && midriveHttpResponse.getErrorCode() == 500006) {
                long deleteDate = 0;
                try {
                    JSONObject resultObj = response.optJSONObject("resultBodyObject");
                    if (resultObj != null) {
                        deleteDate = resultObj.optLong("deleteDate");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseApplication.fromContext(context).onAccountDeleted(deleteDate);
                return;
            }
            if (midriveHttpResponse != null) {
                errorCode = midriveHttpResponse.getErrorCode();
                // The locally mapped message wins, and the server's errorMessage is used only when
                // that mapping is empty.
                String errorMessage = ErrorMessageUtils.getMessage(errorCode, context);
                errorMsgStr = TextUtils.isEmpty(errorMessage) ? midriveHttpResponse.getErrorMessage() : errorMessage;
            }
            // Routed through onFailure, which is public and overridable, rather than straight to
            // the callback.
            onFailure(errorCode, errorMsgStr);
        } else {
            if (callback != null) {
                // With a null callback the body is not parsed at all.
                callback.onResponse(parseResponse(response));
            }
        }
    }

    /**
     * Subclasses override either parseResponse or parseResult (both names are in use); the
     * default here forwards to parseResult.
     */
    public T parseResponse(JSONObject response) {
        return parseResult(response);
    }

    /**
     * Reached only when a subclass overrides neither hook; the message names the concrete class.
     */
    public T parseResult(JSONObject response) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither parseResponse nor parseResult");
    }

    public HttpService getHttpService() {
        return ServiceProvider.getHttpService(context);
    }

    /**
     * A null context is invalid, an Activity becomes invalid once destroyed, and any other context
     * counts as valid.
     */
    public boolean isInvalid() {
        if ((context == null)) {
            return true;
        } else if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        } else {
            return false;
        }
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
