/*
 * Drives one FlowDialog step that describes an SD card status and offers either formatting or an
 * acknowledgement. createView stores the dialog, binds the views and fills in the text. After
 * that, a format button tap starts a format through presenter.onSecondAction, and a CHECKING
 * status starts optimize polling. Polls and timeouts run as delayed messages on StatusHandler:
 * format polls call presenter.onFirstAction, optimize polls call presenter.onThirdAction, and each
 * has a matching timeout. The formatting and optimizing flags make late poll callbacks return
 * early once an operation has been ended.
 */
package com.mibetro.calverel.ui.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.presenter.ToggleListener;
import com.mibetro.calverel.ui.presenter.FilterPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.HashMap;
import java.util.Map;

public class SdStatusDialog implements FlowDialog.FlowStep {

    /**
     * Each poll code pairs with a timeout code. A poll result cancels the pending timeout, and a
     * timeout cancels the pending polls.
     */
    private static final int MSG_FORMAT_POLL = 1;
    private static final int MSG_OPTIMIZE_POLL = 2;
    private static final int MSG_FORMAT_TIMEOUT = 3;
    private static final int MSG_OPTIMIZE_TIMEOUT = 4;

    private BaseDeviceActivity activity;
    private Handler handler;
    private FlowDialog dialog;
    private SDSTATUS status;
    private final FilterPresenter presenter;
    private TextView messageView;
    private TextView buttonView;
    private ImageView iconView;
    private String tag;
    private boolean optimizing;
    private boolean formatting;

    /**
     * Filled by loadStatusMessages with model-specific text for ERROR and UNUSE. refreshStatus
     * prefers this text over the status's own description, but a non-empty placeholder comes
     * first.
     */
    private Map<SDSTATUS, Integer> statusMessages = new HashMap<>();

