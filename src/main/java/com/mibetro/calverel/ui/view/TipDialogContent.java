/*
 * One step for FlowDialog: a tip view with a title, a message, buttons and an optional checkable
 * tip line. The setters only store text, colours and listeners, and createView inflates the layout
 * and applies them, so configuration must happen before the step is shown. A button tap runs its
 * own listener and then dismisses the flow, which advances to the next step. When FlowDialog ends
 * this step, it calls onDismiss, which forwards to the dismiss listener.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.LogUtils;

public class TipDialogContent implements FlowDialog.FlowStep, View.OnClickListener {

    private static final String TAG = "TipDialogView";
    private Context context;
    private String titleText;
    private String messageText;

    private String leftText;
    /**
     * Colour resource ids; the default 0 keeps the layout's own text colour.
     */
    private int leftTextColor;
    private String rightText;
    private int rightTextColor;
    private String singleText;
    private int singleTextColor;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener singleListener;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;
    /**
     * Set by createView and used by onClick and onDismiss, so the step must be shown before either
     * can run.
     */
    private FlowDialog flow;
    private String tipText;
    /**
     * Checked state of the tip line; taps toggle it in place and it is reported to tipListener.
     */
    private boolean tipChecked;
    private CheckChangedListener tipListener;

    public TipDialogContent(Context context) {
        this.context = context;
    }

    private void bindViews(View view) {
        if (!TextUtils.isEmpty(titleText)) {
            TextView textView = view.findViewById(R.id.title);
            textView.setText(titleText);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }

        // Kept in a field because the layout listener below reads it after bindViews returns.
        messageView = view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(View.GONE);
        }

        TextView singleBtn = view.findViewById(R.id.btn_single);
        TextView leftBtn = view.findViewById(R.id.btn_left);
        TextView rightBtn = view.findViewById(R.id.btn_right);
        // Single-button text takes precedence: the left/right container is hidden even if leftText
        // or rightText are set.
        if (!TextUtils.isEmpty(singleText)) {
            singleBtn.setText(singleText);
            // Only positive ids are applied, since 0 means no colour was set.
            if (singleTextColor > 0) {
                singleBtn.setTextColor(context.getResources().getColor(singleTextColor));
            }
            singleBtn.setOnClickListener(this);
            view.findViewById(R.id.btn_container).setVisibility(View.GONE);
        } else {
            singleBtn.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(leftText)) {
                leftBtn.setText(leftText);
                if (leftTextColor > 0) {
                    leftBtn.setTextColor(context.getResources().getColor(leftTextColor));
                }
                leftBtn.setOnClickListener(this);
            } else {
                leftBtn.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rightText)) {
                rightBtn.setText(rightText);
                if (rightTextColor > 0) {
                    rightBtn.setTextColor(context.getResources().getColor(rightTextColor));
                }
                rightBtn.setOnClickListener(this);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        }

        View tipContainer = view.findViewById(R.id.tip_container);
        if (TextUtils.isEmpty(tipText)) {
            tipContainer.setVisibility(View.GONE);
        } else {
            TextView tip = view.findViewById(R.id.tip);
            ImageView checkbox = view.findViewById(R.id.checkbox);
            tip.setText(tipText);
            // Without a listener, the tip is shown as plain text: the checkbox is hidden and the
            // line does not respond to taps.
            if (tipListener == null) {
                checkbox.setVisibility(View.GONE);
            } else {
                checkbox.setImageResource(tipChecked ? R.drawable.base_ic_circle_select_checked :
                        R.drawable.base_ic_circle_select_uncheck);
                tipContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State, icon and callback are updated together on every tap, so the icon
                        // matches tipChecked after each toggle.
                        tipChecked = !tipChecked;

                        checkbox.setImageResource(tipChecked ? R.drawable.base_ic_circle_select_checked :
                                R.drawable.base_ic_circle_select_uncheck);

                        if (TipDialogContent.this.tipListener != null) {
                            TipDialogContent.this.tipListener.onCheckChanged(tipChecked);
                        }
                    }
                });
            }
        }

        // The line count is 0 until the text has been laid out. The listener therefore waits for a
        // pass with a count above 0, removes itself and then picks the gravity: one line is
        // centred, two or more are aligned to the start.
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = messageView.getLineCount();
                // Logs the line count on every layout pass until a count above 0 is seen.
                LogUtils.e(TAG, "行数" + lineCount);
                if (lineCount > 0) {
                    messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    messageView.setGravity(lineCount > 1 ? Gravity.START : Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    private TextView messageView;

    @Override
    public View createView(FlowDialog flow) {
        this.flow = flow;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dc_dialog_flow_tip, null);

        bindViews(dialogView);

        return dialogView;
    }

    public void setLeftButton(String text, @ColorRes int leftTextColor, View.OnClickListener listener) {
        this.leftText = text;
        this.leftTextColor = leftTextColor;
        this.leftListener = listener;
    }

    /**
     * This overload keeps any colour set earlier by the three-argument form.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
    }

    public void setRightButton(String text, @ColorRes int rightTextColor, View.OnClickListener listener) {
        this.rightText = text;
        this.rightTextColor = rightTextColor;
        this.rightListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
    }

    public void setSingleButton(String singleText, @ColorRes int singleTextColor, View.OnClickListener listener) {
        this.singleText = singleText;
        this.singleTextColor = singleTextColor;
        this.singleListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A button without a listener still closes this step through the dismiss below.
        if (v.getId() == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
        } else if (v.getId() == R.id.btn_right && rightListener != null) {
            rightListener.onClick(v);
        } else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        }
        // Goes through FlowDialog.dismiss, which shows the next queued step or closes the dialog.
        flow.dismiss();
    }

    @Override
    public void onDismiss() {
        // FlowDialog calls this when it replaces or clears this step; the flow is passed as the
        // DialogInterface.
        if (dismissListener != null) {
            dismissListener.onDismiss(flow);
        }
    }

    public void setSingleButton(String singleText, View.OnClickListener listener) {
        this.singleText = singleText;
        this.singleListener = listener;
    }

    public interface CheckChangedListener {
        void onCheckChanged(boolean checked);
    }

    /**
     * A null or empty tipText hides the tip line; a null listener keeps the line but without the
     * checkbox.
     */
    public void setTip(boolean tipChecked, String tipText, CheckChangedListener listener) {
        this.tipListener = listener;
        this.tipChecked = tipChecked;
        this.tipText = tipText;
    }

    /**
     * FlowDialog calls this listener with itself after adding the step's view.
     */
    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return showListener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener showListener) {
        this.showListener = showListener;
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setTitle(String string) {
        this.titleText = string;
    }
}
