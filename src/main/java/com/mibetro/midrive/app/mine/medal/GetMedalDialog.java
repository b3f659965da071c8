/*
 * Shows a medal-award popup as a DialogFragment. Callers set the bitmap, texts and listeners
 * through the setters, then call showDialog. onCreateDialog inflates the layout, copies the stored
 * values into the views and starts two animations: a one-shot scale-up of the whole content and,
 * when a medal bitmap is set, an endless spin of the light-ray image. onStart then places the
 * window near the top of the screen, and onDestroyView cancels the animations. The views are
 * filled only once, in onCreateDialog, so setter calls made after the dialog has been created do
 * not change what is shown.
 */
package com.mibetro.midrive.app.mine.medal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class GetMedalDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both flags are read only in onCreateDialog. When cancelableOnBack is false, a key listener
     * swallows the back key instead of letting it cancel the dialog.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean cancelableOnBack = true;
    private Context context;
    private ImageView closeButton;
    private ImageView lightRayView;
    /**
     * The scale animators and their set are built on first use and reused by later calls to
     * startPulseAnimation.
     */
    private Animator scaleXAnimator;
    private Animator scaleYAnimator;
    private AnimatorSet animatorSet;
    private ObjectAnimator rotateAnimator;
    private ImageView starView;
    private ImageView medalView;
    private TextView dateView;
    private TextView descView;
    private TextView checkView;
    private DisplayMetrics displayMetrics;
    private int screenHeight;
    private Bitmap medalBitmap;
    private String descText;
    private String dateText;
    private View.OnClickListener checkListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Grows the view from 60% to full size on both axes together, once, over one second at
     * constant speed. setTarget points the reused set at the view passed in, so animators built
     * earlier still act on a newly inflated layout.
     */
    private void startPulseAnimation(View view) {
        if (scaleXAnimator == null) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1.0f);
        }
        if (scaleYAnimator == null) {
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1.0f);
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new LinearInterpolator()); // 设置插值器
        }
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    /**
     * Called from onDestroyView so animations on the destroyed views stop. Each animator is
     * dropped only if it was running at that moment, so a pulse set that has already finished is
     * kept for reuse.
     */
    private void cancelAnimations() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }


    /**
     * Runs inside onCreateDialog and copies dateText, descText and medalBitmap into the views, so
     * the setters must be called first. Empty text leaves the layout's own text in place. Without
     * a bitmap, neither the medal image nor the light-ray rotation is set up.
     */
    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.ivClose);
        lightRayView = view.findViewById(R.id.ivLightRay);
        starView = view.findViewById(R.id.ivStar);
        medalView = view.findViewById(R.id.ivMedal);
        descView = view.findViewById(R.id.tvDesc);
        dateView = view.findViewById(R.id.tvDate);
        checkView = view.findViewById(R.id.tvCheck);
        closeButton.setOnClickListener(this);
        checkView.setOnClickListener(this);
        if (!TextUtils.isEmpty(dateText)) {
            dateView.setText(dateText);
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
        }
        if (medalBitmap != null) {
            medalView.setImageBitmap(medalBitmap);
            // Clears any view animation on the light-ray image before the property animator takes
            // over its rotation.
            lightRayView.clearAnimation();

            //初始化动画
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(lightRayView, "rotation", 0f, 360f);
                rotateAnimator.setInterpolator(new LinearInterpolator()); //插值器
                rotateAnimator.setDuration(10 * 1000); //10秒完成一次旋转
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART); //重新开始动画。
            }
            rotateAnimator.start();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for onCreateDialog, which the fragment lifecycle calls after onAttach, so the
        // builder and the inflater always have a context.
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button always dismisses. The check button calls checkListener and then
        // dismisses, but only when a listener is set; without one, tapping it does nothing.
        if (id == R.id.ivClose) {
            dismiss();
        } else if (id == R.id.tvCheck && checkListener != null) {
            checkListener.onClick(view);
            dismiss();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AlertDialog);
        displayMetrics = new DisplayMetrics();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAnimations();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        // Inflated with no parent because the builder hosts it. The same view is bound and pulsed
        // before the dialog itself exists.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_medal, null);
        builder.setView(view);
        bindViews(view);
        startPulseAnimation(view);
        final AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // When back cancelling is allowed, no listener is installed and the dialog keeps its
        // default back handling.
        if (!cancelableOnBack) {
            create.setOnKeyListener((dialog, keyCode, event) -> handleBackKey(create, dialog, keyCode, event));
        }
        return create;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The external listener runs after the fragment's own dismissal handling and receives the
        // dialog itself.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;

        //定位到中部偏上 High
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Offset from the top edge: one third of the height left after a 240 dp block, minus 60
        // dp. On a 2400 px screen at 3 px per dp: (2400 − 720) / 3 − 180 = 380 px. The result goes
        // negative on screens shorter than 1260 px at that density.
        layoutParams.y = (int) ((screenHeight - DensityUtils.dpToPx(getResources(), 240)) / 3f -
                DensityUtils.dpToPx(getResources(), 60));
        // TOP gravity makes y a distance from the top edge rather than from the centre.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);
    }

    //代码实现Dialog返回键屏蔽
    private static boolean handleBackKey(AlertDialog dialog, DialogInterface dialog2, int keyCode, KeyEvent event) {
        // Returning true consumes the event. While the dialog is showing, both the press and the
        // release of back are swallowed, so back cannot cancel it; every other key passes through.
        return (keyCode == KeyEvent.KEYCODE_BACK) && dialog.isShowing();
    }

    public boolean isCanceledOnTouchOutsideEnabled() {
        return canceledOnTouchOutside;
    }

    public boolean isCancelableOnBack() {
        return cancelableOnBack;
    }

    public void setMedalBitmap(Bitmap medalBitmap) {
        this.medalBitmap = medalBitmap;
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        this.canceledOnTouchOutside = cancelable;
    }

    public void setCancelableOnBack(boolean cancelable) {
        this.cancelableOnBack = cancelable;
    }

    public void setCheckListener(View.OnClickListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setDate(String dateText) {
        this.dateText = dateText;
    }

    public void setDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setDesc(String medalDesc) {
        this.descText = medalDesc;
    }

    /**
     * Shows with a null tag, so the fragment cannot later be found by tag. Call the setters before
     * this.
     */
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, null);
    }

}
