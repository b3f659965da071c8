package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

import com.mibetro.midrive.base.ui.view.ActionDialog;

/**
 * An ActionDialog with a fixed window width, for wide screens such as landscape playback, where
 * the full-width dialog of ActionDialog would stretch too far.
 */
public class LargeActionDialog extends ActionDialog {

    public LargeActionDialog(Context context) {
        super(context);
    }

    /**
     * The window width in dp; 0 or less keeps ActionDialog's full width. Subclasses set it.
     */
    public int getDialogWidth() {
        return 0;
    }

    @Override
    public void show() {
        super.show();
        int widthDp = getDialogWidth();
        if (widthDp > 0 && getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                    getContext().getResources().getDisplayMetrics());
            getWindow().setAttributes(attributes);
        }
    }
}
