/*
 * Shows download progress in a centered, untitled dialog with a round progress bar, a message and
 * a status icon. Its views are found in onCreate, so updateProgress and showResult work only after
 * the dialog has been created. updateProgress hides the icon while progress runs, and showResult
 * fills the bar and shows a success or failure icon.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class DownloadProgressDialog extends Dialog {

    private RoundProgressBar progressBar;

    private TextView messageView;

    private ImageView statusView;

    private Context context;

    public DownloadProgressDialog(Context context) {
        // Without a theme argument the R.style.ProgressDialog theme is used.
        this(context, R.style.ProgressDialog);

    }

    public DownloadProgressDialog(Context context, int theme, int gravity, int margin) {
        super(context, theme);
    }

    public DownloadProgressDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    public DownloadProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.ProgressDialog);
        // Cancel behavior and listener are applied directly after the super call.
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before setContentView, which Android enforces by throwing
        // otherwise.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutResId());
        bindViews(getWindow());
    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(R.id.progress);
        messageView = window.findViewById(R.id.text);
        statusView = window.findViewById(R.id.status);
    }

    public void updateProgress(int percent, String message) {
        statusView.setVisibility(View.GONE);
        progressBar.setProgress(percent);
        messageView.setText(message);
    }

    public void showResult(boolean success, String message) {
        // The bar is forced to 100 for both outcomes; only the icon tells success from failure.
        progressBar.setProgress(100);
        statusView.setVisibility(View.VISIBLE);
        statusView.setImageResource(success ? R.mipmap.ic_dailog_download_success : R.mipmap.ic_dialog_download_fail);
        messageView.setText(message);
    }

    private int getLayoutResId() {
        return R.layout.feed_dialog_download;
    }
}
