/*
 * Base screen for viewing one media file stored on a connected device. Subclasses set
 * currentMediaFile and supply onFileDeleted and startDownload, and this class handles deleting the
 * file, showing its details and saving it. At creation isHisiCard is computed from the plugin's
 * model type code. deleteCurrentFile uses that flag to choose between a PairCommand and a
 * StatusInteractor request, and both report back through handleDeleteResult. saveCurrentToGallery
 * either downloads at once or, when useLocalGallery is set, first looks for a local copy off the
 * main thread and then opens it or offers a download.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.StatusInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.PairCommand;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DeviceMediaFileViewActivity extends BaseDeviceActivity {

    /**
     * File that the delete, details and save actions act on; deleteCurrentFile and the
     * local-gallery lookup call its getters without a null check, so subclasses must set it before
     * calling those methods.
     */
    protected MediaFileItem currentMediaFile;
    protected boolean isHisiCard;
    /**
     * While false, saveCurrentToGallery skips the local lookup and calls startDownload directly;
     * nothing in this class sets it to true.
     */
    protected boolean useLocalGallery = false;

    /**
     * Called from handleDeleteResult with currentMediaFile, only after the device answered the
     * delete with a response rather than an error.
     */
    abstract void onFileDeleted(MediaFileItem file);

    /**
     * Reached from three places: saveCurrentToGallery without the local gallery, the lookup's
     * error path, and the confirm button of the save dialog.
     */
    abstract void startDownload(MediaFileItem file);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fullScreen(true).statusBarDarkFont(false).navigationBarColor(R.color.black).navigationBarDarkIcon(false).init();
        // True only when the model type code for this plugin is 1; deleteCurrentFile reads it to
        // pick which device command performs the delete.
        isHisiCard = 1 == CalveRelUtils.getModelTypeCode(getPluginName());
    }

    /**
     * Does nothing if no ILocalGalleryProvide service is registered. An item with logo data and
     * type 1 is opened by name; any other item opens the gallery filtered by its type. In both
     * cases the app then returns to the main activity.
     */
    protected void showLocalMedia(LocalMediaItem item) {
        ILocalGalleryProvide provide = RouteNavigator.getService(ILocalGalleryProvide.class);
        if (provide != null) {
            if (item.getLogoData() != null && item.getType().shortValue() == 1) {
                provide.showMediaByName(item.getName());
            } else {
                provide.showMediaByType(item.getType());
            }
            CalveRelUtils.returnToMainActivity(this);
        }
    }

    /**
     * The progress dialog is shown first and stays up until a callback reaches handleDeleteResult,
     * which dismisses it. The Boolean carried by a response is not inspected, so any onResponse
     * counts as a successful delete.
     */
    public void deleteCurrentFile() {
        showDefaultProgressDialog();
        if (isHisiCard) {
            PairCommand command = new PairCommand(DeviceMediaFileViewActivity.this,
                    new ResultCallback<Boolean>() {

                        @Override
                        public void onError(int code, String msg) {
                            handleDeleteResult(false);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            handleDeleteResult(true);
                        }
                    });
            // This branch sends both the file path and the file name, while the other branch sends
            // only the name.
            command.send(currentMediaFile.getFilePath(), currentMediaFile.getFileName());
        } else {
            StatusInteractor interactor = new StatusInteractor(DeviceMediaFileViewActivity.this,
                    new ResultCallback<Boolean>() {

                        @Override
                        public void onError(int code, String msg) {
                            handleDeleteResult(false);
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            handleDeleteResult(true);
                        }
                    });
            interactor.request(currentMediaFile.getFileName());
        }
    }

    /**
     * Single end point for both delete commands: it always closes the progress dialog, then either
     * notifies the subclass or shows a failure snack.
     */
    private void handleDeleteResult(boolean success) {
        dismissProgressDialog();
        if (success) {
            onFileDeleted(currentMediaFile);
        } else {
            showSnack(getString(R.string.delete_fail));
        }
    }

    /**
     * Builds newline-separated text and shows it in a one-button dialog; a null item returns
     * without showing anything. Name, time, resolution, fps and duration lines appear only when
     * their values are present (and positive for numbers). The size line always appears, with a
     * null size shown as 0. Fps and duration are added only when playbackSupported is true.
     */
    public void showFileDetails(Context context, MediaFileItem item,
                                boolean playbackSupported) {
        if (item == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (item.getFileName() != null) {
            stringBuilder.append(context.getString(R.string.dc_media_file_name, new FileNameGenerator2().generate(item.getFileName())));
        }
        if (item.getFileTime() != null) {
            // A separator is appended only after existing text, so the message never starts with
            // an empty line.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            // new Date reads getFileTime as milliseconds since the epoch; the pattern comes from a
            // string resource and is formatted with the English locale.
            stringBuilder.append(context.getString(R.string.dc_media_file_data_time, new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH).format(new Date(item.getFileTime()))));
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.append("\n");
        }
        // Size is formatted with the second argument 0 passed to formatSizeLocalized; a missing
        // size still produces a line reading the formatted 0.
        stringBuilder.append(context.getString(R.string.dc_media_file_size, FileUtil.formatSizeLocalized((item.getFileSize() == null ? 0 : item.getFileSize()), 0)));

        if (item.getWidth() != null && item.getWidth() > 0 && item.getHeight() != null && item.getHeight() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(context.getString(R.string.dc_media_file_resolution, String.valueOf(item.getWidth()), String.valueOf(item.getHeight())));
        }

        if (playbackSupported) {
            if (item.getFps() != null && item.getFps() > 0) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(context.getString(R.string.dc_media_file_fps, String.valueOf(item.getFps())));
            }

            if (item.getDuration() != null && item.getDuration() > 0) {
                // Duration is in milliseconds and is rounded to whole seconds before being split.
                // For example, 125,600 ms rounds to 126 s, giving 2 min and 6 s, shown as 02:06.
                // Minutes never roll over into hours, so 3,700 s shows as 61:40.
                long min = Math.round(item.getDuration() / 1000d) / 60;
                long s = Math.round(item.getDuration() / 1000d) % 60;

                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(context.getString(R.string.dc_media_file_duration, String.format(Locale.ENGLISH, "%02d:%02d", min, s)));
            }
        }

        ActionDialog actionDialog = new ActionDialog(context);
        actionDialog.setTitle(context.getString(R.string.dc_media_file_detail));
        actionDialog.setMessage(stringBuilder.toString(), Gravity.START);
        actionDialog.setSingleButton(context.getString(R.string.know), null);
        actionDialog.show();
    }

    /**
     * The lookup runs on an IO thread, and the result is handled on the main thread through
     * ioToMainTransformer; the subscription is registered with addDisposable so it can be disposed
     * with the screen.
     */
    protected void saveCurrentToGallery() {
        if (useLocalGallery) {
            // provide is not null-checked here; if the service is missing, the call inside
            // subscribe throws, and Observable.create routes that exception to the error consumer,
            // which starts a download.
            ILocalGalleryProvide provide = RouteNavigator.getService(ILocalGalleryProvide.class);
            addDisposable(Observable.create(new ObservableOnSubscribe<LocalMediaItem>() {
                @Override
                public void subscribe(ObservableEmitter<LocalMediaItem> emitter) throws Exception {
                    LocalMediaItem item = provide.findMediaItem(currentMediaFile.getFileName());
                    // RxJava 2 does not accept null items, so an empty LocalMediaItem is emitted
                    // when nothing is found; its null name is what the consumer tests for.
                    if (item == null) {
                        item = new LocalMediaItem();
                    }
                    emitter.onNext(item);
                    emitter.onComplete();
                }
            }).compose(RxSchedulers.ioToMainTransformer()).subscribe(new Consumer<LocalMediaItem>() {
                @Override
                public void accept(LocalMediaItem item) throws Exception {
                    // No local copy yet: offer to download it first
                    if (item == null || item.getName() == null) {
                         showSaveToGalleryDialog(currentMediaFile);
                    } else {
                        showLocalMedia(item);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any failure of the lookup falls back to downloading without asking the user.
                    startDownload(currentMediaFile);
                }
            }));
        } else {
            startDownload(currentMediaFile);
        }
    }

    /**
     * Asks before downloading; the cancel button closes the dialog without any other action.
     */
    private void showSaveToGalleryDialog(MediaFileItem item) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.add_master_logo_save));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.download), view -> onSaveDialogConfirm(item, view));
        dialog.show();
    }

    /**
     * Downloads the item captured when the dialog was built, not whatever currentMediaFile holds
     * at the time of the click.
     */
    private void onSaveDialogConfirm(MediaFileItem item, View view) {
        startDownload(item);
    }
}
