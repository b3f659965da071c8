/*
 * Lets the user edit eight APN fields and send them to the device over BLE. buildItems fills the
 * shared items list from the host's config, and the adapter and view holders show and edit those
 * items in place. The save action checks the items and turns them into a JSON object. After two
 * confirmations and a Bluetooth permission request, applyConfig wraps sendApn in an Observable
 * whose emitter ApnSendCallback resolves; the result either finishes the activity or offers a
 * retry with the same string. Back presses are intercepted by an exit dialog.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApnManualEditFragment extends BaseFragment {
    private static final String TAG = "ApnManualEditFragment";

    private RecyclerView recyclerView;
    private ApnItemAdapter adapter;
    /**
     * The one list every part uses: the adapter counts it, bind and onClick read it by position,
     * and showConfirmDialog turns it into JSON.
     */
    private final List<ApnItem> items = new ArrayList<>();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getApnActivity().setTitle(R.string.dc_apn_edit);
        // The save tick starts the check, confirm and send chain.
        getApnActivity().setTitleBarMoreAction(R.drawable.ic_nav_save_tick, v -> onSaveClick(v));
        View rootView = inflater.inflate(R.layout.dc_fragment_apn_edit, container, true);
        // Items are built before the adapter is attached, so the first layout already sees all
        // eight rows.
        buildItems();
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new ApnItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApnActivity()));
        recyclerView.setAdapter(adapter);
    }

    private ApnManualActivity getApnActivity() {
        return ((ApnManualActivity) getActivity());
    }

    @Override
    public boolean onBackPressedSupport() {
        ActionDialog dialog = new ActionDialog(getApnActivity());
        dialog.setMessage(getString(R.string.dc_apn_manual_exit_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), v -> onExitConfirm(v));
        dialog.show();
        // Returning true consumes the back press; the host closes only when the user confirms in
        // the dialog.
        return true;
    }

    private String getApnValue(String key) {
        String ret = null;
        try {
            // A null config or a missing key throws, is caught here and leaves ret null, so the
            // field starts empty.
            ret = getApnActivity().getConfig().getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void buildItems() {
        List<String> protocolLabels = Arrays.asList(getString(R.string.dc_apn_field_protocol_ipv4), getString(R.string.dc_apn_field_protocol_ipv6), getString(R.string.dc_apn_field_protocol_ipv4v6));
        List<String> protocolValues = Arrays.asList("IPv4", "IPv6", "IPv4v6");
        List<String> authTypeLabels = Arrays.asList(getString(R.string.dc_apn_field_authtype_none), getString(R.string.dc_apn_field_authtype_pap), getString(R.string.dc_apn_field_authtype_chap));
        // Values pair with labels by index, so a stored "1" maps to the PAP label and "2" to the
        // CHAP label.
        List<String> authTypeValues = Arrays.asList("0", "1", "2");
        // carrier, apn, user, password, mcc, mnc, authtype, protocol
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_carrier), "carrier")).setRequired(true));
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_apn), "apn")).setRequired(true));
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_username), "user")));
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_password), "password")));
        // setClearable here makes the input dialog digits-only for mcc and mnc; see onClick.
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_mcc), "mcc")).setRequired(true).setClearable());
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_mnc), "mnc")).setRequired(true).setClearable());
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_authtype), "authtype")).setRequired(true));
        items.add(new ApnItem(new ApnFieldKey(getString(R.string.dc_apn_field_protocol), "protocol")).setRequired(true));
        // authtype and protocol get choice fields that keep the raw value and show its label;
        // every other key gets a plain text field.
        for (ApnItem item : items) {
            String key = item.fieldKey.key;
            if ("authtype".equals(key)) {
                item.setValue(new ApnChoiceField(getApnValue(key), authTypeLabels, authTypeValues));
            } else if ("protocol".equals(key)) {
                item.setValue(new ApnChoiceField(getApnValue(key), protocolLabels, protocolValues));
            } else {
                item.setValue(new ApnTextField(getApnValue(key)));
            }
        }
    }

    private void onSaveClick(View view) {
        showConfirmDialog();
    }

    private void showEmptyAlert(String label) {
        ActionDialog dialog = new ActionDialog(getApnActivity());
        dialog.setMessage(getString(R.string.dc_apn_field_empty_alert, label));
        dialog.setSingleButton(getString(R.string.dc_know), null);
        dialog.show();
    }

    private void showConfirmDialog() {
        // Items are checked in list order, so the first empty required field, starting with
        // carrier, is the one reported, and nothing is sent.
        JSONObject config = new JSONObject();
        for (ApnItem item : items) {
            String key = item.fieldKey.key;
            // Reads the raw value rather than getValue, so choice fields add values such as "0" or
            // "IPv4", not their labels.
            String value = item.value.value;
            if (item.required && TextUtils.isEmpty(value)) {
                showEmptyAlert(item.fieldKey.label);
                return;
            }
            // Empty optional fields are left out of the JSON; for example, an empty user with
            // password "x" gives a password key but no user key.
            if (!TextUtils.isEmpty(value)) {
                try {
                    config.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ActionDialog dialog = new ActionDialog(getApnActivity());
        dialog.setMessage(getString(R.string.dc_apn_manual_apply_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        // config is captured by the lambda, so edits made after this dialog opens do not change
        // what is sent.
        dialog.setRightButton(getString(R.string.dc_dialog_confirm), v -> onConfirmApply(config, v));
        dialog.show();
    }

    private void onConfirmApply(final JSONObject config, View v) {
        // The first callback does nothing; sending happens only in the second.
        ActivityNavigator.requestBluetoothPermission(getApnActivity(), () -> {

        }, () -> {
            // The whole config object is sent as one string.
            applyConfig(config.toString());
        });
    }

    private void applyConfig(String apn) {
        showCircleProgress();
        // sendApn runs inside create, so the packet goes out when subscribe is called; the emitter
        // is handed to ApnSendCallback, which emits true or an error.
        addDisposable(Observable.<Boolean>create(emitter -> sendApn(apn, emitter))
                .subscribe(o -> onApplyResult(apn, o), t -> onApplyError(apn, t)));
    }

    /**
     * Both branches hide the progress shown in applyConfig; success shows a snack and finishes the
     * host, while false falls back to the failure dialog.
     */
    private void onApplyResult(String apn, Object ret) throws Exception {
        if ((Boolean) ret) {
            hideCircleProgress();
            showSnack(R.string.dc_apply_success);
            getApnActivity().finish();
        } else {
            hideCircleProgress();
            showApplyFailDialog(apn);
        }
    }

    /**
     * Any error, including the one ApnSendCallback raises on failure, ends in the same retry
     * dialog.
     */
    private void onApplyError(String apn, Throwable t) throws Exception {
        hideCircleProgress();
        showApplyFailDialog(apn);
    }

    private void showApplyFailDialog(String apn) {
        ActionDialog dialog = new ActionDialog(getApnActivity());
        dialog.setTitle(getString(R.string.dc_apn_apply_config_fail_title));
        dialog.setMessage(getString(R.string.dc_apn_apply_config_fail));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.retry), v -> onRetryClick(apn, v));
        dialog.show();
    }

    private void onRetryClick(String apn, View view) {
        // Retries resend the exact string from the first attempt rather than rebuilding it from
        // the current items.
        applyConfig(apn);
    }

    private void onExitConfirm(View view) {
        _mActivity.finish();
    }

    private void sendApn(String apn, ObservableEmitter<Boolean> emitter) throws Exception {
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        // Packet type and id are both 2; they are also handed to ApnSendCallback along with the
        // packet bytes sent through the device connection.
        packet.type = 2;
        packet.id = 2;
        WwanProtos.Wwan wwan = new WwanProtos.Wwan();
        WwanProtos.Wwan.ApnInfo.List apnList = new WwanProtos.Wwan.ApnInfo.List();
        // Exactly one ApnInfo is sent, marked userSet, with the JSON string in its apn field.
        apnList.list = new WwanProtos.Wwan.ApnInfo[1];
        WwanProtos.Wwan.ApnInfo apnInfo = new WwanProtos.Wwan.ApnInfo();
        apnInfo.userSet = true;
        apnInfo.apn = apn;
        apnList.list[0] = apnInfo;
        wwan.setApnSettings(apnList);
        packet.setWwan(wwan);
        CalverelResponseCallback callback = new ApnSendCallback(this, packet.type, packet.id, emitter);
        // Nothing here touches the emitter; its outcome comes from the callback.
        getApnActivity().getBleConnection().getConnection().send(2, MessageNano.toByteArray(packet), true, callback, 20000);
    }

    /**
     * One editable row: its label and JSON key, its current value, and flags that control input
     * type, the required check and whether taps open an editor.
     */
    class ApnItem {
        ApnFieldKey fieldKey;
        ApnTextField value;
        boolean clearable;
        boolean required;
        /**
         * Defaults to true; bind and onClick both skip disabled rows.
         */
        boolean enabled = true;

        ApnItem(@NonNull ApnFieldKey fieldKey) {
            this.fieldKey = fieldKey;
        }

        /**
         * The setters return this so buildItems can chain them.
         */
        ApnItem setValue(@NonNull ApnTextField value) {
            this.value = value;
            return this;
        }

        ApnItem setClearable() {
            this.clearable = true;
            return this;
        }

        ApnItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        ApnItem setRequired(boolean required) {
            this.required = required;
            return this;
        }
    }

    /**
     * label is shown to the user and in the empty alert; key is the JSON name used both when
     * reading config and when saving.
     */
    class ApnFieldKey {
        String label;
        String key;

        ApnFieldKey(String label, String key) {
            this.label = label;
            this.key = key;
        }
    }

    class ApnTextField {
        String value;

        ApnTextField(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * value keeps the raw stored value; options are the display labels, and values are the raw
     * values at the same indices.
     */
    class ApnChoiceField extends ApnTextField {
        List<String> options;
        List<String> values;

        ApnChoiceField(String value, List<String> options, List<String> values) {
            super(value);
            this.options = options;
            this.values = values;
        }

        @Override
        String getValue() {
            // A value not found in values, such as null from a missing config key, gives -1 and so
            // a null label, which bind shows as empty.
            int index = getSelectedIndex();
            if (index >= 0) {
                return options.get(index);
            }
            return null;
        }

        int getSelectedIndex() {
            return values.indexOf(value);
        }

        void setSelectedIndex(int index) {
            // index comes from the select dialog over options, which has the same size as values
            // here, so it maps straight to a raw value.
            value = values.get(index);
        }
    }

    class ApnItemAdapter extends RecyclerView.Adapter<ApnItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ApnItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public ApnItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same settings layout; only the bound content differs.
            return new ApnItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ApnItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView;

        public ApnItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            itemView.findViewById(R.id.divide).setVisibility(View.GONE);
        }

        private void applyChoice(ApnChoiceField field, int index) {
            field.setSelectedIndex(index);
            // Rebinding the edited row refreshes its displayed label or text.
            adapter.notifyItemChanged(getBindingAdapterPosition());
        }

        private void applyText(ApnTextField field, String value) {
            field.value = value;
            adapter.notifyItemChanged(getBindingAdapterPosition());
        }

        public void bind(int position) {
            ApnItem item = items.get(position);
            nameView.setText(item.fieldKey.label);
            // getValue shows the label for choice fields; an empty result shows the placeholder in
            // a muted color.
            if (item.value == null || TextUtils.isEmpty(item.value.getValue())) {
                valueView.setText(R.string.edit_empty);
                valueView.setTextColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
            } else {
                valueView.setText(item.value.getValue());
                valueView.setTextColor(getResources().getColor(R.color.dc_set_value_textcolor));
            }
            if (item.enabled) {
                itemView.setOnClickListener(this);
            } else {
                // Clearing the listener stops disabled rows from reacting to taps after a view is
                // recycled.
                itemView.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so a recycled holder acts on the row it
            // currently shows.
            ApnItem item = items.get(getBindingAdapterPosition());
            if (!item.enabled) {
                return;
            }
            ApnFieldKey fieldKey = item.fieldKey;
            ApnTextField field = item.value;
            if (field instanceof ApnChoiceField) {
                ApnChoiceField choiceField = (ApnChoiceField) field;
                SelectDialog selectDialog = new SelectDialog(getApnActivity());
                selectDialog.setTitle(fieldKey.label);
                // Preselects the current option only when the raw value is known; otherwise the
                // list opens with nothing selected.
                if (choiceField.getSelectedIndex() >= 0) {
                    selectDialog.setItemsAndSelection(choiceField.options, choiceField.getSelectedIndex());
                } else {
                    selectDialog.setItemList(choiceField.options);
                }
                selectDialog.setOnSingleSelectListener(index -> applyChoice(choiceField, index));
                selectDialog.show();
            } else {
                InputDialog inputDialog = new InputDialog(getApnActivity());
                inputDialog.setTitle(fieldKey.label);
                inputDialog.setHint(getString(R.string.edit_empty));
                if (item.clearable) {
                    // The clearable flag switches the input to digits only, which applies to mcc
                    // and mnc.
                    inputDialog.setDigitsOnly();
                }
                if (field != null && !TextUtils.isEmpty(field.value)) {
                    inputDialog.setDefaultText(field.value);
                }
                // The typed text is stored raw and the row is rebound; it is not checked until
                // save.
                inputDialog.setOnInputListener(input -> applyText(field, input));
                inputDialog.show();
            }
        }
    }
}
