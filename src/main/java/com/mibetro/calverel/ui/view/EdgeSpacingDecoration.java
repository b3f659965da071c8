/*
 * Gives the first adapter item a left margin and the last a right margin of spacing pixels, by
 * rewriting each child's layout margins rather than the offsets rectangle.
 */
package com.mibetro.calverel.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a horizontal margin before the first item and after the last item.
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null) {
            // Index of the last item; with a single item both conditions hold, so it gets margins
            // on both sides.
            int itemCount = parent.getAdapter().getItemCount() - 1;
            int left = itemPosition == 0 ? spacing : 0;
            int right = itemPosition == itemCount ? spacing : 0;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Top and bottom margins are always reset to 0, and middle items get 0 on both sides,
            // overwriting margins from the layout.
            layoutParams.setMargins(left, 0, right, 0);
            view.setLayoutParams(layoutParams);
        }
    }
}
