/*
 * Lists report reasons in a dialog and reports which one was tapped, by its position. The setters
 * only store values, and setupWindow builds the title and one row per reason from them. Each row
 * captures its own index, and tapping it calls select, which closes the dialog and then passes
 * that index on. Changes made to the fields after setupWindow are not shown until it runs again.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing report reasons. Tapping one closes the dialog and passes its index in the
 * list given to setReasons.
 */
public class ReportDialog extends BaseDialog {

    public interface ReasonListener {
        void onReasonSelected(int index);
    }

    /**
     * A private copy, so the reported indices keep matching the list as it was when passed in.
     */
    private final List<String> reasons = new ArrayList<>();
    private String reasonTitle;
    private ReasonListener reasonListener;

    public ReportDialog(Context context) {
        super(context);
    }

    public void setReasonTitle(String title) {
        this.reasonTitle = title;
    }

    /** Same as setReasonTitle. */
    public void setTitle(String title) {
        // A String argument resolves to this overload, so it sets the reason title, not the window
        // title.
        setReasonTitle(title);
    }

    public void setReasons(List<String> reasons) {
        this.reasons.clear();
        // A null list leaves no reasons, and only the title and cancel button show.
        if (reasons != null) {
            this.reasons.addAll(reasons);
        }
    }

    public void setReasonListener(ReasonListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_report;
    }

    @Override
    public void setupWindow(Window window) {
        TextView titleView = window.findViewById(R.id.tv_title);
        // A null or empty title hides the header.
        if (TextUtils.isEmpty(reasonTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(reasonTitle);
        }
        LinearLayout reasonContainer = window.findViewById(R.id.ll_reasons);
        // Clears rows left from an earlier setupWindow run, so they are not added twice.
        reasonContainer.removeAllViews();
        for (int i = 0; i < reasons.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_report_reason, reasonContainer, false);
            TextView reasonView = item.findViewById(R.id.tv_reason);
            reasonView.setText(reasons.get(i));
            // A per-row copy of i for the lambda; it equals the reason's index in the list given
            // to setReasons.
            final int index = i;
            item.setOnClickListener(v -> select(index));
            reasonContainer.addView(item);
        }
        window.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    private void select(int index) {
        // The dialog closes before the listener runs.
        dismiss();
        if (reasonListener != null) {
            reasonListener.onReasonSelected(index);
        }
    }
}
