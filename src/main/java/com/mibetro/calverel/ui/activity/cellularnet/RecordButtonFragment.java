/*
 * Remote monitor screen reduced to a record button. On view creation it binds Prefetcher to the
 * media controller, disables the remote controls and observes the shared recording state. Each
 * state change swaps the label text, its start icon and the button background, and onVisible
 * reapplies the recording look when the page shows again.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.midrive.base.utils.LogUtils;

/**
 * 录制按钮fragment
 */
public class RecordButtonFragment extends RemoteMonitorFragment {



    private void initViews(View view) {
        Prefetcher.bind(mediaController);
        // 初始状态禁用控件
        setRemoteControlsEnabled(false);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), isRecording -> {
            updateRecordState(isRecording);
        });
    }

    /**
     * A null recordText skips the whole update, including the shortRecordView background.
     */
    private void updateRecordState(Boolean isRecording){
        if (recordText == null) {
            return;
        }

        recordText.setText(getString(isRecording ? R.string.dc_stop : R.string.dc_short_record));
        if (isRecording) {
            LogUtils.e("sss","initView: recording....");
            recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_stop_record,0,0,0);
            shortRecordView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_stop_record,null));
        } else {
            LogUtils.e("sss","initView: record  end");
            recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_recording,0,0,0);
            shortRecordView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_btn_capture,null));
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only a known, true state is redrawn here, without changing the label text; the false
        // case relies on the observer.
        if(viewModel.statusLiveData.getValue() == null) return;
        if(viewModel.statusLiveData.getValue()) {
            if (recordText == null) return;
            recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_stop_record,0,0,0);
            shortRecordView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_stop_record,null));
        }
    }

    @Override
    public void updateMenu(HisiMenu hisiMenu) {

    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

}
