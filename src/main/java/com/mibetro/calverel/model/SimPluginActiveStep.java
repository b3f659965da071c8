/*
 * A plain holder of resource ids and a click listener describing one step, filled and read by
 * outside code.
 */
package com.mibetro.calverel.model;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class SimPluginActiveStep {
    @DrawableRes
    public int icon;
    @StringRes
    public int title;
    @StringRes
    public int text1;
    @StringRes
    public int text2;
    @StringRes
    public int text2Flags;

    public View.OnClickListener clickListener;
}
