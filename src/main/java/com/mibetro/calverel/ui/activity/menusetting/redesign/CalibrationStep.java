/*
 * Contract for one calibration step: its texts, button label, skip and first-step flags, and
 * message handling.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.os.Message;

interface CalibrationStep {
    String getTitle();

    boolean isSkippable();

    int getButtonTextRes();

    boolean handleMessage(Message msg);

    boolean isFirstStep();

    String getDescription();
}
