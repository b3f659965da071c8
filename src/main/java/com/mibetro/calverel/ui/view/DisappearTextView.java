/*
 * A text view that shows a green signal warning and hides itself after a delay. showWarning picks
 * the text by type, makes the view visible and posts a hide message on a main-looper handler. It
 * first removes any pending hide, so each new warning restarts the countdown.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.LogUtils;

public class DisappearTextView extends AppCompatTextView {
    private static final int MSG_HIDE = 1;

    private Handler handler;


    public DisappearTextView(@NonNull Context context) {
        this(context, null);
    }

    public DisappearTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisappearTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    private void initHandler() {
        handler = new HideHandler(Looper.getMainLooper());
    }

    public void reset() {

    }

    public void showWarning(int type, int delay) {
        setVisibility(VISIBLE);
        // Types other than 0 or 1 keep whatever text is already shown.
        if (type == 1) {
            setText(R.string.dc_mobile_phone_signal_weak);
        } else if (type == 0) {
            setText(R.string.dc_device_signal_weak);
        }
        setTextColor(Color.GREEN);
        if (handler.hasMessages(MSG_HIDE)) {
            handler.removeMessages(MSG_HIDE);
            LogUtils.i("888", "show: delete msg");
        }
        // delay is in milliseconds. A call made before the delay expires replaces the earlier
        // message, so the view stays up for the full delay after the most recent call.
        handler.sendEmptyMessageDelayed(MSG_HIDE, delay);
    }


    private class HideHandler extends Handler {
        public HideHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_HIDE) {
                // This runs on the main thread because the handler uses the main looper, so the
                // view may be changed here.
                setVisibility(GONE);
            }
        }
    }
}
