/*
 * Decides whether to offer a switch of the camera's video codec and builds the prompt for it,
 * either as an ActionDialog or as a TipDialogContent wrapped in a FlowDialog. The constructor
 * fixes the codec spelling from the model type code. The public create methods then pick a prompt
 * from the Android SDK level and the current codec. Confirming a prompt goes through
 * applyCodecChange, which sends the new codec with one of three interactors and, on success, calls
 * the presenter's onRefresh. A per-suffix preference stores whether the user asked not to be
 * reminded, but the create methods do not read it themselves.
 */
package com.mibetro.calverel.ui.helper;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorE;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagPairInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVideoCodeInteractor;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.ui.presenter.impl.PresenterCallback;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.TipDialogContent;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import callback.ResultCallback;

import java.lang.ref.WeakReference;

/**
 * 视频质量设置提示 Helper 类
 */
public class CompressionSettingsHelper {

    /**
     * Model string compared literally against the fixed model names below; it also selects
     * calveRel and the codec spelling.
     */
    private String cameraModel;
    private CalveRel calveRel;
    /**
     * Held weakly so the helper does not keep a finished activity alive; every method that needs
     * the activity re-reads it and gives up once it has been cleared.
     */
    private WeakReference<BaseProjectActivity> activityRef;
    private final String dialogSuffix;
    /**
     * Codec values sent when a prompt is confirmed. Type code 1 uses lowercase "hevc"/"h264" and
     * every other code uses "H265"/"H264"; the create methods accept either spelling as the
     * current codec.
     */
    String hevcCodec = null;
    String h264Codec = null;


    public CompressionSettingsHelper(BaseProjectActivity activity, String cameraModel, String dialogSuffix) {
        activityRef = new WeakReference<>(activity);
        this.cameraModel = cameraModel;
        this.dialogSuffix = dialogSuffix;
        // Looked up once here; both create methods call supportCheckVideCode on it before building
        // any prompt.
        calveRel = CalveRelManager.getInstance(activity).findByPlugin(cameraModel);
        if (CalveRelUtils.getModelTypeCode(cameraModel) == 1) {
            hevcCodec = "hevc";
            h264Codec = "h264";
        } else {
            hevcCodec = "H265";
            h264Codec = "H264";
        }
    }

