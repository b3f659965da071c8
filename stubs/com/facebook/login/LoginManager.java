// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (facebook-login), which no registry here serves.
package com.facebook.login;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the Facebook login page and hands its outcome to the registered callback through the
 * CallbackManager the host forwards its activity results to. There is no Facebook account here:
 * the login page (FacebookActivity) offers the user a test set with setSignedInUser; leaving the
 * page without one cancels the login.
 */
public class LoginManager {

    /** The SDK's request code for the login page (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    static final String ACTION_LOGIN = "com.facebook.FacebookActivity";
    static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;
    private static String signedInToken;
    private static String signedInUserId;

    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: the user (access token and user id) the next logins yield, or a null token to have them cancelled. */
    public static synchronized void setSignedInUser(String accessToken, String userId) {
        signedInToken = accessToken;
        signedInUserId = userId;
    }

    /** The user id the login page offers, or null when logins are cancelled. */
    public static synchronized String getSignedInUserId() {
        return signedInToken == null ? null : signedInUserId;
    }

    /** The token of the last successful login, null after logOut. */
    public synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public synchronized void logOut() {
        currentAccessToken = null;
    }

    /** Opens the login page from the fragment; the outcome arrives in its onActivityResult. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(fragment.requireContext().getPackageName());
        intent.setClassName(fragment.requireContext(), FacebookActivity.class.getName());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions == null ? Collections.<String>emptyList() : permissions));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(data, callback));
    }

    /**
     * The result data is the login page's: the permissions it was asked for. The user grants them
     * all.
     */
    private boolean onLoginResult(Intent data, FacebookCallback<LoginResult> callback) {
        String token;
        String userId;
        synchronized (LoginManager.class) {
            token = signedInToken;
            userId = signedInUserId;
        }
        if (callback == null) {
            return true;
        }
        if (token == null || data == null) {
            callback.onCancel();
            return true;
        }
        ArrayList<String> asked = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Set<String> granted = new HashSet<>(asked == null ? Collections.<String>emptyList() : asked);
        AccessToken accessToken = new AccessToken(token, userId, granted);
        synchronized (this) {
            currentAccessToken = accessToken;
        }
        callback.onSuccess(new LoginResult(accessToken, granted, new HashSet<>()));
        return true;
    }
}
