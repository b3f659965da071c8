package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseFragment;

/**
 * Base of the app module's fragments hosted in the main tabs; everything comes from BaseFragment.
 */
public abstract class AppBaseFragment extends BaseFragment {
}
