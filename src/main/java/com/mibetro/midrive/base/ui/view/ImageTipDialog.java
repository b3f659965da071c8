/*
 * Base dialog that loads a fixed image-tip layout and leaves subclasses to find and wire its views
 * in setupWindow. Its position comes from a gravity, centre by default, and a vertical offset.
 * show applies that offset to the window together with a full-screen size.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;

public abstract class ImageTipDialog extends Dialog {
    private Context context;
    private int offsetY;
    private int gravity = Gravity.CENTER;

    /**
     * Uses the AlertDialog style with centre gravity and no vertical offset.
     */
    protected ImageTipDialog(Context context,
                       boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    protected ImageTipDialog(Context context,
                             boolean cancelable, DialogInterface.OnCancelListener cancelListener, int gravity, int y) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
        this.offsetY = y;
        this.gravity = gravity;
    }
    protected ImageTipDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected ImageTipDialog(Context context, int theme) {
        this(context,theme,Gravity.CENTER,0);
    }

    /**
     * The theme-based constructors end here, with centre gravity and a zero offset unless the
     * caller gives others.
     */
    protected ImageTipDialog(Context context, int theme, int gravity, int y) {
        super(context, theme);
        this.gravity = gravity;
        this.context = context;
        this.offsetY = y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(gravity);
        getWindow().setContentView(R.layout.dialog_image_tip_layout);
        // Runs after the layout is in place, so the subclass can look up its views.
        setupWindow(getWindow());
    }

    public abstract void setupWindow(Window window);

    @Override
    public void show() {
        // The attributes are changed after super.show, so the offset and the full-screen size
        // apply to the window that is shown.
        super.show();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = offsetY;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
}
