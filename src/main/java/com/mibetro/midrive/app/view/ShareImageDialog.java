/*
 * Previews a bitmap and lets the user save it to the gallery or share it. The constructor asks
 * BitmapUtils for a thumbnail byte array, which arrives through setImageBytes and which the in-app
 * share routes require. Depending on the app channel, sharing either opens a ShareActionDialog
 * whose choice reaches shareTo, or saves the image and hands the file to the system share.
 * shareCallback hides the loading state when a share starts and closes this dialog however the
 * share ends.
 */
package com.mibetro.midrive.app.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.utils.BitmapUtils;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

import callback.ShareCallback;

/**
 * Description: image share dialog
 */
public class ShareImageDialog extends BaseDialog {

    private final BaseActivity activity;
    private final Bitmap bitmap;
    private final ISnsManager snsManager;
    /**
     * The last file written by saveImage; shareImageFile checks that it still exists before
     * sharing.
     */
    private File imageFile;
    /**
     * Thumbnail bytes; null until the thumbnail callback runs, and shareTo does nothing while they
     * are null or empty.
     */
    private byte[] imageBytes;

    public ShareImageDialog(BaseActivity context, Bitmap bitmap) {
        super(context);
        activity = context;
        this.bitmap = bitmap;
        snsManager = BaseApplication.fromContext(activity).getSnsManager();
        // The thumbnail is delivered through setImageBytes rather than returned, so it may not be
        // ready when the dialog first shows.
        BitmapUtils.createThumbData(bitmap, 360, 360, 18, this::setImageBytes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_path_bitmap;
    }

    @Override
    public void setupWindow(Window window) {
        ((ImageView) window.findViewById(R.id.iv)).setImageBitmap(bitmap);
        findViewById(R.id.tv_share).setOnClickListener(this::onShareClick);
        findViewById(R.id.tv_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.iv_cancel).setOnClickListener(this::onCancelClick);
    }

    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onStart() {
            // Loading is shown just before the share call in shareTo.
            activity.hideLoading();
        }

        @Override
        public void onSuccess() {
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }

        @Override
        public void onError() {
            dismiss();
        }
    };

    private void setImageBytes(byte[] imageBytes) throws Exception {
        this.imageBytes = imageBytes;
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    /**
     * shareType comes from ShareActionDialog: 1 and 2 go to WeiXin with that number as the scene
     * argument, 3 to WB, 4 to QQ Zone and 5 to QQ; each first checks that the matching app is
     * installed and shows a snack if not.
     */
    private void shareTo(View view, int shareType) {
        if (imageBytes == null || imageBytes.length <= 0) {
            return;
        }
        if ((shareType == 1 || shareType == 2) && !snsManager.isWXInstalled(activity)) {
            activity.showSnack(activity.getString(R.string.wx_share_not_install));
            return;
        }
        if ((shareType == 5 || shareType == 4) && !snsManager.isQQInstalled(activity)) {
            activity.showSnack(activity.getString(R.string.qq_share_not_install));
            return;
        }
        if (shareType == 3 && !snsManager.isWBInstalled(activity)) {
            activity.showSnack(activity.getString(R.string.wb_share_not_install));
            return;
        }
        // Shown only after every check passes; an unknown type hides it again at once.
        activity.showLoading();
        switch (shareType) {
            case 1:
                snsManager.shareImgByWeiXin(activity, 1, bitmap,
                        null, null, imageBytes, shareCallback);
                break;
            case 2:
                snsManager.shareImgByWeiXin(activity, 2, bitmap,
                        null, null, imageBytes, shareCallback);
                break;
            case 3:
                snsManager.shareImgByWB(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 4:
                snsManager.shareImgByQQZone(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
            case 5:
                snsManager.shareImgByQQ(activity, bitmap, null, null, imageBytes, shareCallback);
                break;
            default:
                activity.hideLoading();
                break;
        }
    }


    private void onShareClick(View view) {
        // Only the channel matching CHANNEL_ITEM_2001001 gets the in-app share targets; every
        // other channel saves the image and uses the system share.
        if (BaseApplication.fromContext(activity).getChannelCode() == BaseApplication.CHANNEL_ITEM_2001001.longValue()) {
            ShareActionDialog dialog = new ShareActionDialog(activity, true);
            dialog.setShareTitle(activity.getString(R.string.share));
            dialog.setShareListener(this::shareTo);
            dialog.show();
        } else {
            shareImageFile();
        }
    }

    private void onSaveClick(View view) {
        Uri uri = saveImage();
        // A null uri means the save failed or the activity was finishing, and no message is shown.
        if (uri != null) {
            activity.showSnack(activity.getString(R.string.common_save_success));
        }
    }

    private Uri saveImage() {
        Uri uri = null;
        // Saves into the public DCIM folder, or the app root folder when DCIM does not exist; the
        // timestamp in the name keeps successive saves apart.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file == null || !file.exists()) {
            file = new File(FileUtil.getAppRootPath());
        }
        imageFile = new File(file,
                System.currentTimeMillis() + "-share_path.jpg");
        FileOutputStream fos = null;
        boolean isSaveSuccess = false;
        try {
            fos = new FileOutputStream(imageFile);
            // JPEG at quality 80; the result decides whether the uri is returned.
            isSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // The media scan broadcast lets the gallery pick up the new file; it is skipped, and
            // null returned, when the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                uri = Uri.fromFile(imageFile);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                return isSaveSuccess ? uri : null;
            }
        } catch (Exception e) {
            // Any failure opening or writing the stream ends in a null return.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Saves first so there is a file to share; the dialog closes even when saving fails.
     */
    private void shareImageFile() {
        Uri uri = saveImage();
        if (uri != null && !TextUtils.isEmpty(uri.toString()) && imageFile.exists()) {
            AppUtils.shareFile(activity, imageFile, "image/*");
        }
        dismiss();
    }
}
