/*
 * Tracks the signed-in user's token and reacts app-wide when a session ends or the account is
 * closed. One instance is built by init and then read through getInstance, so init must run first.
 * The constructor subscribes to two LiveDataBus channels, sending "app_login_expired" to
 * onLoginExpired and "app_account_remove" to showAccountDeleted. The token is kept in memory and
 * also stored as JSON under "user_token" through DataCleaner, and the memory copy is filled lazily
 * from storage. Registered ScanCallback2 objects are held weakly, and expiry, logout, login and
 * account changes each call a different method on them.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.LogUtils;

import app.listener.ScanCallback2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginManager2 {
    private static final String TAG = "o";
    private static final String KEY_USER_TOKEN = "user_token";
    private static LoginManager2 sInstance;
    private UserToken userToken;
    /**
     * Makes onLoginExpired run its reset only once until onLoginSuccess clears it, so repeated
     * expiry events open only one login screen.
     */
    private boolean loginExpired;
    /**
     * showAccountDeleted starts its screen only while this is false; setAccountDeleted is the only
     * other place it is written.
     */
    private boolean accountDeleted;
    private final Context appContext;
    /**
     * Weak references let a registered callback be collected without being removed; cleared
     * entries stay in the list and each loop skips them by checking get() for null.
     */
    private final List<WeakReference<ScanCallback2>> listeners = new ArrayList<>();

    public LoginManager2(Context context) {
        // The application context is kept so that this long-lived instance does not keep an
        // Activity alive, and so it can start activities from outside any screen.
        appContext = context.getApplicationContext();

        // observeForever has no lifecycle owner, so both observers stay attached for as long as
        // the bus holds them; no removal is done here.
        LiveDataBus.getInstance().with("app_login_expired", String.class).observeForever(new Observer<String>() {
            @Override
            public void onChanged(String uid) {
                LogUtils.e(TAG, "  AppBusKey.APP_LOGIN_EXPIRED  " + uid);
                onLoginExpired();
            }
        });

        LiveDataBus.getInstance().with("app_account_remove", Long.class).observeForever(new Observer<Long>() {
            @Override
            public void onChanged(Long time) {
                LogUtils.e(TAG, "  AppBusKey.APP_ACCOUNT_REMOVE  " + time);
                LoginManager2.this.showAccountDeleted(time);
            }
        });
    }

    /**
     * Throws until init has run, so callers must not reach this before application setup.
     */
    public static synchronized LoginManager2 getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("LoginManager has not initialized");
        }

        return sInstance;
    }

    /**
     * Init may run only once; a second call throws instead of replacing the instance and its bus
     * observers.
     */
    public static synchronized void init(@NonNull Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("LoginManager singleton instance already exists");
        }

        sInstance = new LoginManager2(context);
    }

    public void showAccountDeleted(long time) {
        if (!accountDeleted) {
            Intent intent = new Intent(appContext, AccountClosedActivity.class);
            // The context is the application context, not an Activity, so the new task flag is
            // required to start a screen from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("delete_time", time);
            appContext.startActivity(intent);
            accountDeleted = false;
        }
    }

    public void setAccountDeleted(boolean accountDeleted) {
        this.accountDeleted = accountDeleted;
    }

    /**
     * The reset, toast, login screen and finish broadcast run once per expiry; later calls do
     * nothing until onLoginSuccess clears the flag.
     */
    public void onLoginExpired() {
        if (!loginExpired) {
            AppUtils.resetAppData(appContext, true, null);
            ToastManager.getInstance().showToast(appContext, appContext.getString(R.string.login_expired));
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            // With offline login enabled, the finish broadcast names MainActivity as well as
            // LoginActivity.
            if (MiDrive.getFromContext(appContext).isOffLoginEnabled()) {
                BaseProjectActivity.sendFinishActivityBroadcast(appContext, false, LoginActivity.class.getName(), MainActivity.class.getName());
            } else {
                BaseProjectActivity.sendFinishActivityBroadcast(appContext, false, LoginActivity.class.getName());
            }
            for (WeakReference<ScanCallback2> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onStart();
                }
            }
            // The flag is set last, so an exception in any earlier step leaves it false and the
            // next event retries.
            loginExpired = true;
        }
    }

    /**
     * Calls onScanFinished on each live callback; the token and flags are left unchanged.
     */
    public void notifyAccountChanged() {
        for (WeakReference<ScanCallback2> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onScanFinished();
            }
        }
    }

    public void onLoginSuccess() {
        // Clearing the flag first lets the next expiry event be handled again.
        loginExpired = false;
        for (WeakReference<ScanCallback2> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onStop();
            }
        }
        // These fetches start only after the callbacks have been told through onStop.
        AppConfigManager.getInstance().fetchConfigFromServer();
        AppConfigManager.getInstance().fetchAgreementInfo();
        AppConfigManager.getInstance().fetchUserConfig();
    }

    /**
     * Unlike onLoginExpired, this neither checks nor sets loginExpired and shows no toast; with
     * offline login enabled it starts no login screen and only sends the broadcast naming both
     * activities.
     */
    public void logout() {
        LogUtils.e(TAG, "Logout  ");
        AppUtils.resetAppData(appContext, true, null);
        if (!MiDrive.getFromContext(appContext).isOffLoginEnabled()) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            BaseProjectActivity.sendFinishActivityBroadcast(appContext, false, LoginActivity.class.getName());
        } else {
            BaseProjectActivity.sendFinishActivityBroadcast(appContext, false, LoginActivity.class.getName(), MainActivity.class.getName());
        }

        for (WeakReference<ScanCallback2> listenerRef : listeners) {
            if (listenerRef.get() != null) {
                listenerRef.get().onStart();
            }
        }
    }

    public void addListener(ScanCallback2 listener) {
        boolean exists = false;
        for (WeakReference<ScanCallback2> listenerRef : listeners) {
            // Calling equals on the argument means a null listener throws here; duplicates are
            // found by equals against each live referent.
            if (listener.equals(listenerRef.get())) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Returns the memory copy if present; otherwise parses the stored JSON and caches it, so a
     * stored value is parsed only once until clearUserToken or saveUserToken changes it. An empty
     * stored value gives null.
     */
    public UserToken getUserToken() {
        if (userToken != null) {
            return userToken;
        } else {
            String uid = DataCleaner.getInstance(appContext).getValue(KEY_USER_TOKEN);
            if (!TextUtils.isEmpty(uid)) {
                userToken = JSON.parseObject(uid, UserToken.class);
                return userToken;
            }
        }
        return null;
    }

    public boolean isLoggedIn() {
        if (null != userToken) {
            return true;
        }
        // Checks only that the stored string is non-empty, without parsing it.
        return !TextUtils.isEmpty(DataCleaner.getInstance(appContext).getValue(KEY_USER_TOKEN));
    }

    public void removeListener(ScanCallback2 listener) {
        Iterator<WeakReference<ScanCallback2>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ScanCallback2> listenerRef = iterator.next();
            // Removes every entry whose referent equals the argument; entries already cleared by
            // garbage collection are kept.
            if (listener.equals(listenerRef.get())) {
                iterator.remove();
            }
        }
    }

    public UserToken clearUserToken() {
        // Storage is blanked every time, but the returned value comes from memory, so it is null
        // when the token was never loaded even if storage held one.
        DataCleaner.getInstance(appContext).setValue(KEY_USER_TOKEN, "");
        UserToken oldToken = userToken;
        if (oldToken != null) {
            userToken = null;
            return oldToken;
        }
        return null;
    }

    public void saveUserToken(UserToken newToken) {
        String userUid = JSON.toJSONString(newToken);
        // A null token changes nothing; otherwise memory and storage are both updated to the same
        // token.
        if (newToken != null && !TextUtils.isEmpty(userUid)) {
            userToken = newToken;
            DataCleaner.getInstance(appContext).setValue(KEY_USER_TOKEN, userUid);
        }
    }
}
