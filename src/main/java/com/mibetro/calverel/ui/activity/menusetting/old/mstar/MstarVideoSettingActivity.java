/*
 * Shows and edits a device's video settings as a list: the codec, the resolution, and, when the
 * device reports a value for it, a P1N or frame-rate row. The current values arrive as a JSON
 * MenuSettings object under the "menu" key, from saved state or the launching intent. Tapping a
 * row opens a SelectDialog of display names. The value at the same index in a parallel value array
 * goes to updateSetting, which sends it through a row-specific request object. On success it
 * writes the value into menuSettings, refreshes the affected rows and stores the updated JSON as
 * the activity result for the caller.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.mstar;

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
import com.mibetro.calverel.interactor.cardvapi.ParamValueInteractor;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorE;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorI;
import com.mibetro.calverel.interactor.cardvapi.CardToggleRequest;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarVideoSettingActivity extends BaseDeviceActivity {
    private RecyclerView recyclerView;
    /**
     * The name and value arrays below are parallel. Position i of a names array is the label shown
     * for position i of its values array, so each pair must keep the same order and length.
     */
    private String[] videoCodeNames;
    private String[] h265ResolutionNames;
    private String[] h264ResolutionNames;
    private String[] videoCodeValues;
    private String[] h265ResolutionValues;
    private String[] h264ResolutionValues;
    private String[] p1nHzNames;
    private String[] p1nHzValues;
    private String[] newCommonP1nHzNames;
    private String[] ignoredNames1;
    private String[] ignoredValues1;
    /**
     * Used both to look up the stored P1N value and as the values sent to the device in the
     * Mai2800MstarDashCam branch, with newCommonP1nHzNames as its labels.
     */
    private String[] mstarVideoFrameRates;
    /**
     * The row order fixed in onCreate is the adapter order. updateSetting finds rows with indexOf,
     * so any row missing from this list gets -1 there.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    /**
     * Stays null when no "menu" string was supplied. Rows then show blank values and ignore taps,
     * which keeps updateSetting from being reached with a null object.
     */
    private MenuSettings menuSettings;
    private SettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));

        String settingsString;
        // Saved state is read before the intent so that edits made on this screen survive
        // recreation instead of reverting to the values first passed in.
        if (savedInstanceState != null) {
            settingsString = savedInstanceState.getString("menu", "");
        } else {
            settingsString = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(settingsString)) {
            menuSettings = JSON.parseObject(settingsString, MenuSettings.class);
        }
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.video_code_values);
        h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2800_resolution_names);
        h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2800_resolution_values);
        h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2800_resolution_names);
        h264ResolutionValues = getResources().getStringArray(R.array.video_264_dr2800_resolution_values);
        p1nHzNames= getResources().getStringArray(R.array.p1n_hz_names);
        p1nHzValues = getResources().getStringArray(R.array.p1n_hz_values);
        newCommonP1nHzNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        mstarVideoFrameRates = getResources().getStringArray(R.array.mstar_video_frame_rate);
        menuItems.add(SettingMenu.VIDEO_CODE);
        menuItems.add(SettingMenu.VIDEO_RESOLUTION);
        // The P1N row is added only when the incoming settings carry a P1N value, so the list has
        // two or three rows.
        if(menuSettings!=null&& menuSettings.getP1N() != null){
            menuItems.add(SettingMenu.P1N);
        }
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited settings under the same key that onCreate reads back.
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The item count is fixed once onCreate finishes because menuItems is only filled there.
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the result without finishing. Each successful change overwrites it with the latest
     * JSON, so the caller receives whatever state was last stored when the user leaves.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, intent);
    }

    /**
     * s is the device value, not the display name. The progress dialog shown here is dismissed in
     * the first callback of every branch, on both success and failure.
     */
    private void updateSetting(final String s, final SettingMenu menu) {
        showDefaultProgressDialog();
        // The row index is captured before the asynchronous request so that the callbacks can
        // refresh the row that started the change.
        final int index = menuItems.indexOf(menu);
        switch (menu) {
            case VIDEO_CODE:
                // Codec change. On success it stores the codec and redraws both the codec row and
                // the resolution row, because the resolution row picks its name table from the
                // codec. It then reads the device's resolution again.
                StringArgSetInteractorE interactor = new StringArgSetInteractorE(this, new callback.ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean ret) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        if (ret) {
                            menuSettings.setVideoCode(s);
                            adapter.notifyItemChanged(index);
                            // Example: switching from H264 to H265 while the stored resolution is
                            // absent from h265ResolutionValues. bindView falls back to index 0 and
                            // shows the first H265 name until the follow-up read below replaces
                            // the value.
                            adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            // The resolution depends on the codec, so read it again
                            new ParamValueInteractor(MstarVideoSettingActivity.this, new callback.ResultCallback<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A null response is reported as a failure. The codec change
                                    // already applied above stays in menuSettings.
                                    if (response != null) {
                                        menuSettings.setVideoResolution(response);
                                        adapter.notifyItemChanged(index);
                                        adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(R.string.modify_success));
                                        returnMenuResult();
                                    }else{
                                        showSnack(getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String msg) {
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }).request();
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                interactor.request(s);
                break;
            case VIDEO_RESOLUTION:
                // A resolution change affects only its own row. The value was taken from the H264
                // or H265 table that matched the codec when the dialog item was chosen.
                StringArgSetInteractorI interactor2 = new StringArgSetInteractorI(this, new callback.ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean ret) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        if (ret) {
                            menuSettings.setVideoResolution(s);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                interactor2.request(s);
                break;
            case P1N:
                // The P1N or frame-rate value goes out through CardToggleRequest.send rather than
                // request. On success both the P1N row and the resolution row are redrawn.
                CardToggleRequest toggleRequest = new CardToggleRequest(this, new callback.ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean ret) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        if (ret) {
                            menuSettings.setP1N(s);
                            adapter.notifyItemChanged(index);
                            adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        MstarVideoSettingActivity.this.dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                toggleRequest.send(s);
                break;
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false);
            return new SettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Null-guarded, although the field is initialised at declaration and never reassigned.
            return menuItems == null ? 0 : menuItems.size();
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View divideView;
        View listArrowView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            listArrowView = itemView.findViewById(R.id.list_arrow);
            divideView = itemView.findViewById(R.id.divide);
        }

        /**
         * Sets the row title and value text from menuSettings. A tap listener is attached only
         * when there is a value to edit, so an empty row is not clickable. Because holders are
         * recycled, each branch sets or clears the listener explicitly.
         */
        public void bindView(int position) {
            SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case VIDEO_CODE:
                    nameView.setText(R.string.dc_video_code_dr0016_title);
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // indexOfVideoCode returns 0 for an unrecognised code, so an unknown value
                        // is displayed as the first codec name rather than left blank.
                        valueView.setText(videoCodeNames[indexOfVideoCode(menuSettings.getVideoCode())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameView.setText(R.string.dc_video_resolution_title);
                    // Both the resolution and the codec must be present, because the codec decides
                    // which name table translates the resolution.
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoResolution())||TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // Only the exact string "H265" selects the H265 tables. Any other
                        // non-empty codec uses the H264 tables.
                        if (menuSettings.getVideoCode().equals("H265")) {
                            valueView.setText(h265ResolutionNames[indexOfH265Resolution(menuSettings.getVideoResolution())]);
                        } else
                            valueView.setText(h264ResolutionNames[indexOfH264Resolution(menuSettings.getVideoResolution())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case P1N:
                    // For this plugin name the row is titled as a frame rate, and the stored value
                    // is matched against mstarVideoFrameRates instead of p1nHzValues.
                    if ("Mai2800MstarDashCam".equals(MstarVideoSettingActivity.this.getPluginName())) {
                        nameView.setText(R.string.video_frame_rate_dr0016);
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        } else {
                            valueView.setText(newCommonP1nHzNames[indexOfFrameRate(mstarVideoFrameRates,menuSettings.getP1N())]);
                            itemView.setOnClickListener(this);
                        }
                    }else {
                        nameView.setText(R.string.dc_p1n_title);
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        } else {
                            valueView.setText(p1nHzNames[indexOfP1nHz(menuSettings.getP1N(), p1nHzValues)]);
                            itemView.setOnClickListener(this);
                        }
                    }
                    break;
            }

            // The divider is hidden on the last row only. With three rows, position 2 satisfies 2
            // >= 3 - 1.
            if (position >= menuItems.size() - 1) {
                divideView.setVisibility(View.GONE);
            } else {
                divideView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row kind is resolved from the holder's current adapter position, so the click
            // acts on what the row shows now.
            final SettingMenu menu = menuItems.get(getAdapterPosition());
            switch (menu) {
                case VIDEO_CODE:
                    // Same emptiness rule as bindView, so a tap that arrives before a value exists
                    // does nothing.
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        return;
                    }
                    int selectedVideo = indexOfVideoCode(menuSettings.getVideoCode());
                    SelectDialog selectDialog = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.dc_video_code_dr0016_title));
                    selectDialog.setMultiStyle(true);
                    // The dialog preselects the current value's position. This is 0 when the value
                    // is not in videoCodeValues.
                    selectDialog.setItemsAndSelection(Arrays.asList(videoCodeNames), selectedVideo);
                    selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // which indexes videoCodeNames, and the same index picks the value
                            // sent to the device.
                            updateSetting(videoCodeValues[which], menu);
                        }
                    });
                    selectDialog.show();
                    break;
                case VIDEO_RESOLUTION:
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoResolution())||TextUtils.isEmpty(menuSettings.getVideoResolution())) {
                        return;
                    }
                    int selectedVideoR = 0;
                    // The codec is read when the dialog opens to choose the preselection and the
                    // list of names.
                    if ("H265".equals(menuSettings.getVideoCode())) {
                        selectedVideoR = indexOfH265Resolution(menuSettings.getVideoResolution());
                    } else
                        selectedVideoR = indexOfH264Resolution(menuSettings.getVideoResolution());
                    SelectDialog selectDialog2 = new SelectDialog(MstarVideoSettingActivity.this);
                    selectDialog2.setTitle(getString(R.string.dc_video_resolution_title));
                    if ("H265".equals(menuSettings.getVideoCode()))
                        selectDialog2.setItemsAndSelection(Arrays.asList(h265ResolutionNames), selectedVideoR);
                    else
                        selectDialog2.setItemsAndSelection(Arrays.asList(h264ResolutionNames), selectedVideoR);
                    selectDialog2.setMultiStyle(true);
                    selectDialog2.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // The codec is read again when an item is picked, and the value table
                            // is chosen from it. This works because the dialog listed names from
                            // the table chosen for that same codec.
                            if ("H265".equals(menuSettings.getVideoCode()))
                                updateSetting(h265ResolutionValues[which], menu);
                            else
                                updateSetting(h264ResolutionValues[which], menu);
                        }
                    });
                    selectDialog2.show();
                    break;
                case P1N:
                    if ("Mai2800MstarDashCam".equals(MstarVideoSettingActivity.this.getPluginName())) {
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            return;
                        }
                        int selectedHz = indexOfFrameRate(mstarVideoFrameRates, menuSettings.getP1N());
                        SelectDialog selectDialog1 = new SelectDialog(MstarVideoSettingActivity.this);
                        selectDialog1.setTitle(getString(R.string.video_frame_rate_dr0016));
                        selectDialog1.setMultiStyle(true);
                        selectDialog1.setItemsAndSelection(Arrays.asList(newCommonP1nHzNames), selectedHz);
                        selectDialog1.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                updateSetting(mstarVideoFrameRates[which], menu);
                            }
                        });
                        selectDialog1.show();
                    }else {
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            return;
                        }
                        // Outside the Mai2800MstarDashCam plugin, P1N uses the p1nHz name and
                        // value pair and a different dialog title.
                        int selectedHz = indexOfP1nHz(menuSettings.getP1N(), p1nHzValues);
                        SelectDialog selectDialog1 = new SelectDialog(MstarVideoSettingActivity.this);
                        selectDialog1.setTitle(getString(R.string.dc_p1n_hz_select_title));
                        selectDialog1.setItemsAndSelection(Arrays.asList(p1nHzNames), selectedHz);
                        selectDialog1.setMultiStyle(true);
                        selectDialog1.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                updateSetting(p1nHzValues[which], menu);
                            }
                        });
                        selectDialog1.show();
                    }
                    break;
            }
        }
    }
    /**
     * The lookup helpers below share one pattern. Each does a linear search for an exact string
     * match and returns the first matching index. It returns 0 when nothing matches, including a
     * null argument, because equals(null) is false. The caller therefore cannot tell a missing
     * value apart from the first entry.
     */
    public int indexOfH265Resolution(String videoResolution) {
        for (int i = 0; i < h265ResolutionValues.length; i++) {
            if (h265ResolutionValues[i].equals(videoResolution))
                return i;
        }
        return 0;
    }

    public int indexOfH264Resolution(String videoResolution) {
        for (int i = 0; i < h264ResolutionValues.length; i++) {
            if (h264ResolutionValues[i].equals(videoResolution))
                return i;
        }
        return 0;
    }

    public int indexOfVideoCode(String videoCode) {
        for (int i = 0; i < videoCodeValues.length; i++) {
            if (videoCodeValues[i].equals(videoCode))
                return i;
        }
        return 0;
    }


    /**
     * The values array is passed in rather than read from a field. Callers currently always pass
     * p1nHzValues.
     */
    public int indexOfP1nHz(String p1nHz,String[] p1NHzValues) {
        for (int i = 0; i < p1NHzValues.length; i++) {
            if (p1NHzValues[i].equals(p1nHz))
                return i;
        }
        return 0;
    }

    /**
     * Same search as indexOfP1nHz with the parameters in the opposite order: array first, value
     * second.
     */
    public int indexOfFrameRate(String[] frameRates,String frameRate){
        for (int i = 0; i < frameRates.length; i++) {
            if (frameRates[i].equals(frameRate))
                return i;
        }
        return 0;
    }
}
