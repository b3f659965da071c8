/*
 * An abstract dialog base that fixes the window's look and placement. onCreate drops the title
 * bar, centres the window, inflates the layout the subclass names through layoutId() and then
 * hands the window to initViews() so the subclass can find its views. Every show() stretches the
 * window to full width, wraps its height and shifts it vertically by the stored yOffset.
 * Timer-based helpers show the dialog for a set time or open the soft keyboard after a short
 * delay.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.midrive.app.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDialog extends Dialog implements DialogInterface {


    private Context context;
    /**
     * Vertical shift in pixels written to the window's y attribute on each show; stays 0 unless a
     * constructor taking yOffset sets it.
     */
    private int yOffset = 0;


    /**
     * AlertDialog style, centred, no vertical shift.
     */
    protected BaseDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected BaseDialog(Context context, int themeResId) {
        this(context, themeResId, Gravity.CENTER, 0);
    }

    protected BaseDialog(Context context, int themeResId, int gravity, int yOffset) {
        super(context, themeResId);
        this.context = context;
        this.yOffset = yOffset;
    }

    /**
     * yOffset is left at 0 here.
     */
    protected BaseDialog(Context context, boolean cancelable, OnCancelListener onCancelListener) {
        super(context, R.style.AlertDialog);
        this.setCancelable(cancelable);
        this.setOnCancelListener(onCancelListener);
        this.context = context;
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener onCancelListener
            , int gravity, int yOffset) {
        super(context, R.style.AlertDialog);
        this.setCancelable(cancelable);
        this.setOnCancelListener(onCancelListener);
        this.context = context;
        this.yOffset = yOffset;
    }

    /**
     * @param view
     * 软键盘的隐藏
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dismissal runs on a one-shot Timer task; cancelling the Timer inside that task ends its
     * thread once the job has run.
     */
    public void showForDuration(long durationMills) {
        show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                timer.cancel();
            }
        }, durationMills);
    }

    /**
     * @param view
     * 软键盘的展示
     */
    public void showKeyboard(final View view) {
        // The 200 ms wait gives the view time to be attached and focused before the keyboard is
        // forced open.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this has to come before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(layoutId());
        initViews(getWindow());
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, so these attributes are applied afterwards to the
        // window it built.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = yOffset;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public abstract int layoutId();

    public abstract void initViews(Window window);

}
