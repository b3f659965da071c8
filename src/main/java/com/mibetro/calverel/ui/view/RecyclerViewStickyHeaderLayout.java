/*
 * Wraps a single RecyclerView and keeps a copy of the nearest group row pinned at the top, in an
 * overlay FrameLayout added after the list. The nearest group row is the last row at or above the
 * first visible item whose view type equals groupViewType. Scroll events (while sticky is on) and
 * adapter data changes (64 ms later) both lead to updateSticky. It finds the group position,
 * reuses or creates a ViewHolder through the adapter, binds it, and shifts the overlay up as the
 * next group row arrives. Header holders are cached per view type, and scroll queries and scroll
 * calls on this layout are forwarded to the list.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Method;

/**
 * 可以吸顶Header的RecyclerView ViewGroup，需要指定分组的ViewType
 */
public class RecyclerViewStickyHeaderLayout extends FrameLayout {
    /**
     * The list whose rows are mirrored; set by addView or setRecyclerView and read by every
     * update, so updateSticky and refresh need it set first.
     */
    private RecyclerView recyclerView;
    /**
     * Holders taken out of the overlay, one per view type; a later put for the same type replaces
     * the earlier one.
     */
    private final SparseArray<RecyclerView.ViewHolder> cachedViewHolders = new SparseArray<>();
    /**
     * Keys for View.setTag on each header item view, storing its view type and its own holder so
     * recycleHeader and takeHeaderViewHolder can recover both from the view alone.
     */
    private final int tagKeyViewType = -101;
    private final int tagKeyViewHolder = -102;
    /**
     * Overlay holding at most one header view; null until a list is attached.
     */
    private FrameLayout headerContainer;
    /**
     * Adapter view type that marks a group row; 0 until setGroupViewType is called.
     */
    private int groupViewType;
    private Context context;
    /**
     * Adapter position of the header now shown, or -1 for none; an update without force rebinds
     * only when this changes.
     */
    private int stickyPosition = -1;
    private boolean sticky = false;
    /**
     * Last adapter an observer was registered on, compared by identity.
     */
    private RecyclerView.Adapter observedAdapter;

