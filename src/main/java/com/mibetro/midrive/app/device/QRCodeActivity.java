/*
 * Scans QR codes with an embedded capture fragment and acts on the decoded text. For a web URL,
 * the JSON in its "data" query parameter is read for a device type and model and offered to the
 * platform plugins that support that type. If no plugin takes it, a dialog shows the URL and can
 * open it in another app. Any other text gets an illegal-code dialog. Retrying, cancelling or a
 * plugin callback restarts the preview after a delay of 500, and only one result dialog exists at
 * a time.
 */
package com.mibetro.midrive.app.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Map;

import org.json.JSONObject;

@Route(path = "/app_second/qrcode", group = "app_second", extras = 1)
public class QRCodeActivity extends BaseActivity {

    private static final String TAG = "QRCodeActivity";
    private com.zijunlin.zxing.CaptureFragment captureFragment;
    private ActionDialog resultDialog;

    /**
     * Moves the custom title bar down by the status-bar height, because onCreate makes the bar
     * transparent, and makes the back arrow act like the back key.
     */
    private void setupTitleBar(String title) {
        View titleContent = findViewById(R.id.add_act_title_content);
        RelativeLayout.LayoutParams titleContentParams = (RelativeLayout.LayoutParams) titleContent.getLayoutParams();
        titleContentParams.topMargin = ImmersionBar.getStatusBarHeight(this);

        ImageView back = (ImageView) findViewById(R.id.add_act_title_return);
        TextView titleView = (TextView) findViewById(R.id.add_act_title);
        titleView.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true only when a plugin that supports the decoded type and model accepts the
     * payload. Plugins are tried in map order until one returns true.
     */
    private boolean handlePluginQrCode(String url, String data) {
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(this).getPlatformPlugins();
        try {
            DeviceType dt = new DeviceType();
            JSONObject jsonObject = new JSONObject(data);
            String deviceTypeStr = jsonObject.optString("deviceType");
            // A missing field defaults to 0, so {"deviceType":"3"} gives type 3, model 0.
            // Non-numeric values or invalid JSON throw, and the catch below returns false.
            int deviceType = TextUtils.isEmpty(deviceTypeStr) ? 0 : Integer.parseInt(jsonObject.optString("deviceType"));
            int deviceModel = TextUtils.isEmpty(jsonObject.optString("deviceModel")) ? 0 : Integer.parseInt(jsonObject.optString("deviceModel"));
            dt.setModule(deviceModel);
            dt.setType(deviceType);
            if (platformPluginMap != null && platformPluginMap.size() > 0) {
                for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
                    if (platformPlugin.supportList().contains(dt)) {
                        // The plugin receives a callback that restarts the preview, so it can hand
                        // scanning back when it is done with the code.
                        if (platformPlugin.handleQRCode(this, data, new functions.ThrowingRunnable() {
                            @Override
                            public void run() throws Exception {
                                resumeScanning(500);
                            }
                        })) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void handleScanResult(String url) {
        LogUtils.d("qrcode:" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            boolean handle = handlePluginQrCode(url, uri.getQueryParameter("data"));
            if (handle) {
                return;
            }
            String message = getString(R.string.web_access_address) + "\n" + url;
            // Any earlier dialog is dismissed before the new one replaces it, keeping one result
            // dialog at a time.
            if (resultDialog != null) {
                resultDialog.dismiss();
            }
            resultDialog = new ActionDialog(this);
            resultDialog.setMessage(message);
            resultDialog.setRightButton(getString(R.string.web_access), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // finish runs only if startActivity does not throw, for example when no
                        // app can open the URL; otherwise this screen stays.
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            resultDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeScanning(500);
                }
            });
            resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resumeScanning(500);
                }
            });
            resultDialog.show();
        } else {
            showIllegalCodeDialog(url);
        }
    }

    public void resumeScanning(long delay) {
        // Null before initCapture and after onDestroy, in which case nothing restarts.
        if (captureFragment != null) {
            captureFragment.restartPreviewAfterDelay(delay);
        }
    }

    public void initCapture() {
        captureFragment = new com.zijunlin.zxing.CaptureFragment();
        // replace with a tag leaves a single capture fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();
        captureFragment.setAnalyzeCallback(new com.zijunlin.zxing.AnalyzeCallback() {
            @Override
            public void onOpenCameraError(Exception e) {
                showSnack(getString(R.string.camera_error_tip));
            }

            @Override
            public void onAnalyzeSuccess(String s, Bitmap bitmap) {
                // Decoded text is trimmed first, so surrounding whitespace does not defeat the URL
                // prefix check.
                handleScanResult(s.trim());
            }

            @Override
            public void onPreviewError(Exception e) {
                showSnack(getString(R.string.camera_error_check_tip));
            }
        });

        showScanHint();
    }

    public void showIllegalCodeDialog(String code) {
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        resultDialog = new ActionDialog(this);
        // The raw code is substituted into the localized format string.
        resultDialog.setMessage(String.format(getString(R.string.illegal_qrcode), code));
        String goBack = getString(R.string.goback);
        // Go back closes the scanner, while retry and cancel both resume scanning.
        resultDialog.setLeftButton(goBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeScanning(500);
            }
        });
        resultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeScanning(500);
            }
        });
        resultDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        hideTitleContainer();
        setContentLayout(R.layout.activity_qrcode);
        setupTitleBar(getString(R.string.scan_qc));

        initCapture();
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes a late resumeScanning call, such as from a plugin callback,
        // do nothing.
        super.onDestroy();
        captureFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }

    private void showScanHint() {
        // Depends on initCapture having created captureFragment just before.
        captureFragment.setTipText(getString(R.string.scan_qc_info));
    }

    private void setupStatusBar() {
        ImmersionBar.with(this).transparentBar().init();
    }
}
