/*
 * Shows a QR code for the customer-contact URL held in the app configs, drawn with a logo bitmap.
 * initViews moves the back button below the status bar, renders the code through an Rx chain and
 * wires the long press. A long press asks for storage write permission. Once it is granted, the
 * screen renders the same code again, writes it as a JPEG, asks the media scanner to index it and
 * shows a success snackbar. The display path and the save path each render their own bitmap;
 * nothing is shared between them.
 */
package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;

import qrcode.QrCodeUtils;

@Route(group = "app_second",path = "/app_second/app/customerService")
public class CustomerServiceActivity extends BaseActivity {

    @SuppressLint("CheckResult")
    private void initViews() {
        ImageView ivBack = findViewById(R.id.ivBack);
        // The top margin equals the status bar height so the back icon is not drawn under the
        // status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
        layoutParams.topMargin = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setOnClickListener(v -> onBackClick(v));
        TextView tvOfficialAccountsName = findViewById(R.id.tvOfficialAccountsName);
        ImageView ivQrCode = findViewById(R.id.ivQrCode);
        // Renders a 250 dp square, converted to pixels for the screen density (about 750 px at
        // 3x), in black. Errors go to the ignoring consumer, so a failed render leaves the image
        // empty.
        Observable
                .just(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl)
                .map(qrContent -> {
                    // 二维码大小转换成像素
                    float qrSize = 250;
                    int qrSizePixel = (int) DensityUtils.dpToPx(getResources(), qrSize);
                    int qrForegroundColor = Color.BLACK;
                    Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.mipmap.qrcode_70mai_logo);
                    // 二维码含有logo
                    return QrCodeUtils.createQrCode(qrContent, qrSizePixel, qrForegroundColor, logoBm);
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(ivQrCode::setImageBitmap, RxSchedulers.ignoreErrorConsumer);
        // A long press saves the code to storage once permission is granted; see onQrLongClick.
        ivQrCode.setOnLongClickListener(v -> onQrLongClick(v));
        tvOfficialAccountsName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvOfficialAccountsName.setOnClickListener(v -> onAccountNameClick(v));
    }

    /**
     * Writes to a fixed file name, so each save overwrites the last one. It uses the public DCIM
     * folder, or the app root when DCIM is missing. After an exception, or if compress returns
     * false, nothing is emitted, so no success message follows.
     */
    private Observable createSaveObservable() {
        return Observable.create(emitter -> {
            File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (parentDir == null || !parentDir.exists()) {
                parentDir = new File(FileUtil.getAppRootPath());
            }
            File qrCodeFile = new File(parentDir, "examplebrand_official_accounts.jpg");
            try (FileOutputStream out = new FileOutputStream(qrCodeFile)) {
                // 二维码大小转换成像素
                float qrSize = 250;
                int qrSizePixel = (int) DensityUtils.dpToPx(getResources(), qrSize);
                int qrForegroundColor = Color.BLACK;
                Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.mipmap.qrcode_70mai_logo);
                // 二维码含有logo
                Bitmap qrBitmap = QrCodeUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.contactCustomerUrl, qrSizePixel, qrForegroundColor, logoBm);
                boolean ret = qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                if (ret) {
                    emitter.onNext(qrCodeFile);
                    emitter.onComplete();
                }
            } catch (Exception ex) {
                emitter.onComplete();
                ex.printStackTrace();
            }
        });
    }

    /**
     * Asks the media scanner to index the saved file so it shows up in gallery apps. The returned
     * file URI is the value onSaveSuccess receives.
     */
    private Uri scanMediaFile(File file) throws Exception {
        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return uri;
    }

    /**
     * Chains the write, the scan and the snackbar. When the save observable completes without
     * emitting, the map and the success step never run.
     */
    private void saveQrCodeImage() throws Exception {
        createSaveObservable()
                .map(f -> scanMediaFile((File) f))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(o -> onSaveSuccess(o));
    }

    /**
     * Shows the success snackbar only for a non-null URI from scanMediaFile.
     */
    private void onSaveSuccess(Object o) throws Exception {
        if (o != null) {
            showSnack(getString(R.string.common_save_success));
        }
    }

    /**
     * The save runs only once WRITE_EXTERNAL_STORAGE is granted. Returning false leaves the long
     * press unconsumed.
     */
    private boolean onQrLongClick(View v) {
        runWithPermissions(() -> {
            // 申请SD卡权限后，保存二维码图片
            saveQrCodeImage();
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return false;
    }

    private static void onAccountNameClick(View v) {
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_customer_service);
        initViews();
    }
}
