/*
 * Shows the imaging style options as a list, highlights the one matching hisiMenu's current style,
 * and sends a tapped style to the device through SetFlagInteractorTwo. onCreate creates the views
 * and adapter, then loads the parallel label and value arrays and the selected index that bindView
 * reads. The interactor's callback routes to onModifyResult or onModifyFail. A successful change
 * is written into hisiMenu, returned to the caller as JSON, and the screen closes; a failure only
 * shows a message and leaves the list open.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorTwo;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetImageStyleAct extends BleSettingActivity {

    /**
     * Request code passed by launch, so the caller receives this screen's result under code 1.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Labels and values are parallel arrays: the row at index i shows formationNames[i] and sends
     * formationValues[i], so both resources must keep the same length and order.
     */
    private String[] formationNames;
    private String[] formationValues;
    private Context context = this;

    private int selectedIndex;
    private RecyclerView recyclerView;
    private FormationAdapter adapter;
    private List<String> formationList = new ArrayList<>();

    public static void launch(Activity activity, String deviceId, String menuStr, int conType) {
        Intent intent = new Intent(activity, SetImageStyleAct.class);
        intent.putExtra("menu", menuStr);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadFormationOptions() {
        formationNames = getResources().getStringArray(R.array.image_formation_names);
        formationValues = getResources().getStringArray(R.array.image_formation_values);
        formationList = Arrays.asList(formationNames);
        // The current style is matched against values, not labels, so formationValues is searched
        // here.
        selectedIndex = CalveRelUtils.indexOfString(formationValues, hisiMenu.getImaging_style());
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_set_battery);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_image_formation_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_image_formation_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new FormationAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each save builds a new interactor with its own callback; style is final so the callback can
     * hand the same value to onModifyResult, which stores it in hisiMenu only when the response is
     * true.
     */
    private void saveStyle(final String style) {
        new SetFlagInteractorTwo(context, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport failure keeps the screen open so the user can try another option.
                onModifyFail();
            }

            @Override
            public void onResponse(Boolean response) {
                onModifyResult(response, style);
            }
        }).sendFlag(style);
    }

    /**
     * Returns the whole updated hisiMenu as JSON with IS_REQUEST set to true; it is reached only
     * from a successful change.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_image_formation_title);
        initViews();
        loadFormationOptions();
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Example: tapping row 1 sends formationValues[1]; a true response stores it, selectedIndex
     * becomes 1, the rows are redrawn and the screen closes; a false response only shows the
     * failure message.
     */
    public void onModifyResult(boolean succeed, String selected) {
        dismissProgressDialog();
        if (succeed) {
            showSnack(getString(R.string.modify_success));
            hisiMenu.setImaging_style(selected);
            selectedIndex = CalveRelUtils.indexOfString(formationValues, selected);
            adapter.notifyDataSetChanged();
            sendResult();
            finish();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public class FormationAdapter extends RecyclerView.Adapter<FormationAdapter.FormationViewHolder> {

        @Override
        public void onBindViewHolder(final FormationViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public FormationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FormationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            // The null check keeps the item count at 0 if the list is ever cleared to null.
            return formationList == null ? 0 : formationList.size();
        }


        public class FormationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int position;
            TextView nameView;
            ImageView selectedIcon;


            public FormationViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);

            }

            /**
             * Stores position for onClick because holders are reused as the list scrolls; both
             * branches reset the icon, color and background so a reused holder shows only its own
             * row's state.
             */
            public void bindView(int position) {
                String name = formationList.get(position);
                this.position = position;
                nameView.setText(name);

                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the style that is already selected sends no request and, unlike a
                // successful change, leaves the screen open.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                } else {
                    final String selectedValue = formationValues[position];
                    // The dialog is dismissed by onModifyResult or onModifyFail once the
                    // interactor's callback fires.
                    showDefaultProgressDialog();
                    saveStyle(selectedValue);
                }
            }

        }
    }
}
