package com.mibetro.midrive.base.ui.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.base.ui.fragmentation.record.ResultRecord;

import java.util.List;

/**
 * Stack operations shared by SupportActivity and BaseStackFragment. Each stacked fragment is
 * added under its class name as tag and back stack entry name.
 */
final class FragmentStack {

    static final String ARG_RESULT_RECORD = "fragmentation_arg_result_record";
    static final String ARG_RESULT_FROM = "fragmentation_arg_result_from";

    private FragmentStack() {
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    /** Adds the first fragment of a stack, without animation; it is one back stack entry. */
    static void loadRoot(FragmentManager fm, int containerId, FragmentHelper root) {
        Fragment fragment = (Fragment) root;
        String tag = tagOf(fragment);
        fm.beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Adds every fragment to the container and shows only the one at showPosition. These are not
     * on the back stack: showHide switches between them.
     */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, FragmentHelper... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            if (fragment == null) continue; // a tab without a page keeps an empty slot
            if (!fragment.isAdded()) {
                ft.add(containerId, fragment, tagOf(fragment) + "#" + i);
            }
            if (i == showPosition) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** Shows the given fragment and hides every other fragment of its manager. */
    static void showHide(FragmentManager fm, FragmentHelper show) {
        Fragment showFragment = (Fragment) show;
        FragmentTransaction ft = fm.beginTransaction().show(showFragment);
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != showFragment && fragment instanceof FragmentHelper && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /** Pushes to on top of from, in from's container, hiding from, with the app's animations. */
    static void start(FragmentManager fm, @Nullable Fragment from, int containerId, FragmentHelper to) {
        FragmentationConfig config = FragmentationConfig.getInstance();
        start(fm, from, containerId, to, config.getEnter(), config.getExit(), config.getPopEnter(), config.getPopExit());
    }

    /**
     * As start, with the given animations (see FragmentTransaction.setCustomAnimations). A
     * fragment whose delegate has animation switched off comes in without any.
     */
    static void start(FragmentManager fm, @Nullable Fragment from, int containerId, FragmentHelper to,
                      int enter, int exit, int popEnter, int popExit) {
        Fragment toFragment = (Fragment) to;
        String tag = tagOf(toFragment);
        if (toFragment instanceof BaseStackFragment
                && !((BaseStackFragment) toFragment).getSupportDelegate().isAnimationEnabled()) {
            enter = exit = popEnter = popExit = 0;
        }
        FragmentTransaction ft = fm.beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(containerId, toFragment, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Like start, and the result set by to is delivered to from when to is popped. */
    static void startForResult(FragmentManager fm, Fragment from, int containerId, FragmentHelper to, int requestCode) {
        FragmentationConfig config = FragmentationConfig.getInstance();
        startForResult(fm, from, containerId, to, requestCode,
                config.getEnter(), config.getExit(), config.getPopEnter(), config.getPopExit());
    }

    static void startForResult(FragmentManager fm, Fragment from, int containerId, FragmentHelper to, int requestCode,
                               int enter, int exit, int popEnter, int popExit) {
        Fragment toFragment = (Fragment) to;
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        ResultRecord record = new ResultRecord();
        record.requestCode = requestCode;
        args.putParcelable(ARG_RESULT_RECORD, record);
        args.putString(ARG_RESULT_FROM, from.getTag());
        start(fm, from, containerId, to, enter, exit, popEnter, popExit);
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    /** Pops every fragment above the newest one of the given class, and that one too when includeTarget. */
    static void popTo(FragmentManager fm, Class<?> target, boolean includeTarget) {
        if (!fm.isStateSaved()) {
            fm.popBackStack(target.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends FragmentHelper> T find(FragmentManager fm, Class<T> type) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getClass() == type) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The newest stacked fragment of the manager, or null. */
    @Nullable
    static FragmentHelper top(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            if (fragment instanceof FragmentHelper) {
                return (FragmentHelper) fragment;
            }
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentHelper && fragment.isAdded() && !fragment.isHidden()) {
                return (FragmentHelper) fragment;
            }
        }
        return null;
    }

    /** The fragment the user sees on top: added, not hidden. */
    @Nullable
    static Fragment active(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentHelper && fragment.isAdded() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Offers a back press to the visible fragment chain, deepest child first.
     *
     * @return true when a fragment handled it
     */
    static boolean dispatchBack(@Nullable Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if (dispatchBack(active(fragment.getChildFragmentManager()))) {
            return true;
        }
        return ((FragmentHelper) fragment).onBackPressedSupport();
    }
}
