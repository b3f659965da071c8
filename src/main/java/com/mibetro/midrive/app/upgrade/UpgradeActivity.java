/*
 * Shows the app upgrade screen. It fetches OTA info for the installed version and displays either
 * a latest-version notice or the new version's details and remarks, then handles download, install
 * and deletion of the package file. checkUpgrade starts the request, and results come back through
 * UpgradeResultRunnable or UpgradeFailureRunnable posted on the activity's handler. applyOtaInfo
 * sets otaInfo before any download or install code reads it. updateInstallButton rebinds the
 * action button and the title-bar action whenever the cached package appears or disappears.
 * Force-update mode disables the return button and back press.
 */
package com.mibetro.midrive.app.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.ota.OtaAdapter;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;

public class UpgradeActivity extends BaseActivity {

    private final static String TAG = UpgradeActivity.class.getSimpleName();

    /**
     * Kept as a field so onPause can dismiss it.
     */
    private ActionDialog cancelConfirmDialog;

    private View newerView;
    private TextView newerVersionText;
    private View infoView;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private RecyclerView remarkList;
    private TextView actionButton;

    /**
     * Set only in applyOtaInfo; startDownload and updateInstallButton are reached only after
     * showUpgradeInfo and rely on it being set.
     */
    private AppOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private HorizontalProgressDialog downloadDialog;

    /**
     * Read from saved state or the "forceUpdate" intent extra and written back in
     * onSaveInstanceState, so it survives recreation.
     */
    private boolean forceUpdate;

    private CloudDownloadHelper downloadHelper;

