package com.mibetro.midrive.base.ui.fragmentation;

import android.os.Bundle;

/**
 * What a fragment on a stack managed by SupportActivity / BaseStackFragment offers: back handling,
 * visibility callbacks and results between stacked fragments.
 */
public interface FragmentHelper {

    /**
     * Back press while this fragment is on top.
     *
     * @return true when the fragment handled it, false to let the stack pop
     */
    boolean onBackPressedSupport();

    /** Called once, the first time the fragment becomes visible. */
    void lazyInit();

    /** Called each time the fragment becomes visible to the user. */
    void onVisible();

    /** Called each time the fragment stops being visible to the user. */
    void onInvisible();

    /** Result of a fragment started with startForResult, delivered when it is popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** Sets the result delivered to the fragment that started this one for a result. */
    void setFragmentResult(int resultCode, Bundle bundle);

    /** Called when this fragment is started again while already on the stack. */
    void onNewBundle(Bundle args);
}
