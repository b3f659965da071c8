package com.mibetro.midrive.base.ui.helper;

/**
 * Events of a page's select mode, where the title bar is replaced by a cancel button, a title and
 * an option button.
 */
public interface SelectModeCallback {

    /** Select mode was left. */
    void onCancel();

    /** Every item should be selected. */
    void onSelectAll();

    /** The option button of the select mode bar was tapped; by default it selects all. */
    default void onOptionClick() {
        onSelectAll();
    }
}
