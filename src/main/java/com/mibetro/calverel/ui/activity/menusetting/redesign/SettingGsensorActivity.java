/*
 * Lets the user pick a G-sensor sensitivity for a device and returns the updated menu to the
 * caller. The menu arrives as a JSON string in the "menu" extra, or from saved state after
 * recreation, and is parsed into a HisiMenu. Its collision level is looked up in a resource value
 * array to find the highlighted row. Tapping another row sends that row's value through
 * AudioSetter. On a true response the menu's collision level is updated, the rows are redrawn, the
 * edited menu JSON is set as the RESULT_OK extra and the page is closed.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.AudioSetter;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * G-Sensor 灵敏度设置页
 *
 * <h3>启动方式</h3>
 * <pre>
 * SettingGsensorActivity.start(this, deviceId, JSON.toJSONString(menu));
 * </pre>
 *
 * <h3>返回结果</h3>
 * <ul>
 *   <li>{@link #MENU_EXTRA} – 已修改的 HisiMenu JSON 字符串（RESULT_OK）</li>
 * </ul>
 */
public class SettingGsensorActivity extends BaseDeviceActivity {

    /**
     * Key of the result extra; it is the same text as the "menu" literal used for the start extra
     * and for saved state, so the caller reads the result under the key it used to pass the menu
     * in.
     */
    public static final String MENU_EXTRA              = "menu";
    /**
     * Request code given to startActivityForResult; the caller's onActivityResult receives this
     * value when the page returns.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Working copy of the device menu; the collision level is the only field this page changes,
     * and returnResult serializes the whole object back.
     */
    private HisiMenu menu;
    /**
     * Holds this activity for use inside the anonymous AudioSetter callback, where this refers to
     * the callback instead.
     */
    private SettingGsensorActivity activity;

    private GsensorOptionAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Device values, parallel to names by index: row i shows names[i] and sends values[i].
     */
    private String[] values;
    private String[] names;
    private List<String> items = new ArrayList<>();
    /**
     * Adapter position of the highlighted row, found by looking up the menu's current collision
     * level in values; bindView compares each row against it.
     */
    private int selectedIndex;

    /**
     * Opens the page for a result; menu must be a HisiMenu serialized to JSON, because onCreate
     * parses it back with fastjson.
     */
    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SettingGsensorActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  生命周期
    // ═══════════════════════════════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_gsensor_title);

        String menuStr;
        // Saved state takes priority over the intent, so after recreation a level already changed
        // on the device is not replaced by the menu originally passed in.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }

        activity = this;

        // initViews attaches the adapter while items is still the empty list; loadSettings then
        // swaps in the names list without a notify call, which still shows because RecyclerView
        // lays out its rows after onCreate returns and reads items through getItemCount at that
        // point.
        initViews();
        loadSettings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly edited menu under the same key that onCreate reads.
        if (menu != null) {
            outState.putString("menu", JSON.toJSONString(menu));
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    //  初始化
    // ═══════════════════════════════════════════════════════════════════

    private void loadSettings() {
        // Labels and device values come from two separate arrays that must line up index by index,
        // since a tap on row i sends values[i].
        names = getResources().getStringArray(R.array.common_redesign_four_with_off_names);

        values = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        String curValue = menu.getCollision_level();
        selectedIndex = CalveRelUtils.indexOfString(values, curValue);

        items = Arrays.asList(names);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_gsensor);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_gsensor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_gsensor_explain2);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GsensorOptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only records the result; the page is closed separately, by CalveRelUtils.finishActivity in
     * the click callback.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra(MENU_EXTRA, JSON.toJSONString(menu));
        setResult(RESULT_OK, result);
    }

    /**
     * Binds one row per entry of items and reads the activity's items, selectedIndex and values
     * fields directly, so a change to those fields shows only after a notify call.
     */
    public class GsensorOptionAdapter extends RecyclerView.Adapter<GsensorOptionAdapter.GsensorOptionViewHolder> {

        @Override
        public void onBindViewHolder(GsensorOptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public GsensorOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GsensorOptionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class GsensorOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView selectedIcon;
            /**
             * Position this holder was last bound to; holders are recycled across rows, so
             * bindView refreshes it and onClick uses it to pick the value.
             */
            int position;

            public GsensorOptionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * The row at selectedIndex gets the highlighted style (visible check icon, accent
             * text, selected background) and every other row gets the dimmed one; both branches
             * set every attribute because a recycled holder may still carry the other style.
             */
            public void bindView(int position) {
                this.position = position;
                nameView.setText(items.get(position));
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_selected);
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_unselected);
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected sends nothing and just reports success;
                // the page stays open.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                adapter.notifyItemChanged(selectedIndex);
                final String value = values[position];
                // The progress dialog stays up until one of the two callbacks below dismisses it.
                showDefaultProgressDialog();
                new AudioSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Only a true response changes the menu. For example, with row 0
                            // selected and row 2 tapped, the collision level becomes values[2],
                            // selectedIndex moves from 0 to 2, and rows 2 and 0 are both rebound
                            // so the check mark moves.
                            menu.setCollision_level(value);
                            int preSelectedIndex = selectedIndex;
                            selectedIndex = getBindingAdapterPosition();
                            adapter.notifyItemChanged(selectedIndex);
                            adapter.notifyItemChanged(preSelectedIndex);
                            showSnack(getString(R.string.modify_success));
                            // The edited menu is set as the result before the page finishes, so
                            // the caller receives it.
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                        // Runs after both true and false responses, so the page closes either way;
                        // only onFailure below leaves it open for another try.
                        CalveRelUtils.finishActivity(activity);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(value);
            }
        }
    }
}
