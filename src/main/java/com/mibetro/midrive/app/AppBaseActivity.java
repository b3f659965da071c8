/*
 * Declares an empty abstract base type that adds nothing to BaseFragment.
 */
package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class AppBaseActivity extends BaseFragment {
}
