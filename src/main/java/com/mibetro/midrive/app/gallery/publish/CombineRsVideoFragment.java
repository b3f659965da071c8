/*
 * Screen that burns RS data into a local video and saves the result to the album. createView
 * decodes the media item from the arguments, then prepareRsData shows the cover, clears the old
 * temp output and parses the RS file. The parsed list is posted to startCutting, which builds an
 * RsVideo with a CombineCutListener that drives progress, save and error handling. rsVideo is
 * shared by start, retry and onDestroy. Back press asks for confirmation before leaving.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.view.RectProgress;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.rsvideo.RsVideo;
import tv.danmaku.ijk.media.viewer.RsData;

@Route(path = "/app_third/publish/mergeRsVideo")
public class CombineRsVideoFragment extends BaseFragment {
    public static final String TAG = "CombineRsVideoFragment";
    private ImageView coverView;
    private TextView progressText;
    private RectProgress progressBar;
    private RsVideo rsVideo;
    private DBLocalMediaItem mediaItem;

    public static final String TEMP_VIDEO_NAME = "temp_rs.mp4";
    public static final String COMBINED_IMAGE_NAME = "rs_combine.png";

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle data) {
        inflater.inflate(R.layout.fragment_merge_rs_video, parent);
        Bundle args = getArguments();
        // With no arguments, no views are looked up and nothing is processed.
        if (args == null) {
            return;
        }
        // The item arrives as a JSON string; a missing, empty or unparsable value leaves mediaItem
        // null, which closes the activity below.
        String localItem = args.getString("loacl_mediaItem", "");
        if (!TextUtils.isEmpty(localItem)) {
            mediaItem = JSON.parseObject(localItem, DBLocalMediaItem.class);
        }
        if (mediaItem == null) {
            requireActivity().finish();
            return;
        }
        // Views are found under parent because the layout was inflated into it above.
        coverView = parent.findViewById(R.id.img_cover);
        progressText = parent.findViewById(R.id.tv_progress);
        progressBar = parent.findViewById(R.id.rect_progress);
        this.prepareRsData();

    }

    @Override
    public String getTitle() {
        return " ";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rsVideo stays null if parsing never reached startCutting; the resulting exception is
        // caught and printed so destruction goes on.
        try {
            this.rsVideo.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareRsData() {
        // Memory and disk caching are off so a fresh image under the same temp name is never shown
        // from an older cache entry.
        Glide.with(this)
                .load(new File(FileUtil.getTempDirPath(), COMBINED_IMAGE_NAME))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(coverView);

        File output = new File(FileUtil.getTempDirPath(), TEMP_VIDEO_NAME);
        // Any output left from an earlier run is removed before cutting writes to the same path.
        if (output.exists()) {
            output.delete();
        }
        // An explicit external file on the item wins; otherwise FileUtil derives the RS file from
        // the video path.
        File rsd = !TextUtils.isEmpty(mediaItem.getExtFile()) ?
                new File(mediaItem.getExtFile()) : FileUtil.getRsdFile(mediaItem.getPath());
        // Example: "clip_01.mp4" becomes "CLIP_01-RS.MP4"; a name without ".MP4", such as "a.mov",
        // is only upper-cased to "A.MOV".
        String outputName = new File(mediaItem.getPath()).getName().toUpperCase(Locale.ROOT).replace(".MP4", "-RS.MP4");
        RsData.parseRsData(rsd.getAbsolutePath(), false, (rsData) -> onRsDataParsed(output, outputName, rsData));
    }

    /**
     * RsVideo is built from the parsed data, reads mediaItem's video and writes to the temp
     * output; the listener carries output and outputName to the save step.
     */
    private void startCutting(List rsData, File output, String outputName) {
        this.rsVideo = new RsVideo(getContext(), rsData);
        this.rsVideo.setInputVideoPath(mediaItem.getPath());
        this.rsVideo.setOutputVideoPath(output.getAbsolutePath());
        this.rsVideo.setOnVideoCutFinishListener(new CombineCutListener(this, output, outputName));
        this.addRsVideoSafely();
    }


    /**
     * Also used by Retry, which restarts cutting on the same RsVideo. A null rsVideo does nothing,
     * and a start failure shows the error dialog instead of propagating.
     */
    private void addRsVideoSafely() {
        try {
            if (this.rsVideo != null) {
                this.rsVideo.addRsVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, e.getMessage());
            showErrorDialog();
        }
    }

    @SuppressLint("SetTextI18n")
    final void updateProgress(int progress) {
        post(() -> {
            setProgressText(progress);

        });
        progressBar.setProgress(progress);
    }

    void showErrorDialog() {
        // Returns without a dialog when isInValid() reports true.
        if (isInValid()) {
            return;
        }
        ActionDialog cancelDialog = new ActionDialog(getContext());
        cancelDialog.setMessage(getString(R.string.combine_rs_error));
        cancelDialog.setLeftButton(getString(R.string.cancel), (view) -> {
            dismissCancelDialog(cancelDialog, view);
        });
        cancelDialog.setRightButton(getString(R.string.retry), (view) -> {
            onRetryClicked(view);
        });
        cancelDialog.show();
    }

    /**
     * Shown on back press: Confirm finishes the activity, Cancel only closes the dialog and leaves
     * cutting running.
     */
    void showCancelDialog() {
        ActionDialog cancelDialog = new ActionDialog(getContext());
        cancelDialog.setMessage(getString(R.string.combine_rs_cancel_video));
        cancelDialog.setLeftButton(getString(R.string.cancel), (view) -> {
            dismissErrorDialog(cancelDialog, view);
        });
        cancelDialog.setRightButton(getString(R.string.confirm), (view) -> {
            onCancelConfirmed(view);
        });
        cancelDialog.show();
    }

    void saveCombinedVideo(File output, String outputName) {
        // Only onNext and onError act; the subscription handle and completion are ignored.
        Observer<File> tObserver = new Observer<File>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull File file) {
                post(this::handleSaveSuccess);
            }

            private void handleSaveSuccess() {
                ToastManager.makePlainToast(requireContext(), getString(R.string.common_save_success)).show();
                requireActivity().finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                post(this::handleSaveError);
            }

            private void handleSaveError() {
                showErrorDialog();
            }

            @Override
            public void onComplete() {

            }
        };
        // The album copy takes the file's name, so the temp output is renamed to outputName first.
        // Success shows a toast and finishes; an error shows the retry dialog. Both run through
        // post.
        File named = new File(output.getParentFile(), outputName);
        output.renameTo(named);
        MiDrive.getCurrent().saveToAlbumNotifying(named.getAbsolutePath(), false).subscribe(tObserver);
    }

    private void onCancelConfirmed(View view) {
        requireActivity().finish();
    }

    private static void dismissCancelDialog(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onRetryClicked(View v) {
        this.addRsVideoSafely();
    }

    private void setProgressText(int progress) {
        progressText.setText(progress + "%");
    }

    private static void dismissErrorDialog(ActionDialog dialog, View v) {
        dialog.dismiss();
    }

    public void resetState() {

    }

    @Override
    public boolean onBackPressedSupport() {
        this.showCancelDialog();
        return true;
    }

    /**
     * The parse callback hands off through post before touching RsVideo or views.
     */
    private void onRsDataParsed(File output, String outputName, List rsData) throws Exception {
        post(() -> startCutting(rsData, output, outputName));

    }
}
