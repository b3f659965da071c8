package com.mibetro.midrive.base.ui.fragmentation;

import androidx.annotation.AnimRes;

/**
 * App-wide settings for fragment stacks: the animations used when a fragment is started and popped.
 * Values set on getInstance() take effect at apply().
 */
public final class FragmentationConfig {

    private static final FragmentationConfig INSTANCE = new FragmentationConfig();

    private int pendingEnter;
    private int pendingExit;
    private int pendingPopEnter;
    private int pendingPopExit;

    private volatile int enter;
    private volatile int exit;
    private volatile int popEnter;
    private volatile int popExit;

    private FragmentationConfig() {
    }

    public static FragmentationConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param enter    the started fragment comes in
     * @param popExit  the popped fragment goes out
     * @param popEnter the fragment below comes back on pop
     * @param exit     the fragment below goes out on start
     */
    public synchronized FragmentationConfig setAnimators(@AnimRes int enter, @AnimRes int popExit,
                                                         @AnimRes int popEnter, @AnimRes int exit) {
        this.pendingEnter = enter;
        this.pendingPopExit = popExit;
        this.pendingPopEnter = popEnter;
        this.pendingExit = exit;
        return this;
    }

    public synchronized void apply() {
        enter = pendingEnter;
        exit = pendingExit;
        popEnter = pendingPopEnter;
        popExit = pendingPopExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
