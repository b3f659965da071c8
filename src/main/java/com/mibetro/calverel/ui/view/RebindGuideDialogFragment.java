/*
 * Guide dialog fragment that shows an inflated layout with one acknowledge button near the top of
 * the screen on a transparent window. onCreateDialog builds the dialog and wires the button to
 * dismiss. onStart runs once the dialog and its window exist, and repositions the window.
 * onDismiss passes the closing on to an optional listener.
 */
package com.mibetro.calverel.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class RebindGuideDialogFragment extends DialogFragment {

    private DisplayMetrics metrics;
    private int screenHeight;
    private View.OnClickListener dismissListener;

    private void bindViews(View view) {
        // The button only dismisses; the outside listener is reached through onDismiss.
        view.findViewById(R.id.tvKnow).setOnClickListener(v -> onKnowClicked(v));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AlertDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialog);

        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dc_dialog_guide_rebind_sensor_id, null);

        builder.setView(dialogView);

        bindViews(dialogView);

        Dialog dialog = builder.create();
        // Routes the dialog's dismissal to this fragment's onDismiss, so both an outside tap and
        // the button reach dismissListener.
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            // The listener is called with a null view, so its onClick must not use its argument.
            dismissListener.onClick(null);
        }
    }


    @Override
    public void onStart() {

        super.onStart();

        this.metrics = getResources().getDisplayMetrics();

        this.screenHeight = metrics.heightPixels;

        Window window = getDialog().getWindow();

        // A transparent window background leaves only the layout's own background around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        WindowManager.LayoutParams layoutParams = window.getAttributes();

        /*
         * 设置窗口显示位置
         * y值: 往下是正向, 往上没有值(最高也只能到窗口top)
         */

        layoutParams.y = (int) (DensityUtils.dpToPx(getResources(), 180) + DensityUtils.dpToPx(getResources(), 64));
        // With TOP gravity, y is an offset from the top: 180 dp + 64 dp = 244 dp, which is 732 px
        // at a density of 3.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        window.setAttributes(layoutParams);
    }

    private void onKnowClicked(View v) {
        dismiss();
    }


    public void setDismissListener(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
