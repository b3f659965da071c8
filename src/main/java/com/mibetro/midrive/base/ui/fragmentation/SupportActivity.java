package com.mibetro.midrive.base.ui.fragmentation;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Activity hosting a stack of BaseStackFragments. Back is first offered to the visible fragment
 * chain; when none handles it the top fragment is popped, and with one left the activity
 * finishes. Without a fragment stack, back goes to the dispatcher's callbacks first.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (FragmentStack.dispatchBack(FragmentStack.active(getSupportFragmentManager()))) {
            return;
        }
        // without fragments on the back stack, what listens on the dispatcher (a Compose NavHost) takes it
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        onBackPressedSupport();
    }

    /** Back once the fragments let it go (a fragment's own back ends here, so it is not offered to them again). */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    public void setStatusBarColor(@ColorInt int color) {
        getWindow().setStatusBarColor(color);
    }

    public void loadRootFragment(int containerId, FragmentHelper root) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, root);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, FragmentHelper... fragments) {
        FragmentStack.loadMultipleRoot(getSupportFragmentManager(), containerId, showPosition, fragments);
    }

    public void showHideFragment(FragmentHelper show) {
        FragmentStack.showHide(getSupportFragmentManager(), show);
    }

    /** Pushes a fragment above the top one, in its container. Does nothing without a root. */
    public void start(FragmentHelper to) {
        FragmentHelper top = getTopFragment();
        if (top instanceof Fragment) {
            FragmentStack.start(getSupportFragmentManager(), (Fragment) top, ((Fragment) top).getId(), to);
        }
    }

    public void startFragment(FragmentHelper to) {
        start(to);
    }

    public void pop() {
        FragmentStack.pop(getSupportFragmentManager());
    }

    public void popTo(Class<?> target, boolean includeTarget) {
        FragmentStack.popTo(getSupportFragmentManager(), target, includeTarget);
    }

    @Nullable
    public <T extends FragmentHelper> T findFragment(Class<T> type) {
        return FragmentStack.find(getSupportFragmentManager(), type);
    }

    @Nullable
    public FragmentHelper getTopFragment() {
        return FragmentStack.top(getSupportFragmentManager());
    }
}
