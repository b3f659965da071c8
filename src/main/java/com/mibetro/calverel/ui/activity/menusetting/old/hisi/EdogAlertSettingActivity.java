/*
 * Lets the user pick values for two device alert options, shown as a photo row and a rate-limit
 * row, from fixed choice lists, and applies each choice to the device. The shared state is a
 * HisiEdogAttr restored from saved state or from the intent's "edogAttr" extra. The view holder
 * draws each row's current choice from it and opens a SelectDialog on tap. updateSetting sends the
 * chosen value through HisiEdogSwitchInteractor, and only after the device accepts it does it
 * write the value into attr, redraw that row and set the serialized attr as the activity result.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogSwitchInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiEdogAttr;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EdogAlertSettingActivity extends BaseDeviceActivity {
    /**
     * Current attributes. It is null when no JSON was supplied, which leaves both rows without a
     * value and not tappable.
     */
    private HisiEdogAttr attr;
    private RecyclerView recyclerView;
    private EdogMenuAdapter adapter;

    /**
     * Parallel arrays: a device value's index in photoValues selects the name at the same index in
     * photoNames. ratelimitNames and ratelimitValues pair up the same way.
     */
    private String[] photoNames;
    private String[] photoValues;

    private String[] ratelimitNames;
    private String[] ratelimitValues;

    /**
     * Fixed two-row list, filled once in onCreate.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new EdogMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_electronic_dog_alert_title));
        String edogAttrStr;
        // Saved state takes precedence over the intent so a recreated screen keeps values already
        // changed on the device.
        if (null != savedInstanceState) {
            edogAttrStr = savedInstanceState.getString("edogAttr", "");
        } else {
            edogAttrStr = getIntent().getStringExtra("edogAttr");
        }
        if (!TextUtils.isEmpty(edogAttrStr)) {
            attr = JSON.parseObject(edogAttrStr, HisiEdogAttr.class);
        }

        photoNames = getResources().getStringArray(R.array.edog_photo_names);
        photoValues = getResources().getStringArray(R.array.hisi_edog_photo_values);
        ratelimitNames = getResources().getStringArray(R.array.edog_ratelimit_names);
        ratelimitValues = getResources().getStringArray(R.array.hisi_edog_ratelimit_values);

        // Rows are added before initViews attaches the adapter, so the first layout sees both rows
        // without a notify call.
        menus.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
        menus.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);

        initViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "edogAttr" key that onCreate reads back.
        outState.putString("edogAttr", JSON.toJSONString(attr));
    }

    /**
     * Hands the current attr JSON back as this activity's result. It is called after each accepted
     * change, so the caller sees the latest values.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("edogAttr", JSON.toJSONString(attr));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Returns the first index whose value equals the argument, or 0 when none does (including
     * null), so an unexpected value shows the first name and preselects the first choice.
     * indexOfRatelimitValue works the same way on ratelimitValues.
     */
    public int indexOfPhotoValue(String value) {
        for (int i = 0; i < photoValues.length; ++i) {
            if (photoValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    public int indexOfRatelimitValue(String value) {
        for (int i = 0; i < ratelimitValues.length; ++i) {
            if (ratelimitValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    public class EdogMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public EdogMenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Each branch either shows the mapped name and makes the row tappable, or blanks the
            // value and clears the listener so a recycled holder cannot keep one from an earlier
            // row.
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    nameView.setText(R.string.dc_electronic_dog_photo_title);
                    if (null != attr && !TextUtils.isEmpty(attr.getEdog_photo_enable())) {
                        // For example, if attr's photo value sits at index 1 of photoValues,
                        // photoNames[1] is shown.
                        valueView.setText(photoNames[indexOfPhotoValue(attr.getEdog_photo_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    nameView.setText(R.string.dc_electronic_dog_ratelimit_title);
                    if (null != attr && !TextUtils.isEmpty(attr.getEdog_ratelimit_enable())) {
                        valueView.setText(ratelimitNames[indexOfRatelimitValue(attr.getEdog_ratelimit_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider on the last row only: with two rows, only position 1 hides it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read from the holder at tap time, so it matches the row currently
            // bound.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    if (null != attr && !TextUtils.isEmpty(attr.getEdog_photo_enable())) {
                        int selectionIndex = indexOfPhotoValue(attr.getEdog_photo_enable());
                        final SelectDialog selectDialog = new SelectDialog(EdogAlertSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_electronic_dog_photo_title));
                        selectDialog.setMultiStyle(true);
                        // The dialog position maps straight back into photoValues, which relies on
                        // photoNames and photoValues being in the same order.
                        selectDialog.setItemsAndSelection(Arrays.asList(photoNames), selectionIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateSetting(photoValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    if (null != attr && !TextUtils.isEmpty(attr.getEdog_ratelimit_enable())) {
                        int selectionIndex = indexOfRatelimitValue(attr.getEdog_ratelimit_enable());
                        final SelectDialog selectDialog = new SelectDialog(EdogAlertSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_electronic_dog_ratelimit_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(ratelimitNames), selectionIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateSetting(ratelimitValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;

            }
        }
    }

    /**
     * Opens the progress dialog, sends the value through a HisiEdogSwitchInteractor
     * (applyOptionOne for photo, applyOptionTwo for rate limit) and waits for the callback.
     * position is captured before the request so the matching row can be redrawn.
     */
    private void updateSetting(String value, SettingMenu menu) {
        showDefaultProgressDialog();
        final int position = menus.indexOf(menu);
        switch (menu) {
            case ELECTRONIC_DOG_PHOTO:
                HisiEdogSwitchInteractor photoInteractor = new HisiEdogSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        // Every outcome closes the dialog. Only a true result writes the value
                        // into attr, redraws the row and refreshes the activity result; a false
                        // result or an error leaves attr unchanged and shows the failure message.
                        dismissProgressDialog();
                        if (result) {
                            attr.setEdog_photo_enable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                });
                photoInteractor.applyOptionOne(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
                HisiEdogSwitchInteractor ratelimitInteractor = new HisiEdogSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        // Same handling as the photo branch, but the value goes into the
                        // rate-limit field.
                        dismissProgressDialog();
                        if (result) {
                            attr.setEdog_ratelimit_enable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                });
                ratelimitInteractor.applyOptionTwo(value);
                break;
        }
    }

    /**
     * Adapter over the fixed rows that inflates dc_item_setting and leaves drawing to the holder.
     */
    public class EdogMenuAdapter extends RecyclerView.Adapter<EdogMenuViewHolder> {

        @Override
        public EdogMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EdogMenuViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(EdogMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return null == menus ? 0 : menus.size();
        }
    }

}
