/*
 * Callbacks a dialog owner forwards: hide, resume, pause and back press.
 */
package com.mibetro.calverel.ui.presenter;

public interface DialogListener {
    void onHide();

    void onResume();

    void onPause();

    void onBackPressed();
}
