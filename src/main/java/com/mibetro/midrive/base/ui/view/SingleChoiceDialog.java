/*
 * Shows a titled list from which one entry is chosen, in one of two modes. In the default mode,
 * tapping a row moves the check mark, the right button reports the selected index before
 * dismissing, and the left button only dismisses. In single-button mode, tapping a row reports
 * that index to the single-button listener and dismisses at once, and the single button only
 * dismisses. The dialog and its RecyclerView adapter share one list of ChoiceItem and one
 * selectedIndex. The mode is read when the window is set up and again on every row tap.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends BaseDialog {
    /**
     * Backing list, shared by reference with the adapter; setItems refills it in place.
     */
    private List<ChoiceItem> items = new ArrayList<>();
    ChoiceAdapter adapter;
    private RecyclerView recyclerView;
    private View leftButton;
    private View rightButton;
    private OnChoiceListener choiceListener;
    private OnChoiceListener singleButtonListener;
    private int buttonColorRes;
    /**
     * Index of the checked row, handed to the right button's listener. It can lie outside the
     * list, and then no row is marked.
     */
    private int selectedIndex;
    private CharSequence description;
    private String title;
    boolean singleButtonMode;

    @Override
    public int getLayoutId() {
        return R.layout.base_dialog_list_single_choose;
    }

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    /**
     * A fixed size lets the RecyclerView skip measuring itself again when the adapter's contents
     * change.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ChoiceAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    private void onLeftClick(View view) {
        dismiss();
    }

    private void onRightClick(View view) {
        if (choiceListener != null) {
            choiceListener.onSelect(selectedIndex);
        }
        dismiss();
    }

    private void onSingleButtonClick(View view) {
        dismiss();
    }

    @Override
    public void setupWindow(Window window) {
        // An empty title or description removes its view rather than leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(title);
        }else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(description)) {
            TextView descView = window.findViewById(R.id.desc);
            descView.setText(description);
        }else {
            window.findViewById(R.id.desc).setVisibility(View.GONE);
        }
        recyclerView = window.findViewById(R.id.recyclerView);
        setupRecyclerView();

        leftButton = window.findViewById(R.id.btn_left);
        rightButton = window.findViewById(R.id.btn_right);
        Button singleButton = window.findViewById(R.id.dialog_list_btn_single);

        // Single-button mode hides the two-button row. The color id is applied only when it is
        // above 0, since 0 means no color was given.
        if (singleButtonMode) {
            window.findViewById(R.id.btn_container).setVisibility(View.GONE);
            if (buttonColorRes > 0) {
                singleButton.setTextColor(getContext().getResources().getColor(buttonColorRes));
            }
            singleButton.setOnClickListener(view -> onSingleButtonClick(view));
        } else {
            singleButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(v -> onLeftClick(v));
            rightButton.setOnClickListener(v -> onRightClick(v));
        }
    }

    /**
     * Rebuilds the rows and checks only the one at selectedItem. Example: ["A","B","C"] with 1
     * checks B; with -1 or 3 nothing is checked, yet selectedIndex still takes that value.
     */
    public void setItems(List<String> items, int selectedItem) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem choiceItem = new ChoiceItem();
            choiceItem.text = items.get(i);
            if (i == selectedItem) {
                choiceItem.selected = true;
            } else {
                choiceItem.selected = false;
            }
            this.items.add(choiceItem);
        }
        selectedIndex = selectedItem;
    }

    /**
     * Switches back to two-button mode; between this and setSingleButtonMode, the last call wins.
     */
    public void setChoiceListener(OnChoiceListener choiceListener) {
        singleButtonMode = false;
        this.choiceListener = choiceListener;
    }

    public void setSingleButtonMode(@ColorRes int buttonColorRes, OnChoiceListener singleButtonListener) {
        this.singleButtonMode = true;
        this.buttonColorRes = buttonColorRes;
        this.singleButtonListener = singleButtonListener;
    }

    /**
     * Leaves buttonColorRes as it was, so the single button keeps the layout's color unless an
     * earlier call gave one.
     */
    public void setSingleButtonMode(OnChoiceListener singleButtonListener) {
        this.singleButtonMode = true;
        this.singleButtonListener = singleButtonListener;
    }


    /**
     * Binds rows from the dialog's shared list, and on a tap updates the dialog's selectedIndex or
     * reports through its listener.
     */
    public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {
        private List<ChoiceItem> items;

        public ChoiceAdapter(List<ChoiceItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoiceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialog_single_choose, parent, false), new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the row that is already selected does nothing, in either mode.
                    if (selectedIndex == position) {
                        return;
                    }
                    if (singleButtonMode) {
                        singleButtonListener.onSelect(position);
                        dismiss();
                    } else {
                        // Example: rows A, B and C with 0 selected; tapping 2 sets selectedIndex
                        // to 2 and the flags to false, false, true, then redraws every row.
                        selectedIndex = position;
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).selected = (i == selectedIndex);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the dialog's list, the same object that was passed to this adapter's
            // constructor.
            return SingleChoiceDialog.this.items == null ? 0 : SingleChoiceDialog.this.items.size();
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        CheckBox checkBox;
        private OnItemClickListener listener;

        public ChoiceViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            textView = itemView.findViewById(R.id.txt);
            checkBox = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        /**
         * A selected row gets the checked drawable and the highlight color. Any other row loses
         * its check mark entirely through a null drawable and uses the second color.
         */
        public void bind(ChoiceItem item) {
            textView.setText(item.text);
            if (item.selected) {
                checkBox.setButtonDrawable(R.drawable.base_ic_checked);
                textView.setTextColor(Color.parseColor("#12C6CE"));
            } else {
                checkBox.setButtonDrawable(null);
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Row model: the text shown and whether the row carries the check mark.
     */
    public static class ChoiceItem {
        String text;
        boolean selected;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public interface OnChoiceListener {
        void onSelect(int index);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
