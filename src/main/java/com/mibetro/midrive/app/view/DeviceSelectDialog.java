/*
 * Presents the devices of a DeviceListManager as a single-choice list in a dialog and reports the
 * tapped device. setDeviceList or setDeviceListWithSelection stores the manager and refreshes the
 * adapter, which reads the row count and names from it. selectedIndex is shared by the dialog and
 * every view holder and decides which row shows the tick and accent color. A row tap records its
 * position as the selection, hands the matching PlatformDevice to onSelectListener and closes the
 * dialog.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

public class DeviceSelectDialog extends BaseDialog {
    private RecyclerView recyclerView;
    /**
     * -1 means no row is highlighted, since no adapter position equals it.
     */
    private int selectedIndex = -1;
    DeviceListManager deviceList;
    private Consumer<PlatformDevice> onSelectListener;
    private final DeviceListAdapter adapter = new DeviceListAdapter();

    public DeviceSelectDialog(Context context) {
        super(context);
    }


    @Override
    public void setupWindow(Window window) {
        recyclerView = window.findViewById(R.id.list);
        TextView titleView = (TextView)window.findViewById(R.id.title);
        titleView.setText(R.string.feedback_occur_device);
        Button closeBtn = (Button)window.findViewById(R.id.btn_single);
        closeBtn.setVisibility(View.VISIBLE);
        // Only the single close button is used, so the two-button container and the description
        // are hidden.
        window.findViewById(R.id.btn_container).setVisibility(View.GONE);
        closeBtn.setOnClickListener(this::onCloseClick);
        window.findViewById(R.id.desc).setVisibility(View.GONE);
        // The incoming height spec is replaced by AT_MOST 400dp, so the list wraps short content
        // and scrolls once it reaches that cap; at density 3.0 the cap is 1200 px.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {

                // Cap the list height at 400dp
                hSpec = View.MeasureSpec.makeMeasureSpec((int) DensityUtils.dpToPx(DeviceSelectDialog.this.getContext().getResources(), 400),
                        View.MeasureSpec.AT_MOST);

                super.setMeasuredDimension(childrenBounds, wSpec, hSpec);


            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }


    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_field_select_sub, viewGroup, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Zero rows until a manager is set, so binding never reads a null deviceList.
            return deviceList == null ? 0 : deviceList.getCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView checkIcon;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            checkIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            nameView.setText(deviceList.getDeviceName(position));
            if (selectedIndex == position) {
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(R.drawable.base_ic_select_tick);
                nameView.setTextColor(DeviceSelectDialog.this.getContext().getResources().getColor(R.color.colorAccent));
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so names line up in selected
                // and unselected rows.
                checkIcon.setVisibility(View.INVISIBLE);
                nameView.setTextColor(DeviceSelectDialog.this.getContext().getResources().getColor(R.color.dialog_text_666));
            }
        }

        @Override
        public void onClick(View v) {
            // The selection is stored on the dialog, so if the dialog is shown again the tapped
            // row stays highlighted.
            selectedIndex = this.getBindingAdapterPosition();
            PlatformDevice device = deviceList.getDevice(selectedIndex);
            if (onSelectListener != null) {
                onSelectListener.accept(device);
            }
            DeviceSelectDialog.this.dismiss();
        }
    }

    public void setDeviceList(DeviceListManager deviceList) {
        this.deviceList = deviceList;
        // Rebinds every row from the new manager; selectedIndex is left unchanged.
        adapter.notifyDataSetChanged();
    }

    public void setDeviceListWithSelection(DeviceListManager deviceList, PlatformDevice target) {
        this.deviceList = deviceList;
        // indexOf compares by equals, so a target at the third position gives 2, and a target that
        // is not listed falls back to 0, highlighting the first row. The manager must not be null
        // here.
        selectedIndex = this.deviceList.getDevices().contains(target) ? this.deviceList.getDevices().indexOf(target) : 0;
        adapter.notifyDataSetChanged();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    /**
     * A null listener is allowed; taps then only record the selection and close the dialog.
     */
    public void setOnSelectListener(Consumer<PlatformDevice> onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