    /**
     * Each constructor keeps the context so the overlay container can be built later.
     */
    public RecyclerViewStickyHeaderLayout(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public RecyclerViewStickyHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RecyclerViewStickyHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 初始化头部
     */
    private void initHeaderContainer() {
        headerContainer = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(lp);
        // Calls super.addView because the overridden addView rejects anything once a child exists.
        // Adding at the end places the header after the RecyclerView, so it draws on top of the list.
        super.addView(headerContainer, getChildCount(), lp);
    }

    /**
     * 更新title translationY，达到有推力的效果
     */
    private float getHeaderOffset(RecyclerView.Adapter adapter, int firstVisibleItem) {
        // Only the row directly after the first visible one is checked, only if it is a group row,
        // and never when the first visible row is position 0; that row is read as child index 1 of
        // the list. Example: a 48 px header and that row's top at 30 px give 30 - 48 = -18, so the
        // pinned header is pushed up 18 px; a top at 48 px or lower gives 0.
        int nextGroupPosition = firstVisibleItem + 1;
        if (nextGroupPosition < adapter.getItemCount() && adapter.getItemViewType(nextGroupPosition) == groupViewType && firstVisibleItem != 0) {
            View childView = recyclerView.getChildAt(nextGroupPosition - firstVisibleItem);
            if (childView != null) {
                float deltaY = childView.getY() - headerContainer.getHeight();
                if (deltaY < 0) {
                    return deltaY;
                }
            }
        }
        return 0;
    }

    /**
     * 获取第一个被展示的RecyclerView Item位置
     */
    private int getFirstVisibleItem() {
        // Stays -1 with no layout manager or an unrecognised manager type, and the managers also
        // return -1 when nothing is visible; findPrevGroupPosition then returns -1 and the header
        // is removed.
        int firstVisibleItem = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager instanceof GridLayoutManager) {
                firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // One first-visible position per span; the smallest is taken as the first visible
                // item.
                int[] columns = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(columns);
                firstVisibleItem = findMinPosition(columns);
            }
        }
        return firstVisibleItem;
    }


    /**
     * Smallest value of a non-empty array, e.g. {7, 4, 9} gives 4; the array length is the span
     * count.
     */
    private int findMinPosition(int[] columns) {
        int result = columns[0];
        for (int i = 1; i < columns.length; i++) {
            if (columns[i] < result) {
                result = columns[i];
            }
        }
        return result;
    }


    /**
     * 往下查找第一个分组item
     */
    private int findNextGroupPosition(int firstVisibleItem, RecyclerView.Adapter adapter) {
        // Walks forward from the given position, inclusive, returning the first group row or -1 if
        // none remains.
        int nextGroupPosition = firstVisibleItem;
        while (nextGroupPosition < adapter.getItemCount()) {
            if (adapter.getItemViewType(nextGroupPosition) == groupViewType) {
                return nextGroupPosition;
            }
            ++nextGroupPosition;
        }
        return -1;
    }

    /**
     * 往上查找第一个分组item
     */
    private int findPrevGroupPosition(int firstVisibleItem, RecyclerView.Adapter adapter) {
        // Walks backward from the given position, inclusive, so a visible group row counts as its
        // own header. Example: group rows at 0 and 5 with first visible 7 give 5. A start of -1
        // skips the loop and returns -1.
        int prevGroupPosition = firstVisibleItem;
        while (prevGroupPosition >= 0) {
            if (adapter.getItemViewType(prevGroupPosition) == groupViewType) {
                return prevGroupPosition;
            }
            --prevGroupPosition;
        }
        return -1;
    }

    /**
     * Moves the one shown header into the per-type cache under its tag and empties the overlay;
     * nothing happens when the overlay is empty. Views placed in the overlay must carry both tags
     * for this lookup.
     */
    private void recycleHeader() {
        if (headerContainer.getChildCount() > 0) {
            View view = headerContainer.getChildAt(0);
            int viewType = (int) view.getTag(tagKeyViewType);
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(tagKeyViewHolder);
            cachedViewHolders.put(viewType, holder);
            headerContainer.removeAllViews();
        }
    }

    /**
     * Returns the holder already in the overlay when its type matches, so it can be rebound in
     * place; otherwise the current header goes to the cache and null is returned with the overlay
     * left empty.
     */
    private RecyclerView.ViewHolder takeHeaderViewHolder(int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (headerContainer.getChildCount() > 0) {
            View view = headerContainer.getChildAt(0);
            int tag = (int) view.getTag(tagKeyViewType);
            if (tag == viewType) {
                holder = (RecyclerView.ViewHolder) view.getTag(tagKeyViewHolder);
            } else {
                recycleHeader();
            }
        }
        return holder;
    }

    /**
     * 重点：本Layout数据的变化与RecyclerView的Data数据变化一致
     */
    private void registerDataObserver(RecyclerView.Adapter adapter) {
        // Registered once per adapter; an adapter that replaces the observed one is registered
        // when first seen.
        if (observedAdapter != adapter) {
            // Each overridden callback schedules the same delayed forced update; the positions and
            // counts passed in are not used.
            observedAdapter = adapter;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    scheduleUpdate();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    scheduleUpdate();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    scheduleUpdate();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    scheduleUpdate();
                }
            });
        }
    }

    /**
     * force rebinds even when the group position is unchanged, which data changes need because the
     * row content may differ. The translation is set on every call, so the push-up effect follows
     * each scroll step.
     */
    private void updateSticky(boolean force) {
        float translationY = 0;
        //get adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Registering here picks up an adapter that was set on the list after attach.
        registerDataObserver(adapter);

        int firstVisibleItem = getFirstVisibleItem();
        int stickyHeaderPosition = findPrevGroupPosition(firstVisibleItem, adapter);

        if(force || stickyPosition != stickyHeaderPosition){
            this.stickyPosition = stickyHeaderPosition;
            if (stickyHeaderPosition != -1) {//sticky item exists
                int viewType = adapter.getItemViewType(stickyHeaderPosition);
                // isCached true means the holder is already inside the overlay and must not be
                // added again; a holder from the type cache or a new one has no parent here and is
                // added after binding.
                boolean isCached = true;
                //get or create viewHolder
                RecyclerView.ViewHolder viewHolder = takeHeaderViewHolder(viewType);
                if (viewHolder == null) {
                    isCached = false;
                    viewHolder = getCachedViewHolder(viewType);
                }
                if (viewHolder == null) {
                    // Created with the overlay as parent so its layout params suit the overlay;
                    // the tags let recycleHeader and takeHeaderViewHolder identify it later.
                    viewHolder = adapter.onCreateViewHolder(headerContainer, viewType);
                    viewHolder.itemView.setTag(tagKeyViewType, viewType);
                    viewHolder.itemView.setTag(tagKeyViewHolder, viewHolder);
                }
                //init viewHolder
                adapter.onBindViewHolder(viewHolder, stickyHeaderPosition);
                if(!isCached){
                    //add header view
                    headerContainer.addView(viewHolder.itemView);
                }
            } else {
                //remove sticky header view
                recycleHeader();
            }
        }
        // A header just added has height 0 until the next layout pass, and getHeaderOffset
        // subtracts that height, so a layout is requested to give later offsets a real height.
        if(headerContainer.getChildCount() > 0 && headerContainer.getHeight() == 0){
            headerContainer.requestLayout();
        }
        headerContainer.setTranslationY(translationY + getHeaderOffset(adapter, firstVisibleItem));
    }

    private RecyclerView.ViewHolder getCachedViewHolder(int viewType) {
        return cachedViewHolders.get(viewType);
    }

    /**
     * ViewGroup's other addView overloads reach this one, so XML inflation passes here too. Only a
     * first child that is a RecyclerView is accepted; the overlay is then added through
     * super.addView, which bypasses this check.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0
                || !(child instanceof RecyclerView)) {
            throw new IllegalArgumentException("RecyclerViewStickyHeaderLayout can host only one direct child --> RecyclerView");
        }
        super.addView(child, index, params);
        this.recyclerView = (RecyclerView) child;
        registerScrollListener();
        initHeaderContainer();
    }

    /**
     * 通过反射取RecyclerView的滚动数值，使滚动条与列表内容一致
     */
    @Override
    protected int computeVerticalScrollExtent() {
        // Calls View's protected method on the list through reflection, so this layout's scrollbar
        // reports the list's extent; on any exception it falls back to this layout's own value.
        // The offset and range overrides below follow the same pattern.
        if (null != recyclerView) {
            try {
                java.lang.reflect.Method m = View.class.getDeclaredMethod("computeVerticalScrollExtent");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (null != recyclerView) {
            try {
                java.lang.reflect.Method m = View.class.getDeclaredMethod("computeVerticalScrollOffset");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        if (null != recyclerView) {
            try {
                java.lang.reflect.Method m = View.class.getDeclaredMethod("computeVerticalScrollRange");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.computeVerticalScrollRange();
    }

    /**
     * 注册RecyclerView的滚动事件，并更新吸顶View
     */
    private void registerScrollListener() {
        // While sticky is false, scrolling leaves the header as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (sticky) {
                    updateSticky(false);
                }
            }
        });
    }

    /**
     * Accepts a list that need not be a child of this layout; the overlay is built only if none
     * exists yet. Passing the current list again returns early, so its scroll listener is not
     * added twice.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        if (recyclerView == this.recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
        registerScrollListener();
        if (headerContainer == null) {
            initHeaderContainer();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Forwarded so that scrolling this layout moves the list content rather than the layout
        // and its overlay; scrollTo below does the same.
        if (null != recyclerView) {
            recyclerView.scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (null != recyclerView) {
            recyclerView.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * Also turns sticky on by setting the field directly, so the overlay is neither shown nor
     * refreshed here. The header appears on the next scroll or data change, and a later
     * setSticky(true) does nothing because the value is already true.
     */
    public void setGroupViewType(int groupViewType) {
        this.groupViewType = groupViewType;
        this.sticky = true;
    }

    /**
     * Turning on shows the overlay and forces a rebuild; turning off caches the current header and
     * hides the overlay. Before a list is attached only the flag changes.
     */
    public void setSticky(boolean sticky){
        if (this.sticky != sticky) {
            this.sticky = sticky;
            if(headerContainer != null){
                if (sticky) {
                    headerContainer.setVisibility(View.VISIBLE);
                    updateSticky(true);
                } else {
                    recycleHeader();
                    headerContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on the UI thread 64 ms later; each notification posts its own runnable, so several
     * changes cause several forced updates.
     */
    private void scheduleUpdate() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSticky(true);
            }
        }, 64);
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * Forces a rebind of the current header; a list must be attached, and with no adapter set it
     * returns without change.
     */
    public void refresh() {
        updateSticky(true);
    }
}
