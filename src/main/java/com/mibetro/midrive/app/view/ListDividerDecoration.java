/*
 * Decorates a RecyclerView whose items sit side by side, giving each item a divider that runs the
 * list's padded height beside it. The builder sets leading and trailing insets through a
 * DividerSizeProvider, which trim the divider's top and bottom, while the inherited paint, size or
 * drawable provider sets its thickness. getDividerBounds places the divider after the item's right
 * edge, or before its left edge in a reversed layout. setItemOffsets reserves the same thickness
 * on that side unless drawInsideItem is set.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends BaseDividerDecoration {

    public interface DividerSizeProvider {
        int getLeadingSize(int position, RecyclerView parent);
        int getTrailingSize(int position, RecyclerView parent);
    }

    private DividerSizeProvider sizeProvider;

    public static class DividerBuilder extends BaseDividerDecoration.Builder<DividerBuilder> {

        /**
         * Default insets of zero let the divider span the full padded height.
         */
        private DividerSizeProvider sizeProvider = new DividerSizeProvider() {
            @Override
            public int getLeadingSize(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getTrailingSize(int position, RecyclerView parent) {
                return 0;
            }
        };

        public DividerBuilder(Context context) {
            super(context);
        }

        public DividerBuilder setSizeResource(@DimenRes int sizeResId) {
            return setSizeResource(sizeResId, sizeResId);
        }

        /**
         * The first value becomes the leading (top) inset and the second the trailing (bottom)
         * inset, as setSize(leading, trailing) receives them.
         */
        public DividerBuilder setSizeResource(@DimenRes int width,
                                              @DimenRes int height) {
            return setSize(resources.getDimensionPixelSize(
                    width), resources.getDimensionPixelSize(height));
        }

        public DividerBuilder setSize(int size) {
            return setSize(size, size);
        }

        /**
         * Each size setter replaces the provider, so the last call wins.
         */
        public DividerBuilder setSize(int leading, int trailing) {
            return setSizeProvider(new DividerSizeProvider() {
                @Override
                public int getLeadingSize(int position, RecyclerView parent) {
                    return leading;
                }

                @Override
                public int getTrailingSize(int position, RecyclerView parent) {
                    return trailing;
                }
            });
        }

        public DividerBuilder setSizeProvider(DividerSizeProvider provider) {
            this.sizeProvider = provider;
            return this;
        }

        public ListDividerDecoration build() {
            checkBuilderParams();
            return new ListDividerDecoration(this);
        }
    }

    protected ListDividerDecoration(DividerBuilder builder) {
        super(builder);
        this.sizeProvider = builder.sizeProvider;
    }



    /**
     * Thickness comes from the first provider present: paint stroke width (truncated, so 3.7 gives
     * 3), then the size provider, then the drawable's intrinsic width; with none set it throws.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        }

        if (dividerSizeProvider != null) {
            return dividerSizeProvider.getSize(position, parent);
        }

        if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicWidth();
        }

        throw new RuntimeException("failed to get size");
    }

    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        final int parentLeft = (int) ViewCompat.getTranslationX(child);
        final int parentTop = (int) ViewCompat.getTranslationY(child);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Example: paddingTop 8, leading 4 and no translation give top 12; height 200,
        // paddingBottom 8 and trailing 4 give bottom 184. Translation is added so the divider
        // follows an animating item.
        bounds.top = parent.getPaddingTop() + sizeProvider.getLeadingSize(position, parent) + parentTop;
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom() - sizeProvider.getTrailingSize(position, parent) + parentTop;

        int size = getDividerSize(position, parent);

        boolean isRtl = isReverseLayout(parent);
        if (dividerType == BaseDividerDecoration.DividerType.DRAWABLE) {
            if (isRtl) {
                bounds.right = child.getLeft() - params.leftMargin + parentLeft;
                bounds.left = bounds.right - size;
            } else {
                // Example: child right 100, rightMargin 10 and size 4 give a drawable rect from
                // 110 to 114.
                bounds.left = child.getRight() + params.rightMargin + parentLeft;
                bounds.right = bounds.left + size;
            }
        } else {
            // Non-drawable dividers get a zero-width rect at the line's center: size 4, right 100
            // and margin 10 give left and right both 112, the middle of the reserved 110 to 114.
            int centerSize = size / 2;
            if (isRtl) {
                int center = child.getLeft() - params.leftMargin - centerSize + parentLeft;
                bounds.left = center;
            } else {
                int center = child.getRight() + params.rightMargin + centerSize + parentLeft;
                bounds.left = center;
            }
            bounds.right = bounds.left;
        }

        // Divider drawn over the item itself: shift it back by its own size
        if (drawInsideItem) {
            if (isRtl) {
                bounds.left += size;
                bounds.right += size;
            } else {
                // With the drawable example, 110 to 114 becomes 106 to 110.
                bounds.left -= size;
                bounds.right -= size;
            }
        }

        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Offsets match where the bounds put the divider: none when it overlaps the item,
        // otherwise the divider size on the left for reversed layouts and on the right for the
        // others.
        if(drawInsideItem) {
            outRect.set(0, 0, 0, 0);
        } else if (isReverseLayout(parent)) {
            outRect.set(getDividerSize(position, parent), 0, 0, 0);
        } else {
            outRect.set(0, 0, getDividerSize(position, parent), 0);
        }
    }
}
