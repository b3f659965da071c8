/*
 * Holds the splash screen until app configuration, app initialization and a 2000 ms minimum wait
 * are all done, then routes to the guide, login or main page and finishes. Two readiness flags
 * start from the app object's current state and are also set by LiveDataBus events, and a delayed
 * Runnable sets the wait flag. Whichever of the three finishes last while the activity is resumed
 * calls goNextPage. If the activity was paused at that moment, onResume does it instead.
 */
package com.mibetro.midrive.app.start.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class SplashActivity extends CustomActivity {

    private static final String TAG = "SplashActivity";

    private boolean isConfigComplete;
    private boolean isInitialized;
    private boolean isWaitComplete;

    /**
     * Any event on the "app_config_complete" channel marks configuration done; the Boolean it
     * carries is not read.
     */
    private void handleConfigStatus(Boolean status) {
        isConfigComplete = true;
        if (isWaitComplete && isInitialized && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            goNextPage(getIntent());
        }
    }

    /**
     * Same rule for "app_initialized": any posted value counts, and navigation starts only if the
     * wait and configuration are already done.
     */
    private void handleInitStatus(Boolean status) {
        isInitialized = true;
        if (isWaitComplete && isConfigComplete && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            goNextPage(getIntent());
        }
    }

    // The next page opens once the config, the initialization and the minimum splash delay are all done.
    private void observeStartConditions() {
        // Reading the current state first covers a configuration that finished before this
        // observer is added.
        isConfigComplete = MiDrive.getFromContext(this).isConfigComplete();
        LiveDataBus.getInstance().with("app_config_complete", Boolean.class).observe(this, b -> handleConfigStatus(b));
        isInitialized = MiDrive.getFromContext(this).isInitialized();
        LiveDataBus.getInstance().with("app_initialized", Boolean.class).observe(this, b -> handleInitStatus(b));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isWaitComplete = true;
                // The RESUMED check keeps navigation from starting while paused; onResume repeats
                // the check later.
                if (isConfigComplete && isInitialized && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    goNextPage(getIntent());
                }
            }
        }, 2000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From API 23 the status bar stays visible with dark icons, set through the standard call
        // plus two vendor-specific calls; older versions get a full-screen window with no title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarLightModeM(getWindow(), true);
            StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
            StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // When other activities are already open, the splash routes at once instead of waiting.
        if (ActivityManager.getInstance().hasActivities()) {
            finish();
            goNextPage(getIntent());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupViews();
        observeStartConditions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needed when all three conditions finished while the activity was not resumed, since
        // those callbacks skipped navigation then.
        if (isWaitComplete && isConfigComplete && isInitialized) {
            goNextPage(getIntent());
        }
    }

    private void setupViews() {

    }

    public void goNextPage(Intent introIntent) {
        boolean offLoginEnabled = MiDrive.getFromContext(this).isOffLoginEnabled();
        if (introIntent.getExtras() != null) {
            for (String goNextPageKey : introIntent.getExtras().keySet()) {
                LogUtils.log(TAG, "goNextPageKey: " + goNextPageKey + " Value: " + introIntent.getExtras().get(goNextPageKey));
            }
        }
        Bundle args = MainActivity.buildMainIntentBundle(introIntent);
        // With offline login enabled no login check is made: the guide opens until AppPreferences2
        // reports isAppGuide true, then the main page. Otherwise a logged-in user goes to main and
        // others go to login.
        if (offLoginEnabled) {
            if (!AppPreferences2.getInstance().isAppGuide()) {
                RouteNavigator.navigateFromContext("/app/guide", this, args, true);
            } else {
                RouteNavigator.navigateFromContext("/app/main", this, args, true);
            }
        } else {
            String path = LoginManager2.getInstance().isLoggedIn() ? "/app/main" : "/app/login";
            RouteNavigator.navigateFromContext(path, this, args, true);
        }
        finish();
    }
}
