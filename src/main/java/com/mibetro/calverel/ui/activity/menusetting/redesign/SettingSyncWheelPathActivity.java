/*
 * Offers two wheel-path sync actions in a two-row list: an auto-sync switch and an immediate sync.
 * The menu JSON comes from the saved state or the launch intent and is handed to an
 * AutoSyncController. That controller owns the switch model and calls back through three method
 * references: immediate sync done, auto-sync success and failure. The auto-sync row toggles
 * through the controller behind a progress dialog, while the immediate row starts a SyncHelper set
 * up with the plugin name, device id and user id. A successful auto-sync change is written into
 * the menu and returned to the caller as JSON.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.synchronizedPath.SyncHelper;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

public class SettingSyncWheelPathActivity extends BaseDeviceActivity {

    private static final int REQUEST_CODE = 1;

    /**
     * Both keys are the same string, so either constant reads and writes the same extra.
     */
    public static final String EXTRA_MENU_STATE = "menu";
    public static final String EXTRA_MENU = "menu";

    /**
     * Parsed from JSON in onCreate; stays null when the incoming string is empty or missing.
     */
    private HisiMenu menu;

    private List<SettingMenu> menuItems = new ArrayList<>();

    private RecyclerView recyclerView;

    private MenuAdapter adapter;
    private SettingSyncWheelPathActivity activity = this;
    private AutoSyncController switchPresenter;
    private SyncHelper syncHelper;


    /**
     * Starts the screen for a result, with the menu JSON and the device id as extras.
     */
    public static void launch(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SettingSyncWheelPathActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * The order here fixes the row order: auto-sync first and immediate sync last, which also
     * decides which row loses its divider.
     */
    private void initMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuItems.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
    }

    private void initView() {
        ImageView settingTopIv = (ImageView) findViewById(R.id.setting_top_iv);
        settingTopIv.setImageResource(R.mipmap.dc_ic_sync_wheelpath);
        TextView settingTopTv = (TextView) findViewById(R.id.setting_top_tv);
        settingTopTv.setText(getString(R.string.dc_setting_sync_wheelpath_name));
        findViewById(R.id.setting_desc).setVisibility(View.GONE);

        TextView bottomDesc = (TextView) findViewById(R.id.setting_bottom);
        // The tip is made visible only for 4G-capable devices outside international builds.
        // Otherwise its visibility stays as the layout defines it, though its text and colour are
        // still set below.
        if (getCalveRel().support4G() && !CalveRelUtils.isIntlBuild()) {
            bottomDesc.setVisibility(View.VISIBLE);
        }
        bottomDesc.setText(R.string.dc_setting_sync_wheelpath_tip);
        bottomDesc.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorTertiary, null));


        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void putMenuResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("menu", JSON.toJSONString(menu));
        setResult(RESULT_OK, resultIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_setting_sync_wheelpath_title);
        String menuStr = null;
        if (savedInstanceState != null) {
            // After recreation the menu string comes from the saved bundle, defaulting to empty,
            // which skips the parsing below.
            menuStr = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuStr = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // syncHelper holds what setSyncArgs returns, already given the plugin name, device id and
        // user id; syncWheelPath only calls startSync on it.
        syncHelper = new SyncHelper(this).setSyncArgs(getPluginName(), deviceId, getDevice().getUserId());

        // The controller is created before initView because bindView reads its sync model to draw
        // the switch.
        switchPresenter = new AutoSyncController(this, menu, this::onSyncImmediatelyDone, this::onAutoSyncSuccess, this::onModifyFail);
        initView();
        initMenuItems();
    }

    public void onSyncImmediatelyDone() {
        dismissProgressDialog();
        switchPresenter.getSyncPathModel().setSwitchOpen(!switchPresenter.getSyncPathModel().isSwitchOpen());
        adapter.notifyDataSetChanged();
        showSnack(getString(R.string.modify_success));
    }

    /**
     * Flips the local switch state to match the accepted toggle, then converts it with
     * getSwitchValue into the menu's autosync_enable field. For example, a switch that was closed
     * becomes open, and that open state is stored before the result is set.
     */
    public void onAutoSyncSuccess() {
        dismissProgressDialog();
        switchPresenter.getSyncPathModel().setSwitchOpen(!switchPresenter.getSyncPathModel().isSwitchOpen());
        menu.setAutosync_enable(CalveRelUtils.getSwitchValue(switchPresenter.getSyncPathModel().isSwitchOpen()));
        adapter.notifyDataSetChanged();
        showSnack(getString(R.string.modify_success));
        putMenuResult();
    }


    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }


    private void syncWheelPath() {
        syncHelper.startSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuAdapter.MenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }


        public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            View containerView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                valueView = (TextView) itemView.findViewById(R.id.value);
                explainView = (TextView) itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                containerView = itemView.findViewById(R.id.setting_ll);
            }

            public void bindView(int position) {
                SettingMenu settingMenu = menuItems.get(position);
                // Holders are reused, so every bind resets the explain visibility and clears the
                // value text before the row-specific setup.
                explainView.setVisibility(View.VISIBLE);
                valueView.setText("");
                switch (settingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        nameView.setText(R.string.dc_setting_auto_sync_wheelpath_name);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        explainView.setText(R.string.dc_setting_auto_sync_wheelpath_name_explain);
                        // The switch icon mirrors the controller's model, so notifyDataSetChanged
                        // after a toggle redraws it.
                        if (switchPresenter.getSyncPathModel().isSwitchOpen()) {
                            switchView.setImageResource(R.mipmap.ic_switch_open);
                        } else {
                            switchView.setImageResource(R.mipmap.ic_switch_close);
                        }
                        containerView.setOnClickListener(this);
                        break;
                    case SYNC_WHEELPATH_IMMEDIATELY:
                        nameView.setText(R.string.dc_setting_sync_wheelpath_immediately_name);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_setting_sync_wheelpath_immediately_explain);
                        containerView.setOnClickListener(this);
                        break;
                }
                // Only the last row hides its divider. With two rows, position 1 satisfies 1 >= 1
                // and hides it, while position 0 shows it.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // Taps that come too soon after the previous one are dropped, so rapid repeated
                // taps do not start several toggles or syncs.
                if (ClickThrottle.isFastClick()) return;
                // Uses the holder's current adapter position rather than one stored at bind time.
                SettingMenu settingMenu = menuItems.get(getAbsoluteAdapterPosition());
                switch (settingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        // Only the auto-sync path shows a progress dialog here; the controller's
                        // callbacks dismiss it.
                        showDefaultProgressDialog();
                        switchPresenter.toggleAutoSync();
                        break;
                    case SYNC_WHEELPATH_IMMEDIATELY:
                        syncWheelPath();
                        break;
                }
            }
        }
    }

}
