/*
 * Tracks whether a widget is expanded and which component id goes with that state, and saves and
 * restores both through a Bundle. When expansion changes it tells a CoordinatorLayout parent so
 * that dependent views can react. The owning widget drives it through setExpanded, saveState and
 * restoreState, and the id changes only in setExpandedComponentId and restoreState.
 */
package app.ui.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Internal helper class to implementing {@link Expandable}.
 */
public final class ExpandableHelper {

    /**
     * The widget itself, cast in the constructor; a widget that is not a View fails there with
     * ClassCastException.
     */
    @NonNull
    private final View view;

    /**
     * 0 is the value when no id has been set or none was saved.
     */
    @IdRes
    private int expandedComponentId = 0;

    private boolean expanded = false;

    public ExpandableHelper(com.google.android.material.expandable.ExpandableWidget view) {
        this.view = (View) view;
    }

    public void restoreState(@NonNull Bundle state) {
        // Keys must match those written by saveState; missing keys fall back to collapsed and 0.
        expanded = state.getBoolean("expanded", false);
        expandedComponentId = state.getInt("expandedComponentIdHint", 0);

        // Ensure the expansion state is propagated to the parent layout.
        if (expanded) {
            notifyParentLayout();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle result = new Bundle();
        result.putBoolean("expanded", expanded);
        result.putInt("expandedComponentIdHint", expandedComponentId);
        return result;
    }

    /**
     * Returns false and skips notifying when the state is unchanged, so repeated calls with the
     * same value have no effect.
     */
    public boolean setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return false;
        }

        this.expanded = expanded;
        notifyParentLayout();
        return true;
    }

    @IdRes
    public int getExpandedComponentId() {
        return expandedComponentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Only stores the id and does not notify the parent.
     */
    public void setExpandedComponentId(@IdRes int expandedComponentId) {
        this.expandedComponentId = expandedComponentId;
    }

    /**
     * Does nothing unless the direct parent is a CoordinatorLayout.
     */
    private void notifyParentLayout() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }
}
