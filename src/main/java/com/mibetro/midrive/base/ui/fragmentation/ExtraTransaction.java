package com.mibetro.midrive.base.ui.fragmentation;

import androidx.annotation.AnimRes;

/**
 * A start from one stacked fragment with its own animations instead of the app's
 * (FragmentationConfig); without setCustomAnimations it starts like BaseStackFragment.start.
 */
public class ExtraTransaction {

    private final BaseStackFragment from;
    private int enter;
    private int exit;
    private int popEnter;
    private int popExit;

    ExtraTransaction(BaseStackFragment from) {
        this.from = from;
        FragmentationConfig config = FragmentationConfig.getInstance();
        enter = config.getEnter();
        exit = config.getExit();
        popEnter = config.getPopEnter();
        popExit = config.getPopExit();
    }

    /**
     * @param enter    the started fragment comes in
     * @param popExit  the started fragment goes out when popped
     * @param popEnter this fragment comes back on pop
     * @param exit     this fragment goes out on start
     */
    public ExtraTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int popExit,
                                                @AnimRes int popEnter, @AnimRes int exit) {
        this.enter = enter;
        this.popExit = popExit;
        this.popEnter = popEnter;
        this.exit = exit;
        return this;
    }

    public void start(FragmentHelper to) {
        FragmentStack.start(from.getParentFragmentManager(), from, from.getId(), to, enter, exit, popEnter, popExit);
    }

    public void startForResult(FragmentHelper to, int requestCode) {
        FragmentStack.startForResult(from.getParentFragmentManager(), from, from.getId(), to, requestCode,
                enter, exit, popEnter, popExit);
    }
}
