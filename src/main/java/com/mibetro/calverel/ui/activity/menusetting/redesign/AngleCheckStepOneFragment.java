/*
 * Runs the first step of a camera angle check: a live RTSP preview from the camera with a guide
 * line drawn over it, text from a VideoPlayModel, and a Next button. onAttach stores the activity
 * as BaseDeviceActivity, then createView reads the arguments, builds the player and wires the
 * views. onResume posts loadPreview, which sets the stream URL the first time and only reloads
 * afterwards, tracked by firstLoad. Next stops the stream and pushes AdjustPositionFragment; when
 * that reports completion the activity finishes with result code 20. Unless the device is a
 * Mai4800HisiCalveRel, a guide dialog with an image is shown as soon as the views are built.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.model.VideoPlayModel;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.menusetting.ptz.AdjustPositionFragment;
import com.mibetro.calverel.ui.view.GuideDialog;
import com.mibetro.calverel.ui.view.SettingVideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import java.util.ArrayList;
import java.util.List;

public class AngleCheckStepOneFragment extends BaseFragment implements VideoPlayerHost {

    private static final String TAG = AngleCheckStepOneFragment.class.getSimpleName();

    private StreamingVideoPlayer player;

    private SettingVideoPreviewContainer previewContainer;

    private View nextButton;

    private View checkLine;

    private BaseDeviceActivity baseActivity;

    private CameraAngleCheckActivity cameraActivity;

    private TextView infoTitleView;
    private TextView infoContentView;

    /**
     * True until the first loadPreview call sets the stream URL; later calls reuse the configured
     * player through reLoad.
     */
    private boolean firstLoad = true;

    private VideoPlayModel videoModel;

    private String videoDownloadAddr = null;
    private HisiMenu hisiMenu;

    /**
     * The menu string is parsed as JSON into HisiMenu in createView. The model is needed, because
     * initViews reads its title and content.
     */
    public static AngleCheckStepOneFragment newInstance(VideoPlayModel videoPlayModel, String menu) {
        AngleCheckStepOneFragment fragment = new AngleCheckStepOneFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_param1", videoPlayModel);
        bundle.putString("key_param2", menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_angle_check_stepone, container);
        // _mActivity must be a CameraAngleCheckActivity; this cast and the later getCalveRel call
        // depend on it.
        cameraActivity = (CameraAngleCheckActivity) _mActivity;
        cameraActivity.applyBarBackgroundColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        if (getArguments() != null && getArguments().getParcelable("key_param1") != null) {
            videoModel = getArguments().getParcelable("key_param1");
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_param2"))) {
            hisiMenu = JSON.parseObject(getArguments().getString("key_param2"), HisiMenu.class);
        }
        CalveRel calverel = ((CameraAngleCheckActivity) _mActivity).getCalveRel();
        // videoDownloadAddr stays null when the device has no config model.
        if (calverel.getConfigModel() != null) {
            this.videoDownloadAddr = calverel.getConfigModel().openTripVideoDownloadAddr;
        }
        // initViews has to run after videoModel is read, since it fills the info text from it.
        initViews(view);
        setupData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        baseActivity = (BaseDeviceActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs the load as a later message on the handler instead of inside onResume.
        mSafeHandler.post(this::loadPreview);
    }

    private void setupData() {

    }

    private void finishWithResult(int result) {
        this._mActivity.setResult(result);
        this._mActivity.finish();
    }

    private void showAngleDialog() {
        GuideDialog dialog = new GuideDialog(cameraActivity);
        dialog.setTitle(getString(R.string.dc_adas_vertical_angle_title));
        dialog.setContent(getString(R.string.dc_adas_vertical_angle_content));
        List<GuideDialog.GuideItem> items = new ArrayList<>();
        GuideDialog.GuideItem item = new GuideDialog.GuideItem();
        item.setImageRes(R.mipmap.dc_gif_guide_install4);
        items.add(item);
        dialog.setGuides(items);
        dialog.setOnDismissListener(dialogInterface -> {
            dialog.release();
        });
        dialog.show();

    }

    private void loadPreview() {
        this.previewContainer.hideStatusPanel();
        if (player != null) {
            if (firstLoad) {
                // The URL is built from the current camera IP with port 554 and the livestream/12
                // path, and is set only once; later resumes go through reLoad.
                player.setMediaUrl("rtsp://" + HisiCommands.getCameraIp() + ":554/livestream/12");
                player.load();
                player.showController(false);
                firstLoad = false;
            } else {
                player.reLoad();
            }
        }
        // The button is enabled on every loadPreview call, after the load or reload has been
        // started.
        this.nextButton.setEnabled(true);
    }


    private void onNextClicked(View view) {
        startAdjustPosition();
    }


    private void startAdjustPosition() {
        // Stops the stream before pushing the next fragment so the preview is not left playing
        // underneath it.
        player.stop();
        // onAdjustFinished is passed as the completion callback, so finishing the adjust step ends
        // the whole activity.
        start(AdjustPositionFragment.newInstance(new AdjustPositionModel(0, getString(R.string.dc_adas_horizontal_steptwo_title), getString(R.string.dc_adas_angle_finish), getString(R.string.dc_adas_horizontal_angle_desc2), "", true),
                this::onAdjustFinished));
    }

    private void onAdjustFinished() {
        // 20 is the result code the caller receives through setResult before the activity
        // finishes.
        finishWithResult(20);

    }

    private void initPlayer() {
        // Relies on baseActivity, set in onAttach, which runs before createView.
        player = CalveRelUtils.createViewer(this.baseActivity, baseActivity.getPluginName());
        player.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView mediaController = new CustomRtspMediaControllerWithEmptyView(this._mActivity);
        player.setMediaController(mediaController);
    }

    private void initViews(View view) {
        initPlayer();
        // The vertical angle guide is shown for every camera except Mai4800HisiCalveRel.
        if(!(cameraActivity.getCalveRel() instanceof Mai4800HisiCalveRel)){
            showAngleDialog();
        }

        previewContainer = view.findViewById(R.id.video_preview_container);
        // The player must already exist here, which is why initPlayer runs first.
        previewContainer.attachPreviewToManager(getChildFragmentManager(), player);

        checkLine = view.findViewById(R.id.check_line);
        RelativeLayout cameraPreview = view.findViewById(R.id.camera_preview);
        infoTitleView = view.findViewById(R.id.camera_angle_check_info_tv);
        infoContentView = view.findViewById(R.id.camera_angle_check_info_tv2);


        infoTitleView.setText(videoModel.getScrollViewTitle());
        infoContentView.setText(videoModel.getScrollViewContent());
        checkLine.setVisibility(View.VISIBLE);
        // Measured sizes are only known after layout, so the line position is computed in a global
        // layout callback rather than here.
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = cameraPreview.getMeasuredWidth();
                int height = cameraPreview.getMeasuredHeight();
                Log.i(TAG, width + " " + height);
                // bottom margin of the check line as a fraction of the preview height
                float radio = 0.17695473f;
                RelativeLayout.LayoutParams checkLineParams = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                // For a preview 1000 px tall the margin is (int) 176.95 = 176 px; the cast
                // truncates.
                checkLineParams.bottomMargin = (int) (height * radio);
                checkLine.setLayoutParams(checkLineParams);
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void exitActivity() {

    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {

    }

    @Override
    public String getResourceString(String key) {
        return null;
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void refreshOptionsMenu() {

    }
}
