package com.mibetro.calverel.interactor.cardvapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.service.HttpService;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.utils.LogUtils;
import callback.ApiCallback;
import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest<T> implements ApiCallback<String> {

    public Context context;
    /**
     * The field is a raw type, so whatever parseResponse returns reaches the listener without a
     * type check.
     */
    protected ResultCallback listener;
    /**
     * Loaded from resources once, and left null if that lookup throws. It is the fallback text for
     * empty error messages.
     */
    protected String errorText;

    private boolean ignoreCache = false;
    private boolean cached;
    private boolean cancelled;
    private String version = "V1";

    public ApiRequest(Context context, ResultCallback<T> listener) {
        this.context = context;
        this.listener = listener;
        try {
            this.errorText = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(int code, String message) {
        if (isInvalid()) {
            return;
        }
        if (listener != null) {
            // An empty message is replaced by errorText, which can itself be null.
            String msg = TextUtils.isEmpty(message) ? errorText : message;
            listener.onError(code, msg);
        }
    }

    @Override
    public String getTag() {
        // The tag is the Activity's simple class name, so requests made from the same Activity
        // share a tag. Other contexts get null, and cancel() then calls nothing on the service.
        if (context instanceof Activity) {
            return ((Activity) context).getClass().getSimpleName();
        }
        return null;
    }

    public void cancel() {
        // The flag is set first, so isInvalid suppresses callbacks even when there is no tag to
        // cancel in the service.
        cancelled = true;
        if (!TextUtils.isEmpty(getTag())) {
            ServiceProvider.getService(context).cancel(getTag());
        }
    }

    public abstract T parseResponse(String response);

    @Override
    public void onResponse(String response) {
        if (isInvalid()) {
            return;
        }
        LogUtils.debug(response);
        // These status checks run before parseResponse, so subclasses never see a reply that
        // starts with 701 or 724 followed by a newline. For example, a reply beginning with 701
        // and a newline calls onError(-3, errorText).
        if (response != null && response.startsWith("701\n")) {
            onError(-3, errorText);
            return;
        }
        if (response != null && response.startsWith("724\n")) {
            onError(-9, errorText);
            return;
        }
        if (response != null) {
            // When there is no listener, the reply is not parsed at all.
            if (listener != null) {
                T resObj = parseResponse(response);
                listener.onResponse(resObj);
            }
        } else {
            onError(-4, errorText);
        }
    }

    /**
     * Activity.isDestroyed needs API 17, so the method is annotated for that level.
     */
    @TargetApi(17)
    public boolean isInvalid() {
        if (cancelled) {
            return true;
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    @Override
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public Map<String, String> getParams() {
        // Returns a new empty map on every call, so callers may change it freely.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    public HttpService getService() {
        return ServiceProvider.getService(context);
    }

    public String getVersion() {
        return version;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
