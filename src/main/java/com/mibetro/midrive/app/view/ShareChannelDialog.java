/*
 * Shows a dialog with three share targets and reports which one was tapped as one of the CHANNEL_
 * constants. setupWindow wires each target view to select with its constant, and select dismisses
 * before calling the listener. The cancel view only closes the dialog and is skipped if the layout
 * lacks it.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

/**
 * Bottom sheet to pick where to share: WeChat moments, a WeChat chat or Weibo.
 */
public class ShareChannelDialog extends BaseDialog {

    /** WeChat moments. */
    public static final int CHANNEL_WX_TIMELINE = 0;
    /** A WeChat chat. */
    public static final int CHANNEL_WX_SESSION = 1;
    /**
     * Weibo.
     */
    public static final int CHANNEL_WEIBO = 2;

    public interface OnChannelSelectedListener {
        void onChannelSelected(int channel);
    }

    /**
     * When null, tapping a channel only closes the dialog.
     */
    private OnChannelSelectedListener channelListener;

    public ShareChannelDialog(Context context) {
        super(context);
    }

    public void setChannelListener(OnChannelSelectedListener channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_channel;
    }

    @Override
    public void setupWindow(Window window) {
        // These three views are looked up without a null check, so the layout must contain them.
        window.findViewById(R.id.share_wx_timeline).setOnClickListener(v -> select(CHANNEL_WX_TIMELINE));
        window.findViewById(R.id.share_wx_session).setOnClickListener(v -> select(CHANNEL_WX_SESSION));
        window.findViewById(R.id.share_weibo).setOnClickListener(v -> select(CHANNEL_WEIBO));
        // Cancel is optional, unlike the channel targets.
        View cancel = window.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
    }

    /** The dialog closes before the listener runs. */
    private void select(int channel) {
        dismiss();
        if (channelListener != null) {
            channelListener.onChannelSelected(channel);
        }
    }
}