    /**
     * The Boolean is ignored; the button state is rebuilt from whether the cached file exists.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean downloaded) throws Exception {
            updateInstallButton();
        }
    };

    private String getCurrentVersion() {
        PackageManager manager = getPackageManager();
        try {
            // "1.4.0+7" becomes "1.4.0"; "" is returned if the lookup fails.
            return manager.getPackageInfo(getPackageName(), 0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = (TextView) findViewById(R.id.newer_version);
        infoView = findViewById(R.id.info);
        versionText = (TextView) findViewById(R.id.version);
        versionDateText = (TextView) findViewById(R.id.version_date);
        versionSizeText = (TextView) findViewById(R.id.version_size);
        remarkList = (RecyclerView) findViewById(R.id.remark);
        actionButton = (TextView) findViewById(R.id.btn);
        // Does nothing on click; updateInstallButton replaces this listener once OTA info is
        // shown.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
    }

    private void handleCheckResult(long start, MaiCommonResult<AppOtaInfo> result) throws Exception {
        // Server info is saved under "saved.ota.info" only when it flags a new version.
        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getNewVersion()) {
            PreferenceUtils.putDefaultValue(UpgradeActivity.this, "saved.ota.info", JSON.toJSONString(result.resultBodyObject));
        }
        // Keep the loading state visible for at least 500 ms
        long duration = System.currentTimeMillis() - start;
        // Keeps loading visible for 500 ms in total. Example: a response after 120 ms is shown
        // after a further 380 ms, and one after 700 ms is shown at once.
        long delay = duration < 500L ? (500L - duration) : 0L;
        handler.postDelayed(new UpgradeResultRunnable(UpgradeActivity.this, result), delay);
    }

    private void handleCheckError(long start, Throwable throwable) throws Exception {
        long duration = System.currentTimeMillis() - start;
        long delay = duration < 500L ? (500L - duration) : 0L;
        // Failures get the same minimum loading time.
        handler.postDelayed(new UpgradeFailureRunnable(UpgradeActivity.this), delay);
    }

    private void startDownload() {
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.downloading));
        downloadDialog.setPercentAndProgress("", 0);
        // Cancelling the progress dialog stops the download for this file's URL.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
            }
        });
        // Closing stops the download for the URL first, then asks whether to cancel for good.
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
                cancelConfirmDialog = new ActionDialog(UpgradeActivity.this);
                cancelConfirmDialog.setMessage(getString(R.string.download_cancel_confirm));
                cancelConfirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing not to cancel starts downloadSingle again with the same dialog
                        // and callback.
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                cancelConfirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming cancels the progress dialog, and its cancel listener cancels
                        // the URL again.
                        downloadDialog.cancel();
                    }
                });
                // Dismissing the confirmation counts as not cancelling, so the download starts
                // again.
                cancelConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                cancelConfirmDialog.show();
            }
        });
        downloadDialog.show();
        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    public void updateInstallButton() {
        // The cached file for the URL sets the button state: if it is present, install and delete;
        // if it is absent, download.
        final File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            actionButton.setText(R.string.install_now);
            setTitleBarMoreAction(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ActionDialog confirmDialog = new ActionDialog(UpgradeActivity.this);
                    confirmDialog.setMessage(UpgradeActivity.this.getString(R.string.vesion_delete_confirm));
                    confirmDialog.setLeftButton(getString(R.string.cancel), null);
                    confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Calling itself after the delete switches the button back to download
                            // and hides the delete action.
                            updateInstallButton();
                            showSnack(getString(R.string.delete_success));
                        }
                    });
                    confirmDialog.show();
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                    LogUtils.e(TAG, "com.mibetro.midrive.app.eu.fileprovider  " + file.getAbsolutePath());
                    Uri uri = null;
                    // From API 24, file URIs cannot be shared with another app, so a content URI
                    // from FileProvider is used with a read grant. Older versions pass the file
                    // URI directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            uri = FileProvider.getUriForFile(UpgradeActivity.this, "com.mibetro.midrive.app.eu.fileprovider", file);
                        } catch (NullPointerException e) {
                            showSnack(getString(R.string.install_fail));
                            return;
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        } else {
            actionButton.setText(R.string.downloada_now);
            hideTitleBarMore();
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
    }

    public void checkUpgrade() {
        showLoading();
        final long start = System.currentTimeMillis();
        addDisposable(MiDriveApi.getOtaInfo(getCurrentVersion())
                .subscribe(result -> handleCheckResult(start, result),
                        throwable -> handleCheckError(start, throwable)));

    }

    public void showNoUpdate() {
        // Only the current version line is shown; details, remarks and the action button are
        // hidden.
        newerView.setVisibility(View.VISIBLE);
        newerVersionText.setText(getString(R.string.version_new, getCurrentVersion()));
        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showUpgradeInfo() {
        newerView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // A missing release time shows today's date instead.
        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        // With no size, the size text is left unchanged.
        if (otaInfo.getFileSize() != null) {
            versionSizeText.setText(FileUtil.formatSize(otaInfo.getFileSize(), "B", 2));
        }
        remarkList.setAdapter(new OtaAdapter() {
            @Override
            protected List<OtaItem> getItems() {
                List<OtaItem> items = new ArrayList<>();
                List<String> remarks = new ArrayList<>();
                if (!TextUtils.isEmpty(otaInfo.getDesc())) {
                    // Each line of the description becomes one remark. Example: "Fix A\nFix B"
                    // gives the label, then "Fix A" and "Fix B". A description made only of
                    // newlines splits into zero parts and shows nothing.
                    String[] parts = otaInfo.getDesc().split("\n");
                    if (parts.length > 0) {
                        remarks = Arrays.asList(parts);
                    }
                }
                // The label is added only when at least one remark exists.
                if (remarks.size() > 0) {
                    items.add(new LabelItem(getString(R.string.upgrade_remark_laber)));
                }
                for (String remark : remarks) {
                    items.add(new RemarkItem(remark));
                }
                return items;
            }

            @Override
            protected boolean isDotVisible() {
                return false;
            }
        });
        updateInstallButton();
    }

    @Override
    public void onBackPressedSupport() {
        // In force-update mode back press does nothing.
        if (!forceUpdate) {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ota);
        setTitle(R.string.app_upgrade);
        // The locale is fixed, so formatted dates do not depend on the device's language.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);
        if (savedInstanceState != null) {
            forceUpdate = savedInstanceState.getBoolean("forceUpdate", false);
        } else {
            forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        }

        boolean enableSelfRenewal = MiDrive.getFromContext(UpgradeActivity.this).isFeatureEnabled("self-renewal");
        if (!enableSelfRenewal) {
            try {
                String packageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String packageName = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            finish();
        }
        // Downloaded packages are cached under the "ota" then "app" subpath.
        downloadHelper = new CloudDownloadHelper(this, "ota" + File.separator + "app", 1);

        if (forceUpdate) {
            hideTitleBarReturn();
        }
        initViews();
        checkUpgrade();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the confirmation and cancels the progress dialog, which stops
        // the download through its cancel listener.
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("forceUpdate", forceUpdate);
    }

    public void applyOtaInfo(AppOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        // Even when the server flags a new version, the upgrade details appear only if
        // VersionUtils finds it newer than the installed one.
        if (VersionUtils.hasNewerVersion(getCurrentVersion(), otaInfo.getVersion())) {
            showUpgradeInfo();
        } else {
            showNoUpdate();
        }
    }

    public void showLoadError() {
        showNetStatus(0);
    }
}