    /**
     * The button is disabled and a spinner runs for the whole format. Polling is scheduled only
     * once onFormatStart arrives: the first poll comes after 2000 ms, and failure is forced after
     * 10000 ms unless a poll result cancels it. onFormatSuccess and onFormatFail from the
     * presenter end the format directly.
     */
    private void startFormat() {
        messageView.setText(R.string.dc_sd_formating);
        buttonView.setEnabled(false);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.mipmap.ic_circle_progress_circle);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iconView.startAnimation(rotateAnimation);
        presenter.onSecondAction(new FormatListener() {
            @Override
            public void onFormatStart() {
                formatting = true;
                handler.sendEmptyMessageDelayed(MSG_FORMAT_POLL, 2000);
                handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
            }

            @Override
            public void onFormatSuccess() {
                SdStatusDialog.this.onFormatSuccess();
            }

            @Override
            public void onFormatFail() {
                showFormatFailed();
            }
        });
    }

    /**
     * Turns the button into an acknowledgement and makes the dialog non-cancelable, so only that
     * button closes it. The button restores cancelability just before dismissing.
     */
    private void showFormatFailed() {
        messageView.setText(R.string.dc_sd_format_fail);
        buttonView.setText(R.string.know);
        buttonView.setEnabled(true);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdStatusDialog.this.dialog.setCancelable(true);
                SdStatusDialog.this.dialog.dismiss();
            }
        });
        iconView.setVisibility(View.GONE);
        iconView.clearAnimation();
        dialog.setCancelable(false);
    }

    /**
     * After dismissing and showing a snack, tells the MainActivity's fragment helper that the
     * switch is on, if that helper is a ToggleListener.
     */
    private void onFormatSuccess() {
        dialog.dismiss();
        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
        if (activity instanceof MainActivity
                && ((MainActivity)activity).getFragmentHelper() instanceof ToggleListener) {
            ((ToggleListener)((MainActivity)activity).getFragmentHelper()).onSwitchChanged(true);
        }
    }

    public SdStatusDialog withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public SdStatusDialog(BaseDeviceActivity activity, SDSTATUS status, FilterPresenter filterPresenter) {
        this.activity = activity;
        this.status = status;
        // A Handler made with no Looper argument binds to the constructing thread's looper, so its
        // messages, and the view updates they make, run on that thread.
        handler = new StatusHandler();
        presenter = filterPresenter;
    }

    private void loadStatusMessages() {
        // Casts activity to MainActivity. Legacy models get the emmc variants of the ERROR and
        // UNUSE texts.
        if (CalveRelUtils.isLegacyModel(((MainActivity)activity).getPluginName())) {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info_emmc);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info_emmc);
        } else {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info);
        }
    }

    private void bindViews(View view) {
        messageView = (TextView) view.findViewById(R.id.message);
        buttonView = (TextView) view.findViewById(R.id.btn_single);
        iconView = (ImageView) view.findViewById(R.id.icon);
    }

    /**
     * Optimize polls every 1000 ms with a 30000 ms timeout. Unlike a format, polling starts
     * immediately, without waiting for a start callback.
     */
    private void startOptimize() {
        messageView.setText(R.string.dc_sd_status_optimizing_info);
        buttonView.setEnabled(false);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.mipmap.ic_circle_progress_circle);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iconView.startAnimation(rotateAnimation);
        optimizing = true;
        handler.sendEmptyMessageDelayed(MSG_OPTIMIZE_POLL, 1000);
        handler.sendEmptyMessageDelayed(MSG_OPTIMIZE_TIMEOUT, 30000);
    }

    /**
     * Follows the same pattern as showFormatFailed, with the optimize failure text.
     */
    private void showOptimizeFailed() {
        messageView.setText(R.string.dc_sd_optimiz_fail);
        buttonView.setText(R.string.know);
        buttonView.setEnabled(true);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdStatusDialog.this.dialog.setCancelable(true);
                SdStatusDialog.this.dialog.dismiss();
            }
        });
        iconView.setVisibility(View.GONE);
        iconView.clearAnimation();
        dialog.setCancelable(false);
    }

    /**
     * This is also where the dialog returns after an optimize result, so it clears any running
     * spinner before choosing the text and button.
     */
    private void refreshStatus() {
        iconView.setVisibility(View.GONE);
        iconView.clearAnimation();
        // Text priority: first a non-empty placeholder formatted into the status's description,
        // then the map entry, then the description itself. With none of these, the message keeps
        // its previous text. For example, ERROR with an empty placeholder uses the map text.
        if (!TextUtils.isEmpty(status.getmPlaceholder1())) {
            messageView.setText(activity.getString(status.getmDescRes(), status.getmPlaceholder1()));
        } else if (statusMessages.containsKey(status)) {
            messageView.setText(statusMessages.get(status));
        } else if (status.getmDescRes() != 0) {
            // Mai4800HisiCalveRel gets its own low-class wording.
            if (status == SDSTATUS.LOWCLASS && activity.getCalveRel() instanceof Mai4800HisiCalveRel) {
                messageView.setText(R.string.dc_sd_status_lowclass_moren_than_U3_info);
            } else {
                messageView.setText(status.getmDescRes());
            }
        }
        // Each refresh that sees CHECKING restarts optimize polling, so a poll result of CHECKING
        // begins a new 30-second round.
        if (SDSTATUS.CHECKING.equals(status)) {
            startOptimize();
        }
        // A status that needs formatting gets a format button. Any other status gets an
        // acknowledgement that also stops optimize polling.
        if (status.ismNeedFormat()) {
            buttonView.setText(R.string.dc_format);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFormat();
                }
            });
        } else {
            buttonView.setText(R.string.know);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag first makes any in-flight optimize callback return early.
                    optimizing = false;
                    handler.removeMessages(MSG_OPTIMIZE_POLL);
                    SdStatusDialog.this.dialog.setCancelable(true);
                    SdStatusDialog.this.dialog.dismiss();
                }
            });
        }
        // Back presses and outside taps cannot close the step. It ends only through a button, a
        // successful format or an OK optimize result.
        dialog.setCancelable(false);
    }

    @Override
    public View createView(FlowDialog dialog) {
        // Stored before refreshStatus runs, because refreshStatus calls setCancelable on it. The
        // views must also be bound and the messages loaded before that call.
        this.dialog = dialog;
        View view = LayoutInflater.from(activity).inflate(R.layout.dc_dialog_flow_sdstatus, null);
        bindViews(view);
        loadStatusMessages();
        refreshStatus();
        return view;
    }

    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return onShowListener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    private DialogInterface.OnShowListener onShowListener;

    @Override
    public void onDismiss() {
    }

    private class StatusHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FORMAT_POLL) {
                // Every callback returns early once formatting is false, which the timeout sets.
                // onPollStart schedules the next poll in 2000 ms, while success or failure cancels
                // the timeout and ends the format.
                presenter.onFirstAction(new FormatPollListener() {
                    @Override
                    public void onPollSuccess() {
                        if (!formatting) {
                            return;
                        }
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        onFormatSuccess();
                    }

                    @Override
                    public void onPollFail() {
                        if (!formatting) {
                            return;
                        }
                        handler.removeMessages(MSG_FORMAT_TIMEOUT);
                        showFormatFailed();
                    }

                    @Override
                    public void onPollStart() {
                        if (!formatting) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(MSG_FORMAT_POLL, 2000);
                    }
                });
            } else if (msg.what == MSG_FORMAT_TIMEOUT) {
                // The timeout clears the flag and both pending messages before showing the
                // failure.
                formatting = false;
                handler.removeMessages(MSG_FORMAT_POLL);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailed();
            } else if (msg.what == MSG_OPTIMIZE_POLL) {
                // onPollRetry schedules another poll in 1000 ms. onOptimizeResult stores the new
                // status and cancels the timeout.
                presenter.onThirdAction(new OptimizeListener() {
                    @Override
                    public void onPollRetry() {
                        if (!optimizing) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(MSG_OPTIMIZE_POLL, 1000);
                    }

                    @Override
                    public void onOptimizeResult(SDSTATUS sdstatus) {
                        if (!optimizing) {
                            return;
                        }
                        optimizing = false;
                        status = sdstatus;
                        handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                        // An OK status closes the step. Any other status re-enables the button and
                        // redraws the step through refreshStatus.
                        if (SDSTATUS.OK.equals(sdstatus)) {
                            SdStatusDialog.this.dialog.setCancelable(true);
                            SdStatusDialog.this.dialog.dismiss();
                        } else {
                            buttonView.setEnabled(true);
                            refreshStatus();
                        }
                    }
                });
            } else if (msg.what == MSG_OPTIMIZE_TIMEOUT) {
                optimizing = false;
                handler.removeMessages(MSG_OPTIMIZE_POLL);
                handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                showOptimizeFailed();
            }
        }
    }

    /**
     * Implemented here and passed to presenter.onSecondAction to report how a format request went.
     */
    public interface FormatListener {

        void onFormatSuccess();

        void onFormatStart();

        void onFormatFail();
    }

    /**
     * Passed to presenter.onFirstAction on each format poll.
     */
    public interface FormatPollListener {

        void onPollSuccess();

        void onPollStart();

        void onPollFail();
    }

    /**
     * Passed to presenter.onThirdAction on each optimize poll.
     */
    public interface OptimizeListener {
        void onPollRetry();
        void onOptimizeResult(SDSTATUS status);
    }
}
