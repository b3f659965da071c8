/*
 * Visibility is kept in one flag, supportVisible, which only dispatchVisible changes: it ignores
 * repeats, runs lazyInit once, calls onVisible or onInvisible and passes the new state on to
 * qualifying child BaseStackFragments. Navigation delegates to FragmentStack, using the parent
 * manager for the stack this fragment sits in and the child manager for stacks nested inside it. A
 * result travels in a ResultRecord kept in the arguments: setFragmentResult fills it in, and
 * onDestroy delivers it to the fragment found by the stored tag.
 */
package com.mibetro.midrive.base.ui.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.ui.fragmentation.record.ResultRecord;

/**
 * Fragment on a stack hosted by a SupportActivity. It reports when it becomes visible or hidden
 * to the user (resume/pause, show/hide, pager selection), runs lazyInit on first visibility,
 * and can start, pop and exchange results with other stacked fragments.
 */
public abstract class BaseStackFragment extends Fragment implements FragmentHelper {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected SupportActivity _mActivity;

    private boolean supportVisible;
    /**
     * Cleared on the first visible dispatch, so lazyInit runs once per instance even across later
     * hide and show.
     */
    private boolean firstVisible = true;
    private final SupportFragmentDelegate supportDelegate = new SupportFragmentDelegate();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time instead of later, when _mActivity is first used.
        if (!(context instanceof SupportActivity)) {
            throw new IllegalStateException(getClass().getName() + " must be hosted by a SupportActivity");
        }
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three checks must pass, so a fragment that is hidden, not selected in a pager, or
        // under an invisible parent stays invisible when it resumes.
        if (!isHidden() && getUserVisibleHint() && isParentVisible()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always reports invisible; dispatchVisible ignores this if the fragment was already
        // invisible.
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before resume, reporting is left to onResume, so showing or hiding a paused fragment
        // reports nothing.
        if (isResumed()) {
            dispatchVisible(!hidden && getUserVisibleHint() && isParentVisible());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the fragment resumes; in that case onResume picks it up.
        if (isResumed()) {
            dispatchVisible(isVisibleToUser && !isHidden() && isParentVisible());
        }
    }

    @Override
    public void onDestroy() {
        // A fragment started for a result hands it to its starter when it leaves the stack.
        Bundle args = getArguments();
        // isRemoving is false when the fragment is destroyed without being removed, such as during
        // a configuration change, so no result is sent then.
        if (isRemoving() && args != null) {
            ResultRecord record = args.getParcelable(FragmentStack.ARG_RESULT_RECORD);
            String fromTag = args.getString(FragmentStack.ARG_RESULT_FROM);
            // Skips the lookup when the parent manager itself is already destroyed.
            if (record != null && fromTag != null && !getParentFragmentManager().isDestroyed()) {
                Fragment from = getParentFragmentManager().findFragmentByTag(fromTag);
                // Delivered even if setFragmentResult was never called, with whatever codes the
                // record already holds.
                if (from instanceof FragmentHelper) {
                    ((FragmentHelper) from).onFragmentResult(record.requestCode, record.resultCode, record.resultBundle);
                }
            }
        }
        super.onDestroy();
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof BaseStackFragment) {
            return ((BaseStackFragment) parent).isSupportVisible();
        }
        // A plain parent counts as visible only under the rules of Fragment.isVisible: added, not
        // hidden, and with its view attached to a window.
        return parent.isVisible();
    }

    private void dispatchVisible(boolean visible) {
        // Repeated states are dropped, so onVisible and onInvisible strictly alternate.
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (firstVisible) {
                firstVisible = false;
                // lazyInit runs before the first onVisible.
                lazyInit();
            }
            onVisible();
        } else {
            onInvisible();
        }
        // getChildFragmentManager throws on a fragment that is not attached, so children are
        // walked only while this fragment is added.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                // The same filter applies in both directions, so a child that is hidden or not
                // selected, and already reported invisible, is left alone.
                if (child instanceof BaseStackFragment && child.isResumed() && !child.isHidden()
                        && child.getUserVisibleHint()) {
                    ((BaseStackFragment) child).dispatchVisible(visible);
                }
            }
        }
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    @Override
    public void lazyInit() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Only fills the record passed in the arguments; a fragment not started for a result has
        // none, and the call does nothing.
        ResultRecord record = args.getParcelable(FragmentStack.ARG_RESULT_RECORD);
        if (record != null) {
            record.resultCode = resultCode;
            record.resultBundle = bundle;
        }
    }

    /** Per-fragment stack settings: whether it comes in animated, swipe-back. */
    public SupportFragmentDelegate getSupportDelegate() {
        return supportDelegate;
    }

    /** A start from this fragment with settings of its own (animations). */
    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    // ---------------------------------------------------------------- stack of this fragment

    /** Pushes a fragment above this one, in the same container. */
    public void start(FragmentHelper to) {
        // getId is the container this fragment sits in, so the new fragment goes into the same
        // container.
        FragmentStack.start(getParentFragmentManager(), this, getId(), to);
    }

    public void startFragment(FragmentHelper to) {
        start(to);
    }

    public void startForResult(FragmentHelper to, int requestCode) {
        FragmentStack.startForResult(getParentFragmentManager(), this, getId(), to, requestCode);
    }

    /**
     * Pushes a fragment and removes this one and any above it, so back goes to the fragment below
     * this one.
     */
    public void startWithPop(FragmentHelper to) {
        // Pops back to and including this fragment's class, then starts the new fragment with no
        // source fragment, since this one is leaving.
        FragmentStack.popTo(getParentFragmentManager(), getClass(), true);
        FragmentStack.start(getParentFragmentManager(), null, getId(), to);
    }

    public void pop() {
        FragmentStack.pop(getParentFragmentManager());
    }

    public void popTo(Class<?> target, boolean includeTarget) {
        FragmentStack.popTo(getParentFragmentManager(), target, includeTarget);
    }

    @Nullable
    public <T extends FragmentHelper> T findFragment(Class<T> type) {
        return FragmentStack.find(getParentFragmentManager(), type);
    }

    @Nullable
    public FragmentHelper getTopFragment() {
        return FragmentStack.top(getParentFragmentManager());
    }

    // ---------------------------------------------------------------- child stack

    public void loadRootFragment(int containerId, FragmentHelper root) {
        // Uses the child manager, so the root fragment nests inside this fragment's view, unlike
        // start, which uses the parent manager.
        FragmentStack.loadRoot(getChildFragmentManager(), containerId, root);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, FragmentHelper... fragments) {
        FragmentStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, fragments);
    }

    /** Shows one of the fragments loaded by loadMultipleRootFragment and hides the others. */
    public void showHideFragment(FragmentHelper show) {
        FragmentStack.showHide(getChildFragmentManager(), show);
    }

    @Nullable
    public <T extends FragmentHelper> T findChildFragment(Class<T> type) {
        return FragmentStack.find(getChildFragmentManager(), type);
    }

    public void popChild() {
        FragmentStack.pop(getChildFragmentManager());
    }

    // ---------------------------------------------------------------- keyboard

    public void showSoftInput(View view) {
        SoftInputUtils.showSoftInput(view);
    }

    public void hideSoftInput() {
        // Skipped before the view exists or after it has been destroyed.
        if (getView() != null) {
            SoftInputUtils.hideSoftInput(getView());
        }
    }
}
