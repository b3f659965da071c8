/*
 * Shows a centered progress dialog with a round progress bar and a message line that does not
 * close on outside taps. setupWindow finds both views in the window, after which setMessageText
 * and setProgressValue update them and show clears the window's decor background.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class DownloadProgressDialog extends BaseDialog {

    private RoundProgressBar progressBar;
    private TextView messageView;

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setupWindow(Window win) {
        progressBar = (RoundProgressBar) win.findViewById(R.id.progress_bar);
        messageView = (TextView) win.findViewById(R.id.tv_message);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Both setters silently do nothing while the views are still null, that is, before setupWindow
     * has found them.
     */
    public void setMessageText(String msg) {
        if (this.messageView != null) {
            this.messageView.setText(msg);
        }
    }

    public void setProgressValue(int progress) {
        if (messageView != null && progressBar != null) {
            this.progressBar.setProgress(progress);
            // The progress integer is passed as a string into the file_download_progress format,
            // so a progress of 42 fills its placeholder with "42".
            messageView.setText(getContext().getString(R.string.file_download_progress, String.valueOf(progress)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Dialog的对齐方式(注意不是让Dialog中的内容对齐)
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        super.show();
        getWindow().getDecorView().setBackground(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_progress_dialog;
    }
}
