/*
 * A selection dialog whose views are built once in setupWindow from the title and the two
 * listeners stored beforehand, so those setters must run first. Items and the chosen index may be
 * set before or after, since setItems refreshes the adapter once it exists. The inner adapter and
 * view holder read the dialog's items and selectedIndex directly, and a tap writes selectedIndex
 * and redraws every row.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.tirepressure.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing string options with one marked as chosen. Tapping a row moves the mark; the
 * confirm button's listener reads getSelectedIndex(). Both buttons leave dismissing to their
 * listeners.
 */
public class ListSelectDialog extends BaseDialog {

    private String title;
    /**
     * Never null: setItems swaps null for an empty list, so getItemCount can call size().
     */
    private List<String> items = new ArrayList<>();
    /**
     * Not range-checked: an index outside items, such as -1, marks no row and is what
     * getSelectedIndex returns until a row is tapped.
     */
    private int selectedIndex;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener confirmClickListener;
    /**
     * Null until setupWindow runs, which is why setItems checks it before notifying.
     */
    private OptionAdapter adapter;

    public ListSelectDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tp_dialog_list_select;
    }

    @Override
    public void setupWindow(Window window) {
        TextView titleView = (TextView) window.findViewById(R.id.title);
        // A null or empty title hides the title view rather than leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
        // The listeners are read here once; one set after setupWindow never reaches its button.
        window.findViewById(R.id.btn_cancel).setOnClickListener(cancelClickListener);
        window.findViewById(R.id.btn_confirm).setOnClickListener(confirmClickListener);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setItems(List<String> items, int selectedIndex) {
        // Keeps the caller's list itself, not a copy, so the caller's later changes show on the
        // next redraw.
        this.items = items != null ? items : new ArrayList<String>();
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }

    class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tp_item_list_select, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView selectIcon;
        final TextView valueText;

        OptionViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.select);
            valueText = (TextView) itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            valueText.setText(items.get(position));
            selectIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row has no known
            // position, which leaves no row marked.
            selectedIndex = getAdapterPosition();
            // Redraws all rows so the old mark is cleared as well as the new one shown.
            adapter.notifyDataSetChanged();
        }
    }
}
