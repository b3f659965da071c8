package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list dividers: holds how a divider is painted (paint, or a drawable, which defaults
 * to the theme's android:listDivider) and draws it between items. Subclasses place it through
 * getDividerBounds and reserve room through setItemOffsets.
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int getSize(int position, RecyclerView parent);
    }

    protected DividerType dividerType = DividerType.DRAWABLE;
    protected PaintProvider paintProvider;
    protected DrawableProvider drawableProvider;
    protected SizeProvider dividerSizeProvider;
    /**
     * When set, the divider is drawn over the item's own edge and no room is reserved for it.
     */
    protected boolean drawInsideItem;

    protected BaseDividerDecoration(Builder<?> builder) {
        // The theme's list divider, like a ListView's. The builder offers no other source yet, so
        // paintProvider and dividerSizeProvider stay null and the size is the drawable's own.
        TypedArray a = builder.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        final Drawable divider = a.getDrawable(0);
        a.recycle();
        drawableProvider = new DrawableProvider() {
            @Override
            public Drawable getDrawable(int position, RecyclerView parent) {
                return divider;
            }
        };
    }

    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    /**
     * A reversed LinearLayoutManager lays items out from the far end, so the divider goes on the
     * other side of each item.
     */
    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getDividerBounds(position, parent, child);
            if (dividerType == DividerType.PAINT) {
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.getPaint(position, parent));
            } else {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                if (drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(c);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    public static class Builder<T extends Builder<T>> {
        protected final Context context;
        protected final Resources resources;

        public Builder(Context context) {
            this.context = context;
            this.resources = context.getResources();
        }

        /**
         * The divider is taken from the theme, so a theme without android:listDivider cannot
         * draw one.
         */
        protected void checkBuilderParams() {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            boolean hasDivider = a.hasValue(0);
            a.recycle();
            if (!hasDivider) {
                throw new IllegalStateException("the theme has no android:listDivider");
            }
        }
    }
}
