/*
 * List-selection dialog with two modes. In single choice, tapping a row reports its index after a
 * short delay and closes the dialog. In multi choice, tapping toggles check marks and confirm
 * reports the chosen strings. Setters only store items, selection, titles and flags, and
 * setupWindow builds the title block, description, list and buttons from them. ItemAdapter and
 * ItemViewHolder read the dialog's fields directly, so row binding, row clicks and the confirm
 * button all share selectedIndex and selectedItems. singleChoice decides behaviour, while
 * multiStyle and compactStyle only change how rows look.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private List<String> items;
    private List<String> subItems;
    /**
     * Holds item strings, not indices, so checked rows are matched by value and equal strings in
     * items check together. The preselection setters and selectAll add to it without clearing it
     * first.
     */
    private List<String> selectedItems = new ArrayList<>();
    /**
     * -1 means no row is marked in single choice.
     */
    private int selectedIndex = -1;
    private String title;
    private String desc;
    /**
     * Only setMultiSelect sets this to false, and nothing in this class sets it back.
     */
    private boolean singleChoice = true;
    private boolean multiStyle = false;
    private boolean compactStyle = false;
    private OnSingleSelectListener singleSelectListener;
    private OnMultiSelectListener multiSelectListener;
    private RecyclerView recyclerView;
    private Button confirmButton;
    private ItemAdapter adapter;
    private String subTitle;
    /**
     * A color resource id, where 0 keeps the layout's own color.
     */
    private int subTitleColor;
    private boolean pendingFlag;

    private TextView titleView;
    private TextView subTitleView;
    private ImageView closeView;
    private View titleContainer;
    private View titleTopPad;
    private View titleBottomPad;

    /**
     * Default action for the single-choice bottom button. setSingleButtonListener replaces it, and
     * the dialog then closes on that button only if the new listener dismisses it.
     */
    private View.OnClickListener singleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private boolean cancelShown = true;

    public SelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void bindTitle(Window window){
        titleContainer=window.findViewById(R.id.title_container);
        titleTopPad=window.findViewById(R.id.title_top_pad);
        titleView=(TextView)window.findViewById(R.id.title);
        titleBottomPad=window.findViewById(R.id.title_bottom_pad);
        subTitleView=(TextView)window.findViewById(R.id.sub_title);
        closeView=(ImageView)window.findViewById(R.id.close);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // The pad under the title shows when there is a subtitle or a title, and hides only when
        // both are empty.
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
            titleBottomPad.setVisibility(View.VISIBLE);
            // The value is a @ColorRes id, so this check only skips the unset value 0.
            if (subTitleColor > 0) {
                subTitleView.setTextColor(getContext().getResources().getColor(subTitleColor));
            }
        } else {
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                titleBottomPad.setVisibility(View.VISIBLE);
            } else {
                titleBottomPad.setVisibility(View.GONE);
            }
        }
    }

    public void setItemsAndSubItems(List<String> items, List<String> subItems) {
        this.items = items;
        this.subItems = subItems;
    }

    /**
     * Also adds the chosen item to selectedItems, so multi-choice confirm starts enabled.
     * selectedIndex must be a valid index into items, or get throws.
     */
    public void setSubItemsAndSelection(List<String> items, List<String> subItems, int selectedIndex) {
        this.items = items;
        this.subItems = subItems;
        this.selectedIndex = selectedIndex;
        selectedItems.add(items.get(selectedIndex));
    }

    /**
     * Switches to multi choice and to the sub-item row layout. singleSelectListener is no longer
     * called after this.
     */
    public void setMultiSelect(OnMultiSelectListener listener) {
        this.singleChoice = false;
        this.multiStyle = true;
        this.multiSelectListener = listener;
    }

    public void setSubTitle(String subTitle, @ColorRes int color){
        this.subTitle = subTitle;
        this.subTitleColor=color;
    }

    @Override
    public void setupWindow(Window window) {
        bindTitle(window);
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = (TextView) window.findViewById(R.id.desc);
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            window.findViewById(R.id.desc).setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) window.findViewById(R.id.list);
        setupRecyclerView();

        Button button = (Button) window.findViewById(R.id.btn_single);
        Button leftBtn = (Button) window.findViewById(R.id.btn_left);
        confirmButton = (Button) window.findViewById(R.id.btn_right);
        View container = window.findViewById(R.id.btn_container);
        leftBtn.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Single choice shows only the one bottom button, and only if cancelShown is set. Multi
        // choice shows the left and right pair instead.
        if (singleChoice) {
            button.setVisibility(cancelShown ? View.VISIBLE : View.GONE);
            container.setVisibility(View.GONE);
            button.setOnClickListener(singleButtonListener);
        } else {
            button.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }

        // Confirm starts disabled unless an item was preselected or selectAll was called before
        // showing.
        confirmButton.setEnabled(selectedItems.size() > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both left and right buttons land here. Only right reports, passing the selectedItems
        // field itself, and either one then closes the dialog.
        if (id == R.id.btn_right && multiSelectListener != null) {
            multiSelectListener.onMultiSelected(selectedItems);
        }
        dismiss();
    }

    public void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // The height spec passed on is always AT_MOST 400 dp, whatever the parent offered.
                // This caps the list height, so long lists scroll inside the dialog.
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec((int) DensityUtils.dp2px(getContext().getResources(), 400), View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds every item to selectedItems. Call it before showing, so the confirm state and the check
     * marks pick it up when they are set or bound.
     */
    public void selectAll() {
        if (this.items != null) {
            selectedItems.addAll(this.items);
        }
    }

    /**
     * Same rules as setSubItemsAndSelection: the index must be valid, and the item joins
     * selectedItems.
     */
    public void setItemsAndSelection(List<String> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        selectedItems.add(items.get(selectedIndex));
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.singleSelectListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves the whole list: the sub-item layout when any sub-items exist or
            // multiStyle is set, and the plain layout otherwise. bindView checks detailView and,
            // in plain single choice, checkIcon for null before using them.
            if ((subItems != null && subItems.size() > 0) || multiStyle) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select_sub, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_field_select, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView detailView;
        ImageView checkIcon;

        public ItemViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) (view.findViewById(R.id.iv_select));
            nameView = (TextView) view.findViewById(R.id.name);
            detailView = (TextView) view.findViewById(R.id.detail);
            view.setOnClickListener(this);

            // Plain single-choice rows get the press background here, and bindView sets it again
            // when checkIcon exists.
            if (singleChoice && !multiStyle) {
                view.setBackgroundResource(R.drawable.item_select_white);
            }
        }

        public void bindView(int pos) {
            nameView.setText(items.get(pos));
            if (detailView != null) {
                // subItems may be shorter than items. Rows past its end, or with an empty
                // sub-item, hide the detail line.
                if (subItems != null && pos < subItems.size()) {
                    detailView.setVisibility(TextUtils.isEmpty(subItems.get(pos)) ? View.GONE : View.VISIBLE);
                    detailView.setText(subItems.get(pos));
                } else {
                    detailView.setVisibility(View.GONE);
                    detailView.setText("");
                }
            }

            // Row styles by mode. Single choice with multiStyle marks selectedIndex either with a
            // grey background (compact) or with accent colors, a tick and a selected background.
            // Plain single choice marks nothing. Multi choice shows a checked or unchecked circle,
            // depending on whether the row's string is in selectedItems.
            if (singleChoice) {
                if (multiStyle) {
                    if (compactStyle) {
                        checkIcon.setVisibility(View.GONE);
                        if (selectedIndex == pos) {
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.auxiliary_neutral_eee));
                        } else {
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        }
                    } else {
                        checkIcon.setVisibility(View.VISIBLE);
                        if (selectedIndex == pos) {
                            nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            detailView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            checkIcon.setVisibility(View.VISIBLE);
                            checkIcon.setImageResource(R.drawable.base_ic_select_tick);
                            itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                            // With no sub-items, the name color is set again to the same color,
                            // this time through ContextCompat and the dialog's own context.
                            if (subItems == null) {
                                nameView.setTextColor(ContextCompat.getColor(SelectDialog.this.getContext(), R.color.colorAccent));
                            }
                        } else {
                            nameView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                            detailView.setTextColor(context.getResources().getColor(R.color.textColorSecondary));
                            checkIcon.setVisibility(View.GONE);
                            itemView.setBackground(null);
                            if (subItems == null) {
                                nameView.setTextColor(ContextCompat.getColor(SelectDialog.this.getContext(), R.color.textColorPrimary));
                            }
                        }
                    }
                } else {
                    if (checkIcon != null) {
                        checkIcon.setVisibility(View.GONE);
                        itemView.setBackgroundResource(R.drawable.item_select_white);
                    }
                }
            } else {
                checkIcon.setVisibility(View.VISIBLE);
                if (selectedItems.contains(items.get(pos))) {
                    checkIcon.setImageResource(R.drawable.base_ic_circle_select_checked);
                } else {
                    checkIcon.setImageResource(R.drawable.base_ic_circle_select_uncheck);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks on rows that no longer have a bound position, such as during an
            // update.
            int pos = getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            String value = items.get(pos);
            if (singleChoice) {
                // Each tap posts its own runnable, and each runnable reads selectedIndex only when
                // it runs, not at the time of the tap.
                selectedIndex = pos;
                if (multiStyle) {
                    // With multiStyle, rows are redrawn first, so the tick shows during the 300 ms
                    // before the callback and close. Plain rows wait 150 ms without a redraw.
                    adapter.notifyDataSetChanged();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (singleSelectListener != null) {
                                singleSelectListener.onItemSelected(selectedIndex);
                            }
                            dismiss();
                        }
                    }, 300L);
                } else {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (singleSelectListener != null) {
                                singleSelectListener.onItemSelected(selectedIndex);
                            }
                            dismiss();
                        }
                    }, 150L);
                }
            } else {
                // Toggles by value, and remove drops only the first equal string.
                if (selectedItems.contains(value)) {
                    selectedItems.remove(value);
                } else {
                    selectedItems.add(value);
                }
                adapter.notifyDataSetChanged();
                // Confirm stays enabled while at least one item is checked.
                confirmButton.setEnabled(selectedItems.size() > 0);
            }
        }
    }

    public interface OnSingleSelectListener {
        void onItemSelected(int index);
    }

    public interface OnMultiSelectListener {
        void onMultiSelected(List<String> selected);
    }

    public void setMultiStyle(boolean multiStyle) {
        this.multiStyle = multiStyle;
    }

    public void setCompactStyle(boolean compactStyle) {
        this.compactStyle = compactStyle;
    }

    /** Shows or hides the single-choice dialog's close button; shown by default. */
    public void setCancelShown(boolean cancelShown) {
        this.cancelShown = cancelShown;
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        this.singleButtonListener = listener;
    }

    /**
     * Replaces items only. subItems, selectedIndex and selectedItems keep their current values.
     */
    public void setItemList(List<String> list){
        this.items = list;
    }
}
