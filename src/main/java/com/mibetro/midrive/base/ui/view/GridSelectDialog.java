/*
 * Shows a grid of icon-and-text cells in a dialog with an optional title and a close button.
 * Callers set the items, title and listener before the window is set up, and setupWindow reads
 * them once to fill the grid and to show or hide the title. Tapping a cell passes its position to
 * the listener and closes the dialog, while the close button only closes it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * 弹出式可选择型的宫格
 */

public class GridSelectDialog extends BaseDialog {

    /**
     * Read by the adapter. A null array shows an empty grid.
     */
    private GridItem[] items;
    private OnItemSelectListener selectListener;
    private LayoutInflater inflater;
    private GridView gridView;
    private TextView titleView;
    private String title;
    private View singleButton;

    public GridSelectDialog(Context context){
        super(context);
    }
    @Override
    public int getLayoutId() {
        return R.layout.dialog_grid_select;
    }

    @Override
    public void setupWindow(Window window) {
        inflater = LayoutInflater.from(getContext());
        gridView = window.findViewById(R.id.grid);
        titleView = window.findViewById(R.id.title);
        singleButton = window.findViewById(R.id.btn_single);
        // A fully transparent selector hides the default highlight on the pressed cell.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(new GridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reported before dismissing, and the dialog closes even when no
                // listener is set.
                if(selectListener!=null){
                    selectListener.onItemSelected(position);
                }
                dismiss();
            }
        });

        // The title is read only here, so calling setTitle after the window is set up does not
        // change the text shown.
        if(!TextUtils.isEmpty(title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }

        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Uses gridView, so it works only after setupWindow has run. The dp value is converted to
     * pixels and applied to all four sides.
     */
    public void setGridPadding(float dp){
        int padding =(int) DensityUtils.dpToPx(getContext().getResources(), dp);
        gridView.setPadding(padding, padding, padding, padding);
    }

    /**
     * The array is kept by reference and read by the adapter each time a cell is drawn.
     */
    public void setItems(GridItem[] models) {
        this.items = models;
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int which);
    }

    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items ==null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell view when the grid supplies one. The icon and the text are
            // both set every time, so no stale content is left behind.
            View view =convertView;
            if(view==null){
                view = inflater.inflate(R.layout.item_grid_select,parent,false);
            }
            ImageView iconView = view.findViewById(R.id.icon);
            iconView.setImageDrawable(items[position].getIcon());
            TextView titleView =   view.findViewById(R.id.title);
            titleView.setText(items[position].getText());
            return view;
        }
    }

    /**
     * Holds one cell's icon and label, which the adapter copies into the cell views.
     */
    public static class GridItem {
        private Drawable icon;
        private String text;

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
