/*
 * Configurable confirmation dialog: setters and the Builder store a title, subtitle, message,
 * optional custom view, a tips checkbox row and up to three buttons in fields, and setupWindow
 * copies them into the views of R.layout.dialog_layout. A non-empty single-button text replaces
 * the left/right pair. Clicks on the buttons and on the tips row all go through onClick, which
 * runs the matching listener and then dismisses according to autoDismiss and dismissOnClick.
 * show() and dismiss() start and stop an optional per-second countdown that keeps one chosen
 * button disabled until it reaches zero.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class ActionDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private TextView titleView;
    private TextView subTitleView;

    private View titleContainer;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;
    private CharSequence message;
    private String leftText;
    private String rightText;
    private String singleText;
    /**
     * Color fields hold color resource ids. 0, the default, means keep the layout's color, because
     * setupWindow only applies values above 0.
     */
    private int leftTextColor;
    private int rightTextColor;
    private int singleTextColor;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener singleListener;
    private TipsCheckListener tipsListener;

    private ImageView closeButton;
    private View.OnClickListener closeListener;
    private boolean closable;

    /**
     * Boxed so that null means no explicit gravity, which lets the posted line-count check in
     * setupMessage choose CENTER or START.
     */
    private Integer messageGravity;
    private boolean messageLinkable;
    private FrameLayout customContent;
    private View customView;
    private String tipsText;
    private View tipsContainer;
    private CheckBox tipsCheckBox;
    private TextView tipsTextView;
    private Integer messageTextDirection;
    /**
     * dismissOnClick is only consulted for the left button, while autoDismiss gates every
     * dismissal from onClick.
     */
    private boolean dismissOnClick = true;
    private boolean autoDismiss = true;
    /**
     * Held so that dismiss() and a repeated startCountDown can dispose the running timer.
     */
    Disposable countDownDisposable;
    private int countDownSeconds;
    /**
     * Selects which button the countdown disables. If it is null, no button changes, even though
     * show() still starts the timer for a positive countDownSeconds.
     */
    private ButtonMode buttonMode;
    private String subTitle;
    private int subTitleColor;

    /**
     * Copies only the fields the Builder offers, so message, tips, countdown and the other options
     * still need the instance setters.
     */
    private ActionDialog(Context context, Builder builder) {
        super(context);
        title = builder.title;
        leftText = builder.leftText;
        rightText = builder.rightText;
        singleText = builder.singleText;
        leftTextColor = builder.leftTextColor;
        rightTextColor = builder.rightTextColor;
        singleTextColor = builder.singleTextColor;
        leftListener = builder.leftListener;
        rightListener = builder.rightListener;
        singleListener = builder.singleListener;
    }

    public ActionDialog(Context context) {
        super(context);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
    }

    public void setSingleButton(String text, View.OnClickListener listener) {
        singleText = text;
        singleListener = listener;
    }

    public void setLeftButton(String text, @ColorRes int color, View.OnClickListener listener) {
        leftText = text;
        leftTextColor = color;
        leftListener = listener;
    }

    public void setRightButton(String text, @ColorRes int color, View.OnClickListener listener) {
        rightText = text;
        rightTextColor = color;
        rightListener = listener;
    }

    public void setSingleButton(String text, @ColorRes int color, View.OnClickListener listener) {
        singleText = text;
        singleTextColor = color;
        singleListener = listener;
    }

    /**
     * The mode is set only for a positive count, so 0 leaves the left button as a plain button.
     * countDownSeconds is stored either way, and show() checks it again.
     */
    public void setLeftButtonWithCountDown(String text, @ColorRes int color, View.OnClickListener listener, int countDownSeconds) {
        leftText = text;
        leftTextColor = color;
        leftListener = listener;
        this.countDownSeconds = countDownSeconds;
        if (countDownSeconds > 0) {
            buttonMode = ButtonMode.LEFT;
        }
    }

    public void setMessage(CharSequence msg) {
        message = msg;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }



    public void setMessage(CharSequence msg, int gravity) {
        message = msg;
        messageGravity = gravity;
    }

    public void setMessage(CharSequence msg, int gravity, int textDirection) {
        message = msg;
        messageGravity = gravity;
        messageTextDirection = textDirection;
    }

    public void setMessage(CharSequence msg, int gravity, boolean linkable) {
        message = msg;
        messageGravity = gravity;
        messageLinkable = linkable;
    }


    public void setMessage(CharSequence msg, boolean linkable) {
        message = msg;
        messageLinkable = linkable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public void setSubTitle(String title, @ColorRes int color) {
        subTitle = title;
        subTitleColor = color;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_layout;
    }

    /**
     * Reads the stored fields, so setters only change the views when they are called before this
     * runs. setupTitle must come first because it looks up closeButton, which the closable branch
     * below uses.
     */
    @Override
    public void setupWindow(Window window) {
        setupTitle(window);
        setupMessage(window);
        singleButton = window.findViewById(R.id.btn_single);
        leftButton = window.findViewById(R.id.btn_left);
        rightButton = window.findViewById(R.id.btn_right);
        // FILL_AND_STROKE with a 0.7px stroke slightly thickens the glyphs of all three buttons.
        leftButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        leftButton.getPaint().setStrokeWidth(0.7f);
        rightButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        rightButton.getPaint().setStrokeWidth(0.7f);
        singleButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        singleButton.getPaint().setStrokeWidth(0.7f);
        if (closable) {
            closeButton.setVisibility(View.VISIBLE);
            if (closeListener != null) {
                closeButton.setOnClickListener(closeListener);
            } else {
                // Without a custom listener, the close icon just dismisses.
                closeButton.setOnClickListener(this::onCloseClick);
            }
        }
        customContent = window.findViewById(R.id.fl_custom_content);
        // The custom view goes into fl_custom_content, which stays in its layout state when no
        // view was given.
        if (customView != null) {
            customContent.addView(customView);
            customContent.setVisibility(View.VISIBLE);
        }

        tipsContainer = window.findViewById(R.id.tips);
        tipsCheckBox = window.findViewById(R.id.tips_checkbox);
        tipsTextView = window.findViewById(R.id.tips_txt);
        // The tips row is hidden when there is no text, and isTipsChecked then reports false.
        if (TextUtils.isEmpty(tipsText)) {
            tipsContainer.setVisibility(View.GONE);
        } else {
            tipsContainer.setVisibility(View.VISIBLE);
            tipsTextView.setText(tipsText);
            tipsContainer.setOnClickListener(this);
        }

        // A non-empty single text wins: only the single button shows, and btn_container, which
        // holds left and right, is hidden. Otherwise the left and right buttons are each shown
        // only if their text is non-empty.
        if (TextUtils.isEmpty(singleText)) {
            singleButton.setVisibility(View.GONE);
            if (TextUtils.isEmpty(leftText)) {
                leftButton.setVisibility(View.GONE);
            } else {
                // With a countdown on this button, it starts disabled and is labeled through
                // R.string.count_down_seconds with the full count. updateCountDown re-enables it
                // at zero.
                if (buttonMode == ButtonMode.LEFT) {
                    leftButton.setEnabled(false);
                    leftButton.setText(getContext().getString(R.string.count_down_seconds, leftText, countDownSeconds));
                } else {
                    leftButton.setText(leftText);
                }

                // 0 means no color was given, so the layout's color stays.
                if (leftTextColor > 0) {
                    leftButton.setTextColor(getContext().getResources().getColor(leftTextColor));
                }
                leftButton.setOnClickListener(this);
            }
            if (TextUtils.isEmpty(rightText)) {
                rightButton.setVisibility(View.GONE);
            } else {
                if (buttonMode == ButtonMode.RIGHT) {
                    rightButton.setEnabled(false);
                    rightButton.setText(getContext().getString(R.string.count_down_seconds, rightText, countDownSeconds));
                } else {
                    rightButton.setText(rightText);
                }
                if (rightTextColor > 0) {
                    rightButton.setTextColor(getContext().getResources().getColor(rightTextColor));
                }
                rightButton.setOnClickListener(this);
            }
        } else {
            if (singleTextColor > 0) {
                singleButton.setTextColor(getContext().getResources().getColor(singleTextColor));
            }
            if (buttonMode == ButtonMode.SINGLE) {
                singleButton.setEnabled(false);
                singleButton.setText(getContext().getString(R.string.count_down_seconds, singleText, countDownSeconds));
            } else {
                singleButton.setText(singleText);
            }
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setOnClickListener(this);
            View btnContainer = window.findViewById(R.id.btn_container);
            btnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the flag; the close icon becomes visible in setupWindow.
     */
    public void enableClose() {
       closable = true;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closable = true;
        closeListener = listener;
    }

    /**
     * Unlike setLeftButtonWithCountDown, this sets the mode even for a count of 0. A count that is
     * not positive means show() starts no timer.
     */
    public void setCountDown(int countDownSeconds, ButtonMode buttonMode) {
        this.countDownSeconds = countDownSeconds;
        this.buttonMode = buttonMode;
    }

    // Emits countDownSeconds, countDownSeconds - 1, ..., 0 once per second.
    private void startCountDown() {
        // Disposes any timer left from an earlier show(), so two timers never update the same
        // button.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        // interval(0, 1s) emits 0, 1, 2, … starting immediately. take(n + 1) stops after index n,
        // and the map turns index i into n - i. For n = 3 the button sees 3, 2, 1, 0 over about
        // three seconds.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(countDownSeconds + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return countDownSeconds - aLong;
                    }})
                .compose(RxSchedulers.<Long>ioToMainTransformer())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        updateCountDown(aLong);
                    }
                },  RxSchedulers.ignoreErrorConsumer);

    }

    /**
     * Only disposes the timer; the button keeps whatever enabled state and label it had at that
     * moment.
     */
    private void cancelCountDown() {
        if (countDownSeconds > 0 && countDownDisposable != null) {
            countDownDisposable.dispose();
        }
    }

    /**
     * 0 restores the plain text and enables the button; any other value shows the formatted label
     * with the remaining seconds. A null buttonMode matches no branch, so nothing changes.
     */
    private void updateCountDown(Long aLong) {

        if (buttonMode == ButtonMode.LEFT) {
            if (aLong == 0) {
                leftButton.setEnabled(true);
                leftButton.setText(leftText);
            } else {
                leftButton.setText(getContext().getString(R.string.count_down_seconds, leftText, aLong));
            }
        } else if (buttonMode == ButtonMode.RIGHT) {
            if (aLong == 0) {
                rightButton.setEnabled(true);
                rightButton.setText(rightText);
            } else {
                rightButton.setText(getContext().getString(R.string.count_down_seconds, rightText, aLong));
            }
        } else if (buttonMode == ButtonMode.SINGLE) {
            if (aLong == 0) {
                singleButton.setEnabled(true);
                singleButton.setText(singleText);
            } else {
                singleButton.setText(getContext().getString(R.string.count_down_seconds, singleText, aLong));
            }
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void setupMessage(Window window) {
        final TextView messageView = window.findViewById(R.id.message);

        // Top padding is 10dp under a title and 30dp without one. The sides are 30dp each and the
        // bottom is 0.
        if (!TextUtils.isEmpty(title)) {
            messageView.setPadding(DensityUtils.dp2px(30), DensityUtils.dp2px(10), DensityUtils.dp2px(30), 0);
        } else {
            messageView.setPadding(DensityUtils.dp2px(30), DensityUtils.dp2px(30), DensityUtils.dp2px(30), 0);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            // Linkable messages get LinkMovementMethod so their spans respond to taps, with a
            // transparent highlight so a tapped link is not tinted. Other messages get scrolling
            // instead.
            if (messageLinkable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(Color.TRANSPARENT);
            } else {
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        // Single-line messages are centered, longer ones start-aligned, unless a gravity was given.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable runs after layout, when getLineCount is known. An explicit
                // gravity has already been applied synchronously below, so this returns without
                // overriding it.
                if (messageGravity != null) {
                    return;
                }
                if (messageView.getLineCount() == 1) {
                    messageView.setGravity(Gravity.CENTER);
                } else {
                    messageView.setGravity(Gravity.START);
                }
            }
        });
        if (messageGravity != null) {
            messageView.setGravity(messageGravity);
        }
        if (messageTextDirection != null) {
            messageView.setTextDirection(messageTextDirection);
        }

    }

    /**
     * Also looks up closeButton for setupWindow. An empty title hides the whole title container.
     * An empty subtitle is cleared and hidden, and the subtitle color is applied only for ids
     * above 0.
     */
    private void setupTitle(Window window) {
        titleContainer = window.findViewById(R.id.title_container);
        titleView = window.findViewById(R.id.title);
        subTitleView = window.findViewById(R.id.sub_title);
        closeButton = window.findViewById(R.id.close);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
            if (subTitleColor > 0) {
                subTitleView.setTextColor(getContext().getResources().getColor(subTitleColor));
            }
        } else {
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Disposing stops further ticks, so a counted-down button stays as it was at the moment of
        // dismissal.
        if (countDownSeconds > 0) {
            cancelCountDown();
        }
    }

    @Override
    public void show() {
        super.show();
        // The timer starts after the base show on every call, restarting from countDownSeconds.
        if (countDownSeconds > 0) {
            startCountDown();
        }
    }

    /**
     * Also replaces the title, so passing null or an empty title hides the title container.
     */
    public void setCustomView(String title, View view) {
        this.title = title;
        this.customView = view;
    }

    @Override
    public void onClick(View v) {
        // needDismiss starts true, so a button click with a null listener still dismisses when
        // autoDismiss is set.
        boolean needDismiss = true;
        if (v.getId() == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
            // Only the left button consults dismissOnClick; right and single clicks always dismiss
            // when autoDismiss is on.
            needDismiss = dismissOnClick;
        } else if (v.getId() == R.id.btn_right && rightListener != null) {
            rightListener.onClick(v);
        } else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        } else if (v.getId() == R.id.tips) {
            // The row's selected state is flipped and copied into the checkbox, then the listener
            // receives the new value. Tips clicks never dismiss.
            boolean checked = !v.isSelected();
            v.setSelected(checked);
            tipsCheckBox.setChecked(checked);
            if (tipsListener != null) {
                tipsListener.onCheckedChanged(isTipsChecked());
            }
            needDismiss = false;
        }

        if (autoDismiss &&  needDismiss) {
            dismiss();
        }
    }

    public void setTips(String tips) {
        this.tipsText = tips;
    }

    public void setTipsListener(TipsCheckListener tipsListener) {
        this.tipsListener = tipsListener;
    }

    public boolean isTipsChecked() {
        // Without tips text the row is hidden, so the answer is false regardless of the checkbox.
        if (TextUtils.isEmpty(tipsText)) return false;
        return tipsCheckBox.isChecked();
    }

    /**
     * Offers only a subset of the setters: title, a right button without color, and left and
     * single buttons with color. Everything else needs the instance methods after build().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String leftText;
        private String rightText;
        private String singleText;
        private int leftTextColor;
        private int rightTextColor;
        private int singleTextColor;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;
        private View.OnClickListener singleListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }

        public Builder setRightButton(String text, View.OnClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        public Builder setSingleButton(String text, @ColorRes int color, View.OnClickListener listener) {
            this.singleText = text;
            this.singleTextColor = color;
            this.singleListener = listener;
            return this;
        }

        public Builder setLeftButton(String text, @ColorRes int color, View.OnClickListener listener) {
            this.leftText = text;
            this.leftTextColor = color;
            this.leftListener = listener;
            return this;
        }

        public ActionDialog build() {
            return new ActionDialog(context, this);
        }

    }

    /**
     * Receives the new checked state after each tap on the tips row.
     */
    public interface TipsCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    public enum ButtonMode {
        LEFT,RIGHT,SINGLE
    }


}
