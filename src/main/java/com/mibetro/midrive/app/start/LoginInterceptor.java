/*
 * ARouter interceptor that guards routes by their integer extra when isOffLoginEnabled is true:
 * extra 1 opens the login page and interrupts the route, extra 2 opens it and parks the route
 * until the LoginManager2 listener reports back. Any other case continues at once. The parked
 * postcard and callback are single fields, so a second parked route replaces the first.
 */
package com.mibetro.midrive.app.start;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import app.listener.ScanCallback2;

@Interceptor(name = "登录拦截器", priority = 5)
public class LoginInterceptor implements IInterceptor, ScanCallback2 {

    private Context context;

    private Postcard postcard;
    private InterceptorCallback callback;

    @Override
    public void onStart() {
        // onStart ends a parked route by interrupting it and unregistering from LoginManager2.
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login is out "));
            LoginManager2.getInstance().removeListener(this);
        }
    }

    @Override
    public void onStop() {
        if (postcard != null && callback != null) {
            // onStop is the only path that lets a parked route continue.
            callback.onContinue(postcard);
            LoginManager2.getInstance().removeListener(this);
        }
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        int loginType = postcard.getExtra();
        LogUtils.e("LoginInterceptor", "  " + loginType + "  " + postcard.getPath());
        if (MiDrive.getFromContext(context).isOffLoginEnabled()) {
            // extra 1: interrupt right away; extra 2: wait for the login result
            if (loginType == 1 || loginType == 2) {
                if (!LoginManager2.getInstance().isLoggedIn()) {
                    RouteNavigator.navigateWithoutContext("/app/login", true);
                    // Both types redirect to the login page first; only type 2 keeps the route to
                    // decide later, while type 1 fails it immediately.
                    if (loginType == 2) {
                        this.postcard = postcard;
                        this.callback = callback;
                        LoginManager2.getInstance().addListener(this);
                    } else {
                        callback.onInterrupt(new Exception("need login state"));
                    }
                    return;
                }
            }
        }
        callback.onContinue(postcard);
    }

    @Override
    public void onScanFinished() {
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login fail "));
            LoginManager2.getInstance().removeListener(this);
        }
    }

    /**
     * ARouter calls init with a context; process relies on it to reach the MiDrive instance.
     */
    @Override
    public void init(Context context) {
        this.context = context;
    }
}
