/*
 * Shows upload progress in a centered, untitled dialog that the back key cannot close. Views are
 * bound in onCreate, so updateProgress must only be called after the dialog has been created.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class PathUploadingDialog extends Dialog {

    private RoundProgressBar progressBar;

    private TextView messageView;

    public PathUploadingDialog(Context context) {
        // Without a theme argument the R.style.FeedDownloadProgress theme is used.
        this(context, R.style.FeedDownloadProgress);

    }

    public PathUploadingDialog(Context context, int theme, int gravity, int margin) {
        super(context, theme);
    }

    public PathUploadingDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutResId());
        bindViews(getWindow());
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up back events, so the dialog ignores
                // back; other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(R.id.progress);
        messageView = window.findViewById(R.id.text);
    }

    public void updateProgress(int percent, String message) {
        // percent goes to the bar unchanged; no clamping is done here.
        progressBar.setProgress(percent);
        messageView.setText(message);
    }

    private int getLayoutResId() {
        return R.layout.dialog_path_uploading;
    }
}
