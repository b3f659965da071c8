/*
 * Shows a live stream preview above mirror and rotate switches for one camera at a time, front or
 * back, chosen among those the hisiMenu reports. setupContent decides which cameras exist,
 * buildItems turns the chosen camera mode into a title row plus two switch rows, and
 * SettingAdapter renders them from items and camNames. A switch tap sends a command; on success it
 * writes the new value into hisiMenu, publishes it as the activity result and restarts the player.
 * DvrState updates from DvrStateHolder track the back camera stopping or starting, which disables
 * the rows or reloads the stream.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.interactor.hisicardvapi.SettingMenuCommandOne;
import com.mibetro.calverel.interactor.hisicardvapi.SettingMenuCommandTwo;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.adapter.CameraNameAdapter;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import callback.ResultCallback;
import com.mibetro.calverel.ui.helper.DvrStateHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机旋转/镜像设置
 * 合并显示前/后摄像头，通过顶部下拉选择切换镜像和旋转选项
 */
public class RotateCamActivity extends BleSettingActivity implements VideoPlayerHost {

    /**
     * Request code used by launch so the caller can match the result that setResultMenu sets.
     */
    private static final int REQUEST_CODE_ROTATE = 1;

    // 摄像头模式常量
    private static final int CAM_MODE_NONE = 0;
    /**
     * cameraMode starts as CAM_MODE_NONE and buildItems picks FRONT or BACK. While it stays NONE,
     * only the title row is listed.
     */
    private static final int CAM_MODE_FRONT = 1;
    private static final int CAM_MODE_BACK = 2;

    // RecyclerView 的 ViewType
    private static final int VIEW_TYPE_TITLE = 1;
    /**
     * Stored in each SettingItem and returned by getItemViewType, so onCreateViewHolder can choose
     * between the title layout and the switch layout.
     */
    private static final int VIEW_TYPE_SETTING = 2;

    private StreamingVideoPlayer player;
    private VideoPreviewContainer previewContainer;
    private CustomRtspMediaControllerWithEmptyView mediaController;

    private RecyclerView recyclerView;

    private SettingAdapter adapter;
    /**
     * After buildItems, index 0 is the title row, and indexes 1 and 2 (when a camera mode is set)
     * are the mirror and rotate switches of that camera.
     */
    private List<SettingItem> items = new ArrayList<>();
    /**
     * Names of the cameras that exist, front first and then back. Its size (0, 1 or 2) decides
     * whether the title row is clickable.
     */
    private List<String> camNames = new ArrayList<>();
    /**
     * Index into camNames of the camera shown. With two names, the selection handlers map 0 to the
     * front camera and 1 to the back camera.
     */
    private int selectedCamIndex = 0;
    private Context context;

    // 当前显示的摄像头模式
    private int cameraMode = CAM_MODE_NONE;

    // 前后摄像头是否存在
    private boolean hasFrontCam = false;
    /**
     * Set once in setupContent. buildItems also requires supportsBackCam before it lists the back
     * camera.
     */
    private boolean hasBackCam = false;

    // 用户是否手动选择了摄像头（用于自动决策）
    private boolean userSelectedCam = false;

    // 设备是否支持后摄像头（用于状态同步）
    private boolean supportsBackCam = true;

    /**
     * Latest back camera value from DvrState. onDvrStateChanged compares it with
     * previousBackCamState to detect stop and start transitions.
     */
    private String backCamState;
    /**
     * The chained assignment starts both fields at DEFAULT_ZERO. The first update can therefore
     * only count as a start (ZERO to ONE), never as a stop.
     */
    private String previousBackCamState = backCamState = CalveRelConstants.DEFAULT_ZERO;

    private String currentMode = "1";

