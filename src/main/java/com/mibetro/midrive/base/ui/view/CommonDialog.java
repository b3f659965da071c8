package com.mibetro.midrive.base.ui.view;

import android.content.Context;

/**
 * Notice dialog with a title, a text and two buttons, set up by name: an ActionDialog whose
 * setters read as the callers' "title text" and "content".
 */
public class CommonDialog extends ActionDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setContent(CharSequence content) {
        setMessage(content);
    }
}
