/*
 * Shows a choice dialog whose title, optional content text and list of options come from chained
 * setters, and reports the chosen index to the caller's listeners. Most setters only store values,
 * and setupWindow reads them once through bindListeners, so they must run before the window is set
 * up. Only setTitle, setFirstItemText and setSelectedIndex also update views that already exist.
 * The dialog and its inner adapter and view holder share selectedIndex: a tap on a row changes it
 * and redraws every row. In auto-confirm mode a tap confirms on its own after a short delay, and
 * the confirm button is hidden.
 */
package com.mibetro.powerstation.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.powerstation.R;

import java.util.List;

public class PowerStationChoiceDialog extends BaseDialog {
    /**
     * When true, a tap on a row confirms and dismisses, so the confirm button is hidden in
     * setupWindow.
     */
    private boolean autoConfirm = false;
    /**
     * Set while a delayed auto-confirm is queued, so that taps during the delay do not queue more
     * confirmations.
     */
    private boolean autoConfirmPending = false;
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is shown as selected unless
     * setSelectedIndex is called.
     */
    private int selectedIndex;
    private TextView confirmButton;
    private TextView cancelButton;
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    private LayoutInflater inflater;
    /**
     * Replaces the text of row 0 when it is not empty, whatever the list holds at that position.
     */
    private String firstItemText;
    /**
     * A String.format pattern that is applied to each row's text, with that text as its only
     * argument.
     */
    private String itemFormat;
    private TextView titleView;
    private TextView contentView;
    String title;
    String content;
    List<String> items;

    public PowerStationChoiceDialog(@NonNull Context context) {
        super(context);
    }

    public PowerStationChoiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PowerStationChoiceDialog(@NonNull Context context, int themeResId, int width, int height) {
        super(context, themeResId, width, height);
    }

    public PowerStationChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ps_dialog;
    }

    @Override
    public void setupWindow(Window window) {
        // The views are looked up only after setContentView, so every findViewById below depends
        // on this order.
        inflater = LayoutInflater.from(getContext());
        setContentView(getLayoutId());

        titleView = findViewById(R.id.ps_dialog_title);
        contentView = findViewById(R.id.ps_dialog_content);
        recyclerView = findViewById(R.id.ps_dialog_rv);
        initRecyclerView();

        confirmButton = findViewById(R.id.ps_dialog_confirm);
        cancelButton = findViewById(R.id.ps_dialog_cancel);
        bindListeners();
        // autoConfirm is read only here, so setAutoConfirm must be called before the window is set
        // up.
        if (autoConfirm) {
            confirmButton.setVisibility(View.GONE);
        }
    }

    void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    void bindListeners() {
        // Confirm passes the current selectedIndex and does not dismiss, so the listener must
        // close the dialog if it wants it closed.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(selectedIndex);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, cancel hands control to it and skips dismiss(). Without
                // one, the dialog simply closes.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                    return;
                }
                dismiss();
            }
        });
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Content text hides the list, but non-empty items make it visible again below, so setting
        // both shows the text and the list together.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter is created only here. Until then, adapter is null and setFirstItemText and
        // setSelectedIndex only store their values.
        if (items != null && !items.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new OptionAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    public PowerStationChoiceDialog setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    public PowerStationChoiceDialog setFirstItemText(String firstItemText) {
        this.firstItemText = firstItemText;
        if (adapter != null) {
            // Only row 0 can show firstItemText, so only that row is rebound.
            adapter.notifyItemChanged(0);
        }
        return this;
    }

    /**
     * Stored only: it takes effect when bindListeners runs, like setItemFormat, setItems and
     * setAutoConfirm below.
     */
    public PowerStationChoiceDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public PowerStationChoiceDialog setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
        return this;
    }

    public PowerStationChoiceDialog setItemFormat(String itemFormat) {
        this.itemFormat = itemFormat;
        return this;
    }

    public PowerStationChoiceDialog setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public PowerStationChoiceDialog setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public PowerStationChoiceDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * The index is not checked against the list size. An index outside it simply leaves no row
     * highlighted.
     */
    public PowerStationChoiceDialog setSelectedIndex(int index) {
        this.selectedIndex = index;
        if (adapter != null) {
            // Every row is rebound, so the old row loses its highlight and the new one gains it.
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnConfirmListener {
        void onConfirm(int index);
    }

    /**
     * Binds each string in the list to one row. The list reference passed in is stored and read
     * directly.
     */
    class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        List<String> items;

        public OptionAdapter(List<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_dialog_item, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            // The position is passed along so that bind can compare it with selectedIndex and
            // store it as the label's tag.
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView selectedIcon;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.ps_dialog_tv_item);
            selectedIcon = itemView.findViewById(R.id.ps_dialog_image_selected);
            itemView.findViewById(R.id.ps_dialog_cl_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index comes from the tag that bind last set, so it stays correct
                    // when the holder is recycled for another position.
                    selectedIndex = (int) label.getTag();
                    adapter.notifyDataSetChanged();
                    // The posted runnable reads selectedIndex when it runs, not when it is posted.
                    // For example, tapping row 1 and then row 2 within the 100 ms delay fires one
                    // onConfirm(2).
                    if (autoConfirm && !autoConfirmPending) {
                        autoConfirmPending = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoConfirmPending = false;
                                if (confirmListener != null) {
                                    confirmListener.onConfirm(selectedIndex);
                                }
                                dismiss();
                            }
                        }, 100);
                    }
                }
            });
        }

        public void bind(String item, int index) {
            // The highlight colour and the check icon are set in both branches, so a recycled
            // holder never keeps another row's selected look.
            if (selectedIndex == index) {
                label.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ps_accent, null));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                label.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.ps_text_color_333, null));
                selectedIcon.setVisibility(View.GONE);
            }
            label.setTag(index);
            // Label precedence: firstItemText for row 0, then itemFormat, then the raw item. For
            // example, the format "%s min" with the item "30" shows "30 min".
            if (!TextUtils.isEmpty(firstItemText) && index == 0) {
                label.setText(firstItemText);
            } else if (!TextUtils.isEmpty(itemFormat)) {
                label.setText(String.format(itemFormat, item));
            } else {
                label.setText(item);
            }
        }
    }
}