    /**
     * Starts this screen for a result under REQUEST_CODE_ROTATE, passing the menu string,
     * connection type and device id as extras.
     */
    public static void launch(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, RotateCamActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE_ROTATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_cam);
        setTitle(R.string.dc_rotate_play_stream_all);
        // 初始化
        bindViews();
        // setupContent uses the recyclerView, adapter and player that bindViews creates, so
        // bindViews must run first.
        setupContent();
    }

    private void setupContent() {
        // Kept so onBindViewHolder can load row background drawables.
        context = this;
        // 根据菜单判断摄像头存在情况
        hasFrontCam = !TextUtils.isEmpty(hisiMenu.getFront_mirror_enable()) ||
                !TextUtils.isEmpty(hisiMenu.getFront_flip_enable());
        // A camera counts as present when either its mirror field or its flip field is non-empty.
        // For example, a front mirror value with an empty flip value still makes hasFrontCam true.
        hasBackCam = !TextUtils.isEmpty(hisiMenu.getBack_mirror_enable()) ||
                !TextUtils.isEmpty(hisiMenu.getBack_flip_enable());

        // Runs after both presence flags are set, because it reads them to choose the default mode
        // and the camera names.
        buildItems();
        mediaController = createMediaController();
        setupPlayer();
        // The preview fragment is attached now, but the stream itself is loaded 2000 ms later by
        // loadPlayer.
        attachPlayer();
        // 延迟加载播放器
        handler.postDelayed(this::loadPlayer, 2000);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // LiveData observed with this activity as owner delivers updates only while the activity
        // is started, and drops the observer on destroy.
        DvrStateHolder.getLiveData().observe(this, this::onDvrStateChanged);
    }

    private void bindViews() {
        // Applies the light theme with a fixed background color before the views are looked up.
        applyLightDarkTheme(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));

        previewContainer = (VideoPreviewContainer) findViewById(R.id.video_preview_container);
        recyclerView = (RecyclerView) findViewById(R.id.rotate_cam_rv);
        adapter = new SettingAdapter();
        // The viewer type depends on the plugin name. setupPlayer later applies that plugin's
        // aspect ratio.
        player = CalveRelUtils.createViewer(this, getPluginName());
    }

    @NonNull
    private CustomRtspMediaControllerWithEmptyView createMediaController() {
        return new CustomRtspMediaControllerWithEmptyView(this);
    }

    private void setupPlayer() {
        // Needs mediaController from createMediaController. Hands this activity, as
        // VideoPlayerHost, to the player and points it at the stream URL from HisiCommands.
        player.setMediaController(mediaController);
        player.setDefaultRatio(CalveRelUtils.getAspectRatioOf(getPluginName()));
        player.setVideoPalyerActivity(this);
        player.setMediaUrl(HisiCommands.getMediaUrl());
    }

    private void attachPlayer() {
        previewContainer.showPreviewFragment(this, player);
    }

    private void loadPlayer() {
        // Runs delayed from setupContent, so it checks player before showing the preview and
        // loading.
        if(null != player) {
            previewContainer.showPreview();
            player.load();
        }
    }

    /**
     * Rebuilds items and camNames from scratch. The default mode is set only when the user has not
     * chosen and the mode is NONE: front wins if present, otherwise back. For example, with only a
     * back camera and supportsBackCam true, the result is cameraMode BACK, camNames [extension
     * camera] and items [title, back mirror, back rotate]. With neither camera, items holds only
     * the title.
     */
    private void buildItems() {
        items.clear();
        camNames.clear();

        // 添加标题项
        items.add(new SettingItem(VIEW_TYPE_TITLE));

        // 根据存在的摄像头确定默认模式
        // 优先显示前摄像头，如果前摄像头不存在则显示后摄像头
        if (hasFrontCam) {
            // Once the front camera has set the mode, the back camera check below leaves it
            // unchanged, because cameraMode is no longer NONE.
            if (!userSelectedCam && cameraMode == CAM_MODE_NONE) {
                cameraMode = CAM_MODE_FRONT;
            }
            camNames.add(getString(R.string.dc_main_camera));
        }
        // The back camera is listed only when DvrState reported support and its menu fields exist.
        // Otherwise camNames has at most one entry and the title row is disabled.
        if (supportsBackCam && hasBackCam) {
            if (!userSelectedCam && cameraMode == CAM_MODE_NONE) {
                cameraMode = CAM_MODE_BACK;
            }
            camNames.add(getString(R.string.dc_extension_camera));
        }

        // 根据当前模式添加设置项
        if (cameraMode == CAM_MODE_FRONT) {
            // Mirror comes before rotate. onBindViewHolder gives position 1 the top-rounded
            // background and the last position the bottom-rounded one.
            items.add(new SettingItem(VIEW_TYPE_SETTING, SettingMenu.FRONT_CAM_MIRROR_CHOICE));
            items.add(new SettingItem(VIEW_TYPE_SETTING, SettingMenu.FRONT_CAM_ROTATE_CHOICE));
        } else if (cameraMode == CAM_MODE_BACK) {
            items.add(new SettingItem(VIEW_TYPE_SETTING, SettingMenu.BACK_CAM_MIRROR_CHOICE));
            items.add(new SettingItem(VIEW_TYPE_SETTING, SettingMenu.BACK_CAM_ROTATE_CHOICE));
        }
    }

    /**
     * Acts only on a change in the back camera value. DEFAULT_ONE to DEFAULT_ZERO stops and
     * disables; DEFAULT_ZERO to DEFAULT_ONE restarts; unchanged or other values only update
     * supportsBackCam. The previous value is stored on every call, so each update is compared with
     * the one before it.
     */
    private void onDvrStateChanged(DvrState dvrState) {
        this.backCamState = dvrState.getBackcam();
        supportsBackCam = dvrState.supportBack();
        if (CalveRelConstants.DEFAULT_ONE.equals(previousBackCamState) && CalveRelConstants.DEFAULT_ZERO.equals(backCamState)) {
            handleBackCamStopped();
        } else if (CalveRelConstants.DEFAULT_ZERO.equals(previousBackCamState) && CalveRelConstants.DEFAULT_ONE.equals(backCamState)) {
            restartPlayback();
        }
        previousBackCamState = backCamState;
    }

    private void restartPlayback() {
        // Re-enables the rows that handleBackCamStopped disabled. With back camera support it
        // sends PowerSetter "1", which reloads the player after its response; otherwise it reloads
        // the player directly.
        setAllItemsEnabled(true);
        if (supportsBackCam) {
            sendRotateCommand("1");
        } else {
            player.reLoad();
        }
    }

    private void handleBackCamStopped() {
        // The player is stopped and the rows disabled only while the back camera is shown. A front
        // camera view is left untouched.
        if (cameraMode == CAM_MODE_BACK) {
            stopPlayer();
            setAllItemsEnabled(false);
        }
    }

    private void stopPlayer() {
        player.stop();
    }

    /**
     * Includes the title row. notifyDataSetChanged rebinds every row so the new enabled state
     * takes effect.
     */
    private void setAllItemsEnabled(boolean enabled) {
        for (SettingItem item : items) {
            item.setEnabled(enabled);
        }
        adapter.notifyDataSetChanged();
    }

    @DrawableRes
    private int getSwitchImage(String value) {
        // Only a value equal to STRING_ONE shows the open switch. Null, empty or any other value
        // shows it closed.
        return CalveRelConstants.STRING_ONE.equals(value) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close;
    }

    /**
     * 显示摄像头选择弹窗（点击顶部"主摄像头"视图）
     */
    private void showCamPopup(View clickedView) {
        // Popup width is the widest camera name measured at 15sp plus 72dp of padding, capped at
        // 1.5 × (screen width − 32dp). For example, a 200px name with dpToPx(72) = 216 gives 416.
        // On a 1080px screen with dpToPx(32) = 96, the cap is (1080 − 96) × 1.5 = 1476, so the
        // width stays 416.
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.layout_popup_window, null));

        // 获取真实屏幕宽度
        int realScreenWidth = CalveRelUtils.getRealScreenWidth(this);

        // 计算最长文本宽度
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.spToPx(15));
        int maxTextWidth = 0;
        for (String s : camNames) {
            maxTextWidth = (int) Math.max(maxTextWidth, paint.measureText(s));
        }

        // 计算 PopupWindow 的期望宽度（文本宽度 + 水平内边距）
        int horizontalPadding = CalveRelUtils.dpToPx(16 + 56);
        int popupTwoLineWidth = (int) Math.ceil(maxTextWidth) + horizontalPadding;

        // 最大宽度为（屏幕宽度 - 32dp）的 1.5 倍
        int maxTwoLineWidth = (int) ((realScreenWidth - CalveRelUtils.dpToPx(32)) * 1.5);
        int popupAdjustedWidth = Math.min(popupTwoLineWidth, maxTwoLineWidth);

        popupWindow.setWidth(popupAdjustedWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置 PopupWindow 属性
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable, so touching outside the popup dismisses it and fires
        // the alpha-restoring listener.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(null);

        // 配置 RecyclerView
        RecyclerView contentList = popupWindow.getContentView().findViewById(R.id.recyclerView);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        CameraNameAdapter adapter = new CameraNameAdapter(this, camNames, selectedCamIndex);
        // The popup's own CameraNameAdapter and window are passed along, so the handler can update
        // the highlight and dismiss the popup.
        adapter.setOnItemClickListener(index -> onCamPopupSelected(adapter, popupWindow, index));
        contentList.setAdapter(adapter);

        // Dims the activity window to 70% while the popup is shown. The dismiss listener restores
        // the same params object to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        popupWindow.setOnDismissListener(() -> restoreWindowAlpha(lp));
        getWindow().setAttributes(lp);

        // 相对于点击的视图显示 PopupWindow（左对齐）
        int xOffset = CalveRelUtils.dpToPx(16); // 16dp 水平偏移
        // Drops below the clicked title row, shifted 16dp toward the start edge.
        popupWindow.showAsDropDown(clickedView, xOffset, 0, Gravity.START);
    }

    /**
     * Choosing the entry that is already selected does nothing and leaves the popup open. Here
     * adapter is the popup's CameraNameAdapter, while this.adapter is the settings list. Only with
     * two names does the index switch cameraMode and mark the choice as the user's, so buildItems
     * stops applying its default.
     */
    private void onCamPopupSelected(CameraNameAdapter adapter, PopupWindow window, int index) {
        if (this.selectedCamIndex != index) {
            this.selectedCamIndex = index;
            if (camNames.size() == 2) {
                this.cameraMode = (index == 0) ? CAM_MODE_FRONT : CAM_MODE_BACK;
                this.userSelectedCam = true;
            }
            buildItems();
            this.adapter.notifyDataSetChanged();
            adapter.setSelectedIndex(index);
            window.dismiss();
        }
    }

    /**
     * Writes full opacity into the same params that showCamPopup dimmed.
     */
    private void restoreWindowAlpha(WindowManager.LayoutParams lp) {
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示摄像头选择对话框
     */
    private void showCamDialog() {
        // Offers the same camera choice through a SelectDialog with selectedCamIndex preselected.
        // The choice goes to onCamDialogSelected.
        SelectDialog selectDialog = new SelectDialog(this);
        selectDialog.setTitle(getString(R.string.dc_rotate_play_stream_dialog_title));
        selectDialog.setMultiStyle(true);
        selectDialog.setItemsAndSelection(camNames, selectedCamIndex);
        selectDialog.setOnSingleSelectListener(this::onCamDialogSelected);
        selectDialog.show();
    }

    /**
     * Same rules as onCamPopupSelected, except there is no popup to update or dismiss.
     */
    private void onCamDialogSelected(int index) {
        if (index != selectedCamIndex) {
            selectedCamIndex = index;
            if (camNames.size() == 2) {
                this.cameraMode = (index == 0) ? CAM_MODE_FRONT : CAM_MODE_BACK;
                this.userSelectedCam = true;
            }
            buildItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * value is the switch state captured when the row was bound, and the value sent is its
     * opposite: STRING_ONE becomes STRING_ZERO, and anything else, including null, becomes
     * STRING_ONE. Mirror rows use SettingMenuCommandOne and rotate rows use SettingMenuCommandTwo.
     * The progress dialog is dismissed in both callbacks of each.
     */
    private void toggleSetting(SettingItem item, String value) {
        if (item == null) {
            return;
        }
        showDefaultProgressDialog();
        String newValue = CalveRelConstants.STRING_ONE.equals(value) ? CalveRelConstants.STRING_ZERO : CalveRelConstants.STRING_ONE;

        final SettingMenu menu = item.getMenu();
        String sendValue = newValue;
        switch (menu) {
            case FRONT_CAM_MIRROR_CHOICE:
            case BACK_CAM_MIRROR_CHOICE:
                new SettingMenuCommandOne(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        // On success, only the matching mirror field in hisiMenu is updated. The
                        // whole menu is then republished as the result, the rows rebind from
                        // hisiMenu, and stop followed by load restarts the stream so the change
                        // shows. On failure hisiMenu is untouched, so the switch keeps its old
                        // image.
                        if (response) {
                            // 更新菜单数据缓存
                            if (SettingMenu.FRONT_CAM_MIRROR_CHOICE.equals(menu)) {
                                hisiMenu.setFront_mirror_enable(sendValue);
                            } else if (SettingMenu.BACK_CAM_MIRROR_CHOICE.equals(menu)) {
                                hisiMenu.setBack_mirror_enable(sendValue);
                            }
                            setResultMenu();
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            player.stop();
                            player.load();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errorMsg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(sendValue, menu);
                break;
            case FRONT_CAM_ROTATE_CHOICE:
            case BACK_CAM_ROTATE_CHOICE:
                new SettingMenuCommandTwo(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        // Same flow as the mirror branch, but the flip fields are updated instead.
                        if (response) {
                            // 更新菜单数据缓存
                            if (SettingMenu.FRONT_CAM_ROTATE_CHOICE.equals(menu)) {
                                hisiMenu.setFront_flip_enable(sendValue);
                            } else if (SettingMenu.BACK_CAM_ROTATE_CHOICE.equals(menu)) {
                                hisiMenu.setBack_flip_enable(sendValue);
                            }
                            setResultMenu();
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            player.stop();
                            player.load();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errorMsg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(sendValue, menu);
                break;
            default:
                break;
        }
    }

    /**
     * Sends value through PowerSetter. After a response, the preview reload waits 3000 ms; after a
     * failure, it reloads immediately.
     */
    protected void sendRotateCommand(String value) {
        new PowerSetter(this, new ResultCallback<Boolean>() {

            private void reloadPlayer() {
                previewContainer.showPreview();
                player.reLoad();
            }

            @Override
            public void onResponse(Boolean result) {
                // this::reloadPlayer refers to the anonymous callback's own helper, not to an
                // activity method.
                handler.postDelayed(this::reloadPlayer, 3000);
            }

            @Override
            public void onFailure(int errCode, String errorMsg) {
                // 命令失败时，尝试重载播放器
                previewContainer.showPreview();
                player.reLoad();
            }
        }).send(value);
    }

    /**
     * Serializes the whole hisiMenu with fastjson into the "menu" extra with RESULT_OK. It is
     * called after each successful change, so the caller gets the latest state.
     */
    public void setResultMenu() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }

    /**
     * No texts are overridden here; the player keeps its own.
     */
    @Override
    public String getResourceString(String key) {
        return null;
    }

    @Override
    public void setKeepScreenOn(boolean isKeep) {
        // Sets or clears FLAG_KEEP_SCREEN_ON on this window when the player asks.
        if (isKeep) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean isActivityVisible() {
        // Reports the resumed flag kept by the base activity.
        return resumed;
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    @Override
    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * The player asks its host to close: this screen simply finishes.
     */
    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void onPlayerPrepared() {}

    @Override
    public void onPlayComplete() {}

    @Override
    public void onPlayError() {}

    @Override
    public boolean isLocalPlayback() {
        // Always false: playback comes from the stream URL set in setupPlayer, and getLocalPath
        // returns null to match.
        return false;
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {}

    @Override
    public String getLocalPath(String url) {
        return null;
    }


    /**
     * One list row. Title rows are built without a menu, so menu stays null for them. enabled
     * starts true and changes only through setAllItemsEnabled.
     */
    class SettingItem {

        private SettingMenu menu;
        private int viewType;
        private boolean enabled = true;

        public SettingItem(int viewType) {
            this.viewType = viewType;
        }

        public SettingItem(int viewType, SettingMenu menu) {
            this.viewType = viewType;
            this.menu = menu;
        }

        public SettingMenu getMenu() {
            return menu;
        }

        public int getViewType() {
            return viewType;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setMenu(SettingMenu menu) {
            this.menu = menu;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Maps each SettingItem to a title layout or a switch layout. Both share
     * ItemListAdapter.ItemViewHolder, and all state is read from the activity's items, camNames
     * and hisiMenu.
     */
    private class SettingAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
        @NonNull
        @Override
        public ItemListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId;
            if (viewType == VIEW_TYPE_TITLE) {
                layoutId = R.layout.dc_rotate_cam_title;
            } else {
                layoutId = R.layout.dc_item_setting;
            }
            return new ItemListAdapter.ItemViewHolder(inflater.inflate(layoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemListAdapter.ItemViewHolder holder,
                                     final int position) {
            final SettingItem item = items.get(position);
            boolean itemEnabled = item.isEnabled();
            int type = getItemViewType(position);
            if (type == VIEW_TYPE_TITLE) {
                boolean enabled = itemEnabled;
                // 只有一个摄像头时，禁用点击事件
                if (camNames.size() < 2) {
                    enabled = false;
                    holder.setVisibilityState(R.id.cam_down_arrow_iv, View.GONE);
                }
                holder.setEnabledState(R.id.title_ll, enabled);
                holder.setEnabledState(R.id.cam_name_tv, enabled);
                holder.setEnabledState(R.id.cam_down_arrow_iv, enabled);

                // Guards the lookup, for example when camNames is empty because no camera is
                // present; the name text is then not set.
                if (selectedCamIndex >= 0 && selectedCamIndex < camNames.size()) {
                    holder.setText(R.id.cam_name_tv, camNames.get(selectedCamIndex));
                }
                holder.setOnClickListener(R.id.title_ll, v -> onTitleClick(holder, v));
            } else if (type == VIEW_TYPE_SETTING) {
                holder.setVisibilityState(R.id.btn_switch, View.VISIBLE);
                holder.setVisibilityState(R.id.list_arrow, View.GONE);
                holder.setVisibilityState(R.id.divide, View.GONE);
                holder.setEnabledState(R.id.setting_ll, itemEnabled);

                final SettingMenu menu = item.getMenu();
                holder.setText(R.id.name, menu.getNameString());

                // Starts as STRING_ZERO for any other menu. The hisiMenu getters may return null
                // or empty, which getSwitchImage shows as closed.
                String temp = CalveRelConstants.STRING_ZERO;
                if (menu.equals(SettingMenu.FRONT_CAM_MIRROR_CHOICE)) {
                    temp = hisiMenu.getFront_mirror_enable();
                } else if (menu.equals(SettingMenu.FRONT_CAM_ROTATE_CHOICE)) {
                    temp = hisiMenu.getFront_flip_enable();
                } else if (menu.equals(SettingMenu.BACK_CAM_MIRROR_CHOICE)) {
                    temp = hisiMenu.getBack_mirror_enable();
                } else if (menu.equals(SettingMenu.BACK_CAM_ROTATE_CHOICE)) {
                    temp = hisiMenu.getBack_flip_enable();
                }

                holder.setImageRes(R.id.btn_switch, getSwitchImage(temp));
                // The lambda needs an effectively final copy. toggleSetting then inverts this
                // bound value, not a fresh read.
                String finalTemp = temp;
                holder.setOnClickListener(R.id.setting_ll, v -> onSettingClick(item, finalTemp, v));

                // 设置背景
                if (!items.isEmpty()) {
                    if (position == 1) {
                        holder.setBackground(R.id.setting_ll,
                                AppCompatResources.getDrawable(context, R.drawable.bg_common_main_operate_top_rectangle));
                    } else if (position == items.size() - 1) {
                        holder.setBackground(R.id.setting_ll,
                                AppCompatResources.getDrawable(context, R.drawable.bg_common_main_operate_bottom_rectangle));
                    }
                }
            }
        }

        private void onTitleClick(@NonNull ItemListAdapter.ItemViewHolder holder, View v) {
            // Anchors the popup on the holder's title layout.
            showCamPopup(holder.getView(R.id.title_ll));
        }

        private void onSettingClick(SettingItem item, String temp, View v) {
            toggleSetting(item, temp);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Taken from the item, so the same positions feed onCreateViewHolder and
            // onBindViewHolder.
            return items.get(position).getViewType();
        }
    }
}
