/*
 * Shows a list of string options in a dialog and reports the tapped index to a listener. Callers
 * store the title, items, selection and colours through setters. setupWindow then fills in the
 * title or hides it along with its divider, builds the RecyclerView with an OptionAdapter, and
 * wires the single button as a cancel that only dismisses. Each row's holder reads the dialog's
 * shared fields when it is bound, and a tap updates selectedIndex, refreshes the list, notifies
 * the listener and closes the dialog.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

import java.util.List;

public class SingleSelectDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private List<String> items;
    private String title;
    /**
     * Row index shown as selected; a value outside the list, such as -1, leaves every row
     * unselected.
     */
    private int selectedIndex;
    private boolean showSelectIcon;
    /**
     * These are colour resource ids, not ARGB values, because bindView resolves them through
     * getResources().getColor.
     */
    private int selectedColor;
    private int unselectedColor;
    private OnItemSelectListener selectListener;
    private OptionAdapter optionAdapter;

    @Override
    public void setupWindow(Window window) {
        // A null or empty title hides both the title and the divider under it, so no blank header
        // is left.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = ((TextView) window.findViewById(R.id.title));
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
            window.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        // initRecyclerView reads this field, so it must run after this assignment.
        recyclerView = ((RecyclerView) window.findViewById(R.id.list));
        initRecyclerView();
        Button cancelButton = ((Button) window.findViewById(R.id.btn_single));
        cancelButton.setText(R.string.cancel);
        // The cancel button only dismisses; the select listener is not called.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void initRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        optionAdapter = new OptionAdapter();
        recyclerView.setAdapter(optionAdapter);
    }

    /**
     * Only stores the values and sends no change notice, so rows that are already bound keep their
     * old text and colours until they are bound again.
     */
    public void setItems(List<String> items, int selectedIndex,
                         boolean showSelectIcon, int selectedColor, int unselectedColor) {
        this.items = items;
        this.showSelectIcon = showSelectIcon;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedIndex = selectedIndex;
    }

    public SingleSelectDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        // setupWindow looks up title, divider, list and btn_single in this layout.
        return R.layout.ap_dialog_action;
    }

    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Read only in setupWindow.
     */
    public void setTitle(String title) {
        this.title = title;
    }


    public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ap_item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the dialog shows no rows instead of failing.
            return items == null ? 0 : items.size();
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selectIcon;
        TextView valueText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            selectIcon = ((ImageView) itemView.findViewById(R.id.select));
            valueText = ((TextView) itemView.findViewById(R.id.value));
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            valueText.setText(items.get(position));
            // With the icon shown, unselected rows use INVISIBLE so their text stays aligned with
            // the selected row; without it the icon is GONE and only text colour marks the
            // selection.
            if (showSelectIcon) {
                if (selectedIndex == position) {
                    selectIcon.setVisibility(View.VISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(selectedColor));
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(unselectedColor));
                }
            } else {
                selectIcon.setVisibility(View.GONE);
                if (selectedIndex == position) {
                    valueText.setTextColor(getContext().getResources().getColor(selectedColor));
                } else {
                    valueText.setTextColor(getContext().getResources().getColor(unselectedColor));
                }
            }
            valueText.setText(items.get(position));
        }

        @Override
        public void onClick(View v) {
            // The row's current adapter position becomes the new selection before the list is
            // refreshed.
            selectedIndex = getAdapterPosition();
            optionAdapter.notifyDataSetChanged();
            // The listener is told about the selection before the dialog is dismissed.
            selectListener.onItemSelected(selectedIndex);
            SingleSelectDialog.this.dismiss();
        }
    }

    /**
     * Receives the zero-based index of the tapped row.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }
}
