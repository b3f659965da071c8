/*
 * Dialog for one status record: a region name derived from its adcode and, unless hidden, a
 * clickable size line, plus delete and cancel actions. setupWindow finds the views and fills them
 * from the status given to the constructor. onClick forwards delete or size taps to the listener
 * and then closes the dialog.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ElectronicDogDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private TextView provinceView;
    private TextView sizeView;
    private TextView deleteView;
    private TextView cancelView;
    private boolean hideSize;
    private EdogStatus status;
    private ElectronicDogListener listener;

    public ElectronicDogDialog(Context context, boolean hideSize, EdogStatus status, ElectronicDogListener listener) {
        super(context);
        this.context = context;
        this.hideSize = hideSize;
        this.status = status;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_electronic_dog_data;
    }

    @Override
    public void setupWindow(Window window) {
        provinceView = (TextView) window.findViewById(R.id.tv_province);
        sizeView = (TextView) window.findViewById(R.id.tv_size);
        deleteView = (TextView) window.findViewById(R.id.tv_delete);
        cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        sizeView.setOnClickListener(this);
        if (!hideSize) {
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }
        // Without a status, the region and size views keep whatever text the layout gives them.
        if (status != null) {
            int adcode = status.getAdcode();
            double size = status.getSize();
            provinceView.setText(CalveRelUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Size is treated as bytes and shown in megabytes with one decimal in the default
            // locale; 5242880 becomes "5.0".
            sizeView.setText(context.getString(R.string.electronic_dog_update_data) + "(" + String.format("%.1f", size / (1024 * 1024)) + ")MB");
        }
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        if (key == R.id.tv_delete) {
            if (listener != null) {
                listener.onDelete();
            }
        } else if (key == R.id.tv_cancel) {
            dismiss();
        } else if (key == R.id.tv_size) {
            if(listener!=null){
                listener.onSizeClicked();
            }
        }
        // Reached on every click, so delete and size taps also close the dialog after their
        // callback runs.
        dismiss();
    }

    /**
     * Callbacks are optional; with a null listener, delete and size taps only close the dialog.
     */
    public interface ElectronicDogListener {

        void onSizeClicked();

        void onDelete();
    }
}
