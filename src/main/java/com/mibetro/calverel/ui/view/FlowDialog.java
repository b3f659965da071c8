/*
 * Dialog that shows a queue of steps one at a time in a single container, each step supplying its
 * own view. setupWindow shows the first queued step. Every later dismiss or cancel first ends the
 * current step and then shows the next one, and closes the window only when the queue is empty.
 * clearAndDismiss drops the remaining steps and closes at once.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class FlowDialog extends BaseDialog {

    private List<FlowStep> stepQueue = new ArrayList<>();
    private LinearLayout rootLayout;
    private FlowStep currentStep;

    public FlowDialog(Context context) {
        super(context);
    }

    public FlowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FlowDialog(Context context, int themeResId, int gravity, int marginTop) {
        super(context, themeResId, gravity, marginTop);
    }

    public FlowDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public FlowDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int gravity, int marginTop) {
        super(context, cancelable, cancelListener, gravity, marginTop);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_flow_container;
    }

    @Override
    public void setupWindow(Window window) {
        // An empty queue here goes through the overridden dismiss, which finds nothing to show and
        // closes the dialog.
        rootLayout = window.findViewById(R.id.dialog_root);

        if (!showNextStep()) {
            dismiss();
        }

    }

    private boolean showNextStep() {
        // The outgoing step's onDismiss runs before the next step's view is created.
        if (currentStep != null) {
            currentStep.onDismiss();
            currentStep = null;
        }
        if (!isQueueEmpty()) {

            // Removing from index 0 makes the queue first-in first-out; steps added while the
            // dialog is open are shown after those already queued.
            FlowStep step = stepQueue.remove(0);
            showStep(step);
            return true;
        }
        return false;
    }

    private void showStep(FlowStep step) {
        this.currentStep = step;
        // Removing the old views first keeps only one step's view in the container.
        rootLayout.removeAllViews();
        rootLayout.addView(step.createView(FlowDialog.this));
        if (step.getOnShowListener() != null) {
            step.getOnShowListener().onShow(this);
        }
    }

    @Override
    public void dismiss() {
        if (!showNextStep()) {
            super.dismiss();
        }
    }

    @Override
    public void cancel() {
        // Cancel behaves like dismiss: it advances to the next step and cancels the dialog only
        // when none remain.
        if (!showNextStep()) {
            super.cancel();
        }
    }

    public void clearAndDismiss() {
        if (currentStep != null) {
            currentStep.onDismiss();
            currentStep = null;
        }
        stepQueue.clear();
        super.dismiss();
    }

    public void addStep(FlowStep step) {
        stepQueue.add(step);
    }

    public boolean isQueueEmpty() {
        return stepQueue == null || stepQueue.size() <= 0;
    }

    public interface FlowStep {

        public View createView(FlowDialog flow);

        public void onDismiss();

        DialogInterface.OnShowListener getOnShowListener();

        void setOnShowListener(DialogInterface.OnShowListener showListener);
    }

}
