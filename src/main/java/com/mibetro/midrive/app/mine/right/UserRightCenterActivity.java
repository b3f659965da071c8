/*
 * Shows the state of the account's data download task and lets the user create it, refresh it,
 * copy its URL or delete the account. onCreate binds the views and immediately calls
 * refreshDataInfo. Every server call (AccountDataDownloader, DownloadUrlRefresher,
 * DataDownloadCreator) returns through a ResultCallback that hides the loading indicator and, on
 * success, passes the result to updateDataView. updateDataView stores that result in
 * accountDataDownload, and the next refresh reads it to choose between requesting a new download
 * and refreshing the URL. Deleting asks for confirmation first, then closes the account and tells
 * the application the login state changed.
 */
package com.mibetro.midrive.app.mine.right;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import app.account.AccountCloser;
import app.account.AccountDataDownloader;
import app.account.DataDownloadCreator;
import app.account.DownloadUrlRefresher;

import callback.ResultCallback;

@Route(path = "/app_third/user_right", group = "app_third", extras = 1)
public class UserRightCenterActivity extends BaseActivity implements View.OnClickListener {

    private View currentDataView;
    private TextView dataDetailView;
    private View dataTipView;
    private TextView deleteView;
    private TextView downloadView;
    private View refreshView;

    /**
     * Last result given to updateDataView; it is null until the first response, so the refresh run
     * from onCreate always takes the request branch.
     */
    private AccountDataDownload accountDataDownload;

    /**
     * Copies the shown text of dataDetailView to the clipboard; updateDataView attaches this
     * listener only while a download URL is shown and removes it in the creating state.
     */
    View.OnLongClickListener copyListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", dataDetailView.getText());
            clipboardManager.setPrimaryClip(clipData);
            showSnack(getString(R.string.user_right_center_copied));
            // Returning true marks the long click as consumed, so no plain click follows it.
            return true;
        }
    };

    /**
     * Bound to the download button; asks DataDownloadCreator to create a download request and
     * renders whatever it returns. On error only the message is shown and the view keeps its
     * current state.
     */
    private void fetchDataInfo() {
        showLoading();
        new DataDownloadCreator(this, new ResultCallback<AccountDataDownload>() {

            @Override
            public void onResponse(AccountDataDownload accountDataDownload) {
                hideLoading();
                updateDataView(accountDataDownload);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }
        }).createDownloadRequest();
    }

    /**
     * Runs only from the delete dialog's confirm button. On success no view is updated here; the
     * application is told the login state changed instead.
     */
    private void deleteAccountData() {
        showLoading();
        new AccountCloser(this, new ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                hideLoading();
                BaseApplication.fromContext(UserRightCenterActivity.this).onLoginStateChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }
        }).closeAccount();
    }

    private void bindViews() {
        downloadView = findViewById(R.id.download);
        deleteView = findViewById(R.id.delete);

        currentDataView = findViewById(R.id.current_data);
        dataDetailView = findViewById(R.id.data_detail);
        dataTipView = findViewById(R.id.data_tip);
        refreshView = findViewById(R.id.refresh);

        downloadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_right_center);
        setTitle(R.string.user_right_center);
        bindViews();
        refreshDataInfo();
    }

    /**
     * Chooses the call from the stored task. No task, no status, or status 1 asks
     * AccountDataDownloader for a new download; any other status, including 3, asks
     * DownloadUrlRefresher for a fresh URL. Example: a stored status of 2 leads to
     * refreshDownloadUrl, while stored null leads to requestDataDownload with the creating message
     * on the loading indicator.
     */
    private void refreshDataInfo() {
        showLoading();

        ResultCallback<AccountDataDownload> callback = new ResultCallback<AccountDataDownload>() {

            @Override
            public void onResponse(AccountDataDownload accountDataDownload) {
                hideLoading();
                UserRightCenterActivity.this.updateDataView(accountDataDownload);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }
        };

        boolean shouldRequestDataDownload = (accountDataDownload == null || accountDataDownload.getStatus() == null
                || accountDataDownload.getStatus().intValue() == 1);

        // Only the request branch gets a message; the refresh branch shows the indicator with
        // null.
        String progressMsg = shouldRequestDataDownload ? getString(R.string.user_right_center_creating) : null;
        showLoading(progressMsg);

        if (shouldRequestDataDownload) {
            new AccountDataDownloader(this, callback).requestDataDownload();
        } else {
            new DownloadUrlRefresher(this, callback).refreshDownloadUrl();
        }
    }

    /**
     * Three states. No task (null data, null status or status 3) hides the task panel and the
     * refresh button and makes the download button wrap its content. Status 1 shows the creating
     * text, disables download and hides the tip. Any other status shows the URL, copyable by long
     * click, with the tip visible and download enabled. Whenever a task exists the download button
     * width is set to 0 instead.
     */
    public void updateDataView(AccountDataDownload data) {
        this.accountDataDownload = data;
        if (data == null || data.getStatus() == null || data.getStatus().intValue() == 3) {
            // no data download task
            currentDataView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            downloadView.setEnabled(true);
            ViewGroup.LayoutParams layoutParams = downloadView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            downloadView.setLayoutParams(layoutParams);
        } else {
            // has a data download task
            currentDataView.setVisibility(View.VISIBLE);
            if (data.getStatus().intValue() == 1) {
                // creating
                dataDetailView.setText(R.string.user_right_center_creating);
                dataDetailView.setGravity(Gravity.CENTER);
                dataDetailView.setOnLongClickListener(null);
                refreshView.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.GONE);
                downloadView.setEnabled(false);
            } else {
                // url is present
                dataDetailView.setGravity(Gravity.CENTER_VERTICAL);
                dataDetailView.setText(data.getDownloadUrl());
                dataDetailView.setOnLongClickListener(copyListener);
                refreshView.setVisibility(View.VISIBLE);
                dataTipView.setVisibility(View.VISIBLE);
                downloadView.setEnabled(true);
            }

            ViewGroup.LayoutParams layoutParams = downloadView.getLayoutParams();
            layoutParams.width = 0;
            downloadView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download) {
            fetchDataInfo();
        } else if (v.getId() == R.id.delete) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setTitle(getString(R.string.user_right_center_del_alert_title));
            dialog.setMessage(getString(R.string.user_right_center_del_alert_message), Gravity.START | Gravity.TOP);
            dialog.setRightButton(getString(R.string.delete), R.color.auxiliary_remind_red, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccountData();
                }
            });
            // Cancel passes no listener, so it only closes the dialog.
            dialog.setLeftButton(getString(R.string.cancel), R.color.black_70, null);
            dialog.show();
        } else if (v.getId() == R.id.refresh) {
            refreshDataInfo();
        }
    }
}
