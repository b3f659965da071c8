/*
 * Shows a title and a message on a white card with 20dp rounded corners, in a window that fills
 * the screen. setContent must be called before the window is set up, because setupWindow copies
 * both strings into the views once.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class TextTipDialog extends BaseDialog {

    private String title;
    private String message;
    private View background;
    private TextView titleView;
    private TextView messageView;

    protected TextTipDialog(Context context,int theme) {
        super(context,theme);
    }

    @Override
    public void setupWindow(Window window) {
        background = window.findViewById(R.id.bg);
        titleView = window.findViewById(R.id.text1);
        messageView = window.findViewById(R.id.text2);

        // The card's rounded white background is built in code rather than taken from the layout.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DensityUtils.dpToPx(20));
        shape.setColor(ContextCompat.getColor(getContext(),R.color.white));
        background.setBackground(shape);
        // Sets the card's top bound directly to 44dp.
        background.setTop(DensityUtils.dpToPx(44));
        titleView.setText(title);
        messageView.setText(message);
    }

    public void setContent(String title,String message){
        this.title = title;
        this.message = message;
    }

    @Override
    public void show() {
        // After super.show, the window is resized to fill the screen, replacing the width and
        // height given by the style.
        super.show();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Passes the two ints to the BaseDialog constructor together with the TpDialog style.
     */
    public TextTipDialog(Context context,int _x,int _y) {
        super(context,R.style.TpDialog,_x,_y);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pre;
    }

}
