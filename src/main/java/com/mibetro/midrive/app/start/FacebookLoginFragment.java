/*
 * Runs the Facebook login for the shared third-party login screen: onCreate registers a callback
 * with the SDK's login manager, loadThirdLogin starts the read-permission login, and
 * onActivityResult feeds the result back through the callback manager. A successful login passes
 * the access token to callHost with this fragment's login type; cancel and error only show a
 * toast.
 */
package com.mibetro.midrive.app.start;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.start.login.ThirdLoginFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class FacebookLoginFragment extends ThirdLoginFragment {

    private CallbackManager callbackManager;
    private LoginManager loginManager;

    public static ThirdLoginFragment newInstance(String loginType, int icon) {
        FacebookLoginFragment fragment = new FacebookLoginFragment();
        Bundle args = new Bundle();
        args.putString("thirdLoginType", loginType);
        args.putInt("third_icon", icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadThirdLogin() {
        // Logging out first clears any cached token, so the SDK runs the login flow again instead
        // of reusing the previous session; this needs onCreate to have run, since it sets
        // loginManager.
        loginManager.logOut();
        loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the registered callback never fires; the null check skips
        // forwarding if onCreate has not set the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A result with no access token is ignored with no message shown.
                if (loginResult != null && loginResult.getAccessToken() != null)
                    callHost(loginType, loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(requireContext().getApplicationContext(), getString(R.string.thirdpart_oauth_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