    /**
     * Resolution values for H264 on the nine listed models; any other model gets an empty array.
     * The first three models are matched by a separate if, and the else-if chain after it does not
     * match them, so their array is kept. For the two 2400-series names, a channel code of 2001001
     * or 2001002 selects the _inland_ array instead.
     */
    private String[] getH264Resolutions(BaseProjectActivity activity) {
        long channelCode = BaseApplication.fromContext(activity).getChannelCode();
        String[] mResolutionValues = new String[0];
        if ("MAIHisiCalveRel".equals(cameraModel) || "MAIHisiMirrorCalveRel".equals(cameraModel) || "MAIHisiDashCam2".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        }
        if ("MAI4KHisiDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(cameraModel)
                || "Mai2500HisiDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(cameraModel)
                || "Mai2401HisiDashCam".equals(cameraModel)) {
            mResolutionValues = (channelCode == 2001001L || channelCode == 2001002L)
                    ? activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values)
                    : activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
        }
        return mResolutionValues;
    }

    /**
     * Same lookup for H265, but as a single else-if chain, so the first model and the next two get
     * different arrays here. The same two channel codes select the _inland_ array for the
     * 2400-series names.
     */
    private String[] getH265Resolutions(BaseProjectActivity activity) {
        long channelCode = BaseApplication.fromContext(activity).getChannelCode();
        String[] mResolutionValues = new String[0];
        if ("MAIHisiCalveRel".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        } else if ("MAIHisiMirrorCalveRel".equals(cameraModel) || "MAIHisiDashCam2".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(cameraModel)
                || "Mai2500HisiDashCam".equals(cameraModel)) {
            mResolutionValues = activity.getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(cameraModel)
                || "Mai2401HisiDashCam".equals(cameraModel)) {
            mResolutionValues = (channelCode == 2001001L || channelCode == 2001002L)
                    ? activity.getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values)
                    : activity.getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
        }
        return mResolutionValues;
    }


    /**
     * The suppression flag is stored per suffix so callers don't share it. For example, suffix "a"
     * gives "com.mibetro.calverel.browser.dialog_a", while null or "" gives the base key.
     */
    private String getDialogKey() {
        return TextUtils.isEmpty(dialogSuffix) ?
                "com.mibetro.calverel.browser.dialog" :
                "com.mibetro.calverel.browser.dialog_" + dialogSuffix;
    }

    /**
     * 创建 H264 压缩视频提示对话框
     */
    private ActionDialog createH264CompressionDialog(PresenterCallback callback) {
        // Each of the four builders returns null once the activity has been collected, and the
        // public create methods pass that null on.
        BaseProjectActivity activity = activityRef.get();
        if (activity == null) return null;

        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(R.string.tips_set_h264_compression));
        dialog.setTips(activity.getString(R.string.remind_not_again));
        // Ticking the remind-not-again box writes the suppression flag under this helper's dialog
        // key.
        dialog.setTipsListener(this::setCompressionTipSuppressed);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        // Confirming here switches to h264Codec, away from H265.
        dialog.setRightButton(activity.getString(R.string.dc_change_button_text), view -> {
            onConfirmH264Dialog(callback, view);
        });
        return dialog;
    }

    /**
     * 创建 H264 压缩视频提示浮出层对话框
     */
    private TipDialogContent createH264CompressionPopup(PresenterCallback callback) {
        BaseProjectActivity activity = activityRef.get();
        if (activity == null) return null;

        TipDialogContent dialog = new TipDialogContent(activity);
        dialog.setMessage(activity.getString(R.string.tips_set_h264_compression));
        dialog.setTip(false, activity.getString(R.string.remind_not_again), this::setCompressionTipSuppressed);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        // Same message and buttons as the H264 dialog, built as step content for a FlowDialog.
        dialog.setRightButton(activity.getString(R.string.dc_change_button_text), view -> {
            onConfirmH264Popup(callback, view);
        });
        return dialog;
    }

    /**
     * 创建 H265 高清压缩视频提示对话框
     */
    private ActionDialog createHighCompressionDialog(PresenterCallback callback) {
        BaseProjectActivity activity = activityRef.get();
        if (activity == null) return null;

        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(R.string.tips_set_hight_compression));
        dialog.setTips(activity.getString(R.string.remind_not_again));
        dialog.setTipsListener(this::setCompressionTipSuppressed);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.dc_change_button_text), view -> {
            // Confirming here switches to hevcCodec.
            onConfirmHevcDialog(callback, view);
        });
        return dialog;

    }

    /**
     * 创建 H265 高清压缩视频提示浮出层
     */
    private TipDialogContent createHighCompressionPopup(PresenterCallback callback) {
        BaseProjectActivity activity = activityRef.get();
        if (activity == null) return null;

        TipDialogContent dialog = new TipDialogContent(activity);
        dialog.setMessage(activity.getString(R.string.tips_set_hight_compression));
        dialog.setTip(false, activity.getString(R.string.remind_not_again), this::setCompressionTipSuppressed);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.dc_change_button_text), view -> {
            onConfirmHevcPopup(callback, view);
        });
        return dialog;

    }

    /**
     * 应用编解码格式切换操作
     */
    private void applyCodecOnly(BaseProjectActivity projectActivity, String codec, PresenterCallback callback) {
        // The progress dialog is shown before the request and dismissed in both onError and
        // onResponse.
        projectActivity.showDefaultProgressDialog();
        SetVideoCodeInteractor interactor = new SetVideoCodeInteractor(projectActivity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                projectActivity.dismissProgressDialog();
                projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                projectActivity.dismissProgressDialog();
                // A false result is handled like an error: a failure snack and no refresh.
                if (result) {
                    callback.onRefresh();
                    projectActivity.showSnack(projectActivity.getString(R.string.modify_success));
                } else {
                    projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
                }
            }
        });
        // Only the codec value is sent; the resolution is left as the camera has it.
        interactor.request(codec);
    }

    /**
     * 同时应用编解码格式和该编码下的第一个分辨率
     */
    private void applyCodecAndResolution(BaseProjectActivity projectActivity, String codec, PresenterCallback callback) {
        // Pairs the codec with the first entry of that codec's resolution list. Only type code 1
        // models reach here, and their codec strings are lowercase, so "hevc" picks the H265 list
        // and "h264" the H264 list. For example, confirming the high compression prompt on the
        // first listed model sends "hevc" with element 0 of hisi_video_265_resolution_values.
        String defaultResolution = "hevc".equals(codec) ?
                getH265Resolutions(projectActivity)[0] :
                getH264Resolutions(projectActivity)[0];

        projectActivity.showDefaultProgressDialog();
        SetFlagPairInteractor interactor = new SetFlagPairInteractor(projectActivity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                projectActivity.dismissProgressDialog();
                projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean result) {
                projectActivity.dismissProgressDialog();
                if (result) {
                    callback.onRefresh();
                    projectActivity.showSnack(projectActivity.getString(R.string.modify_success));
                } else {
                    projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
                }
            }
        });
        // Both values go out in a single sendFlagPair call; the callbacks above behave as in
        // applyCodecOnly.
        interactor.sendFlagPair(codec, defaultResolution);
    }

    /**
     * 根据摄像头型号应用编解码格式切换操作：
     * <pre>
     * 1. getModelTypeCode == 1 且是海思系列型号，执行 applyCodecAndResolution
     * 2. getModelTypeCode == 1 的其他型号，执行 applyCodecOnly
     * 3. getModelTypeCode != 1，通过 StringArgSetInteractorE 设置编码
     * </pre>
     *
     * @param codec 要设置的视频编码
     */
    private void applyCodecChange(String codec, PresenterCallback callback) {
        // Returns without any feedback if the activity is gone or the codec is empty; no progress
        // dialog is shown in those cases.
        BaseProjectActivity projectActivity = activityRef.get();
        if (projectActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(codec)) {
            return;
        }

        // Type code 1 is the same test the constructor used to choose the lowercase codec
        // spelling.
        final int typeCode = CalveRelUtils.getModelTypeCode(cameraModel);

        if (typeCode == 1) {
            // 根据不同的摄像头型号使用不同的请求方式
            if ("MAIHisiCalveRel".equals(cameraModel) ||
                    "MAIHisiMirrorCalveRel".equals(cameraModel) ||
                    "MAIHisiDashCam2".equals(cameraModel) ||
                    "MAI4KHisiDashCam".equals(cameraModel) ||
                    "Mai16HisDashCam".equals(cameraModel) ||
                    "Mai2500HisiDashCamIntl".equals(cameraModel) ||
                    "Mai2500HisiDashCam".equals(cameraModel) ||
                    "Mai2400HisiDashCam".equals(cameraModel) ||
                    "Mai2401HisiDashCam".equals(cameraModel)) {
                // 同时应用 视频格式 和 分辨率
                applyCodecAndResolution(projectActivity, codec, callback);
            } else {
                // 其他 cam 型号，应用视频编码切换
                applyCodecOnly(projectActivity, codec, callback);
            }
        } else {
            // Every type code other than 1 takes this path with the uppercase spelling
            // "H265"/"H264"; its callbacks behave as in applyCodecOnly.
            projectActivity.showDefaultProgressDialog();
            StringArgSetInteractorE interactor = new StringArgSetInteractorE(projectActivity, new ResultCallback<Boolean>() {
                @Override
                public void onError(int code, String msg) {
                    projectActivity.dismissProgressDialog();
                    projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean result) {
                    projectActivity.dismissProgressDialog();
                    if (result) {
                        callback.onRefresh();
                        projectActivity.showSnack(projectActivity.getString(R.string.modify_success));
                    } else {
                        projectActivity.showSnack(projectActivity.getString(R.string.modify_fail));
                    }
                }
            });
            interactor.request(codec);
        }
    }


    @Nullable
    public ActionDialog createCompressionDialog(String codec, PresenterCallback callback) {
        // Without support from the model found in the constructor, no prompt is built. On API 24
        // (N) and up, a current H264 codec offers the switch to H265; below N, a current H265
        // codec offers the switch to H264. Every other combination returns null. Example: API 23
        // with "hevc" returns the H264 dialog, while API 23 with "h264" returns null.
        final boolean isSupport = calveRel.supportCheckVideCode();
        if (isSupport) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ("h264".equals(codec) || "H264".equals(codec))) {
                // 当前为 H264 时提示切换到高压缩编码
                return createHighCompressionDialog(callback);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && ("hevc".equals(codec) || "H265".equals(codec))) {
                return createH264CompressionDialog(callback);
            }
        }
        return null;
    }

    @Nullable
    public FlowDialog createCompressionPopupView(String codec, PresenterCallback callback) {
        // Wraps the content chosen by createCompressionPopup as the only step of a new FlowDialog.
        // Null content or a cleared activity gives null.
        TipDialogContent dialog = createCompressionPopup(codec, callback);
        if (dialog != null && activityRef.get() != null) {
            FlowDialog flowDialog = new FlowDialog(activityRef.get());
            flowDialog.addStep(dialog);
            return flowDialog;
        }
        return null;
    }

    public boolean isCompressionTipSuppressed() {
        // Reads the flag written by setCompressionTipSuppressed under the same key; an unset value
        // counts as false, so the tip is shown.
        return (Boolean) PreferenceUtils.getDefaultValue(
                BaseApplication.getAppContext(), getDialogKey(), Boolean.FALSE);
    }

    /**
     * 根据当前编码创建切换编码的提示浮层内容，无需提示时返回 null。
     *
     * @param codec 当前视频编码
     */
    @Nullable
    public TipDialogContent createCompressionPopup(String codec, PresenterCallback callback) {

        // Applies the same support, SDK and codec rules as createCompressionDialog, but returns
        // popup content instead of a dialog.
        final boolean isSupport = calveRel.supportCheckVideCode();
        if (isSupport) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ("h264".equals(codec) || "H264".equals(codec))) {
                // 当前为 H264 时提示切换到高压缩编码
                return createHighCompressionPopup(callback);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && ("hevc".equals(codec) || "H265".equals(codec))) {
                return createH264CompressionPopup(callback);
            }
        }
        return null;

    }

    /**
     * The four confirm handlers ignore the clicked view. The popup and dialog variants of each
     * direction send the same codec.
     */
    private void onConfirmH264Popup(PresenterCallback callback, View v) {
        applyCodecChange(h264Codec, callback);
    }

    private void onConfirmH264Dialog(PresenterCallback callback, View v) {
        applyCodecChange(h264Codec, callback);
    }

    private void onConfirmHevcDialog(PresenterCallback callback, View v) {
        applyCodecChange(hevcCodec, callback);
    }

    private void onConfirmHevcPopup(PresenterCallback callback, View v) {
        applyCodecChange(hevcCodec, callback);
    }

    /**
     * Stores the checkbox state as given, so unticking clears the suppression again.
     */
    public void setCompressionTipSuppressed(boolean isChecked) {
        PreferenceUtils.putDefaultValue(BaseApplication.getAppContext(), getDialogKey(), isChecked);
    }
}
