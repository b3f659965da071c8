/*
 * Base for title-less dialogs anchored at the bottom by default, whose subclasses supply a layout
 * id and a setupWindow hook for the inflated views. onCreate applies the stored gravity and
 * content layout, then calls setupWindow. show applies the stored vertical offset, full width and
 * content height after the window appears. Helpers hide or show the soft keyboard and show the
 * dialog for a set time, each timed with a one-shot Timer that cancels itself after firing.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.midrive.base.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDialog extends Dialog implements DialogInterface {

    private Context mContext;
    /**
     * Written to the window's layout y in show; with bottom gravity it lifts the dialog away from
     * the bottom edge.
     */
    private int yOffset;
    private int gravity;

    public abstract int getLayoutId();

    public abstract void setupWindow(Window window);

    protected BaseDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected BaseDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    protected BaseDialog(Context context, int theme, int gravity, int yOffset) {
        super(context, theme);
        mContext = context;
        this.yOffset = yOffset;
        this.gravity = gravity;
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        yOffset = 0;
        gravity = Gravity.BOTTOM;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        mContext = context;
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener,int theme,int yOffset) {
        super(context, R.style.AlertDialog);
        this.yOffset = 0;
        gravity = Gravity.BOTTOM;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        mContext = context;
        this.yOffset = yOffset;
    }

    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * delay is in milliseconds; the task cancels its timer so the timer's thread ends after this
     * single run.
     */
    public void showAndDismissAfter(long delay){
        show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                timer.cancel();
            }
        }, delay);
    }

    public void showKeyboardDelayed(final View  view){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(gravity);
        getWindow().setContentView(getLayoutId());
        // Runs after the content is set, so subclasses can find their views in the window.
        setupWindow(getWindow());
    }

    @Override
    public void show() {
        // Attributes are set after super.show so they act on the window that was just made
        // visible.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.y = yOffset;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}
