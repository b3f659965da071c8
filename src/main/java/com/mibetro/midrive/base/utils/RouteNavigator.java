/*
 * Static wrappers that open screens through ARouter by route path or URI, or start
 * CommonBaseActivity directly with an Intent. The ARouter calls share a NavigationCallback that
 * shows a page-not-found toast when no route matches. The finish variants subclass that callback
 * to close the calling activity once the target is reached. The class also exposes ARouter service
 * lookup and field injection.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.view.ToastManager;

public class RouteNavigator {

    public static void navigateFromActivity(String path, Activity activity, boolean fromStart) {
        Postcard p = ARouter.getInstance().build(path);
        // When fromStart is true, the postcard goes through ARouter's green channel, which skips
        // the registered interceptors. When it is false, the interceptors run.
        if (fromStart) {
            p.greenChannel().navigation(activity, new NavigationCallback());
        } else {
            p.navigation(activity, new NavigationCallback());
        }
    }

    public static void navigateFromContext(String path, Context context, Bundle bundle, boolean fromStart) {
        Postcard p = ARouter.getInstance().build(path).with(bundle);
        if (fromStart) {
            p.greenChannel().navigation(context, new NavigationCallback());
        } else {
            p.navigation(context, new NavigationCallback());
        }
    }

    public static void navigateWithoutContext(String path, boolean fromStart) {
        Postcard p = ARouter.getInstance().build(path);
        if (fromStart) {
            // With no context, ARouter starts the target from its own application context.
            p.greenChannel().navigation(null, new NavigationCallback());
        } else {
            p.navigation(null, new NavigationCallback());
        }
    }

    public static void startCommonPage(Context context, String title, Bundle bundle) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform refuses to start it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The title argument travels under the fragment_param_path extra. The bundle is attached
        // only when it is non-null.
        intent.putExtra("fragment_param_path", title);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        context.startActivity(intent);
    }

    public static void startCommonPageForResult(Activity activity, String title, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, CommonBaseActivity.class);
        intent.putExtra("fragment_param_path", title);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCommonPageForFragmentResult(Fragment fragment, String title, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommonBaseActivity.class);
        intent.putExtra("fragment_param_path", title);
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        // The call goes through the fragment, so the result comes back to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void navigateTo(String fragmentTitle) {
        navigateWithoutContext(fragmentTitle, false);
    }

    public static void navigateToWithActivity(String fragmentTitle, Activity activity) {
        navigateFromActivity(fragmentTitle, activity, false);
    }

    public static void navigateToWithBundle(String fragmentTitle, Activity activity, Bundle bundle) {
        // Behaves like navigateToWithContext, typed to an Activity, with interceptors running.
        ARouter.getInstance().build(fragmentTitle).with(bundle).navigation(activity, new NavigationCallback());
    }

    public static void navigateToWithContext(String fragmentTitle, Context context, Bundle bundle) {
        navigateFromContext(fragmentTitle, context, bundle, false);
    }

    public static void navigateToAndFinish(String fragmentTitle, Activity activity) {
        ARouter.getInstance().build(fragmentTitle).navigation(activity, new NavigationCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                // This runs only after the target is reached, so a lost route leaves the calling
                // activity open.
                activity.finish();
            }
        });

    }

    public static void navigateToAndFinishWithBundle(String fragmentTitle, Activity activity, Bundle bundle) {
        ARouter.getInstance().build(fragmentTitle).with(bundle).navigation(activity, new NavigationCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                activity.finish();
            }
        });
    }

    public static void navigateToForResult(String fragmentTitle, Activity activity, Bundle bundle, int requestCode) {
        // The requestCode makes ARouter start the target for a result on the given activity.
        ARouter.getInstance().build(fragmentTitle).with(bundle).navigation(activity, requestCode, new NavigationCallback());
    }

    public static void navigateToUri(Uri uri, Activity activity, Bundle bundle) {
        ARouter.getInstance().build(uri).with(bundle).navigation(activity, new NavigationCallback());
    }

    public static <T> T getService(Class<T> clazz) {
        // Returns ARouter's instance of the provider registered for clazz.
        return ARouter.getInstance().navigation(clazz);
    }


    public static void inject(Context context) {
        // Fills the ARouter-annotated fields of the given object from its route arguments.
        ARouter.getInstance().inject(context);
    }

    static class NavigationCallback extends NavCallback {
        /**
         * Arrival needs no action here. The finish variants above override this method to close
         * their activity.
         */
        @Override
        public void onArrival(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
            super.onLost(postcard);
            // Uses the application context so the toast can show even when the navigation had no
            // activity.
            ToastManager.getInstance().showToast(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.common_page_not_find));
        }
    }
}
