/*
 * Callback for a switch, given its new on or off state.
 */
package com.mibetro.calverel.ui.presenter;

public interface ToggleListener {
    void onSwitchChanged(boolean on);
}
