/*
 * A dialog that collects the reasons for unsubscribing from mail. Three fixed reasons from string
 * resources are shown in a RecyclerView, and tapping a row toggles it in selectedReasons. An edit
 * box takes free text, and a counter shows the typed length against 300. The right button is
 * enabled only while there is typed text or at least one ticked reason. On submit, the text is
 * appended to the ticked reasons and the list goes to the listener. Any click routed to onClick
 * closes the dialog.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 退订邮件原因选择弹窗
 */
public class MailServiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Fixed reason texts in display order. The constructor fills it once and it never changes, so
     * adapter positions index straight into it.
     */
    private final List<String> reasons = new ArrayList<>();
    /**
     * Ticked reasons in tap order, shared by the row holders, the button checks and the submit
     * handler; the listener is handed this same list.
     */
    private final List<String> selectedReasons = new ArrayList<>();
    private RecyclerView recyclerView;
    private EditText editText;
    private TextView countText;
    private Button leftButton;
    private Button rightButton;
    private ReasonAdapter adapter;
    private OnReasonsSubmitListener reasonsListener;
    /**
     * Latest edit-box text, stored by the TextWatcher so the click handlers need not read the
     * view. It starts empty, so length() is 0 before any typing.
     */
    private CharSequence inputText = "";
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public MailServiceDialog(Context context) {
        super(context);
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason1));
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason2));
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason3));
    }


    @Override
    public void setupWindow(Window window) {
        recyclerView = window.findViewById(R.id.list);
        setupRecyclerView();
        editText = window.findViewById(R.id.edit);
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());

        countText = window.findViewById(R.id.txt_number);
        // The counter starts at zero typed characters against 300, built through
        // AppUtils.joinPath.
        countText.setText(AppUtils.joinPath("0", String.valueOf(300)));

        rightButton = window.findViewById(R.id.btn_right);
        leftButton = window.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(MailServiceDialog.this);
        rightButton.setOnClickListener(MailServiceDialog.this);
        // Starts disabled; onTextChanged and row taps recompute the same condition to enable it.
        rightButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputText = s;
                // For example, clearing the text while one reason is still ticked keeps the button
                // enabled.
                rightButton.setEnabled(inputText.length() > 0 || selectedReasons.size() > 0);
                countText.setText(AppUtils.joinPath(String.valueOf(inputText.length()), String.valueOf(300)));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.requestFocus();
    }

    public void setupRecyclerView() {
        // The height spec is replaced with AT_MOST 400dp in pixels, so a short list wraps its rows
        // and a longer one stops at 400dp and scrolls. The width spec passes through unchanged.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // 列表高度最多 400dp
                int size = (int) DensityUtils.dpToPx(MailServiceDialog.this.getContext().getResources(), 400f);
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        adapter = new ReasonAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the right button submits, and the typed text goes in as one more entry after the
        // ticked ones. For example, ticking reason 2 and typing "x" sends [reason 2, "x"]. Without
        // a listener nothing is added. Every click ends in dismiss.
        if (v.getId() == R.id.btn_right) {
            if (reasonsListener != null) {
                if (!TextUtils.isEmpty(inputText)) {
                    selectedReasons.add(inputText.toString());
                }
                reasonsListener.onSubmit(selectedReasons);
            }
        }
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mail_service;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setReasonsListener(OnReasonsSubmitListener reasonsListener) {
        this.reasonsListener = reasonsListener;
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView checkIcon;
        TextView nameText;
        TextView detailText;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_select);
            nameText = itemView.findViewById(R.id.name);
            detailText = itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(this);
        }

        /**
         * The icon shows as checked when this row's text is in selectedReasons.
         */
        public void bindView(int position) {
            nameText.setText(reasons.get(position));
            if (selectedReasons.contains(reasons.get(position))) {
                checkIcon.setImageResource(R.drawable.base_ic_circle_select_checked);
            } else {
                checkIcon.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggling matches by text, so equal strings count as the same reason. Rebinding the
            // whole list updates every icon, and the submit button is rechecked with the same rule
            // as onTextChanged.
            int position = getLayoutPosition();
            String reason = reasons.get(position);
            if (selectedReasons.contains(reason)) {
                selectedReasons.remove(reason);
            } else {
                selectedReasons.add(reason);
            }
            adapter.notifyDataSetChanged();
            rightButton.setEnabled(inputText.length() > 0 || selectedReasons.size() > 0);
        }

    }

    public class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {
        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select_sub, parent, false));

        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Always three rows, the reasons added in the constructor.
            return reasons == null ? 0 : reasons.size();
        }
    }

    /**
     * Called with the ticked reasons plus any typed text when the right button is pressed.
     */
    public interface OnReasonsSubmitListener {
        void onSubmit(List<String> reasons);
    }

}
