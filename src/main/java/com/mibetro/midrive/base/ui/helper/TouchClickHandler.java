/*
 * Dispatches clicks from raw touch coordinates. Given a point relative to the root view, it finds
 * the topmost enabled, visible, clickable view whose id has a registered listener, and runs that
 * listener. Listeners are kept in one map keyed by view id, so views sharing an id share a
 * listener. handleTouch and hasClickableAt both rely on findClickableAt. A view can only be found
 * after setClickListener has registered its id.
 */
package com.mibetro.midrive.base.ui.helper;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

public class TouchClickHandler implements ClickTouchListener {
    private View rootView;//touch 区域
    /**
     * The platform touch slop in pixels. isTouchInView widens each view's bounds by this amount on
     * all sides.
     */
    private int touchSlop;
    private Map<Integer, View.OnClickListener> listenersById = new HashMap<>();

    public TouchClickHandler(Context context, View view) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.rootView = view;
    }

    /**
     * The click sound plays only when a listener exists. The accessibility click event is sent
     * either way.
     */
    private void performClick(final View view) {
        OnClickListener onClickListener = listenersById.get(view.getId());
        if (onClickListener != null) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            onClickListener.onClick(view);
        }
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    public boolean handleTouch(float x, float y) {
        View view = findClickableAt(rootView, x, y);

        if (view != null) {
            // Posting runs the click after the current touch handling. If post returns false, the
            // click runs at once.
            if (!view.post(new Runnable() {
                public void run() {
                    performClick(view);
                }
            })) {
                performClick(view);
            }

            return true;
        }

        return false;
    }

    /**
     * eventX and eventY are relative to view. Recursion converts them to child-local coordinates;
     * for example, a child with left 50 and translationX 10 turns x 80 into 20. Children are
     * scanned last to first, so the child drawn on top wins. A parent is returned only when no
     * child matched.
     */
    public View findClickableAt(View view, float eventX, float eventY) {

        if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int index = viewGroup.getChildCount() - 1; index >= 0; index--) {
                    View child = viewGroup.getChildAt(index);
                    if (!isTouchInView(child, eventX, eventY)) {
                        continue;
                    }
                    child = findClickableAt(child, eventX - child.getLeft() - child.getTranslationX(), eventY - child.getTop() - child.getTranslationY());
                    if (child != null) {
                        return child;
                    }
                }

                if (view.isClickable() && hasClickListener(view)) {
                    return view;
                }

            } else if (view.isClickable() && hasClickListener(view)) {
                return view;
            }
        }
        return null;
    }

    public boolean isTouchInView(View view, float eventX, float eventY) {
        int left = view.getLeft();
        int right = view.getRight();
        int top = view.getTop();
        int bottom = view.getBottom();
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        // Bounds include translation and slop, with left and top inclusive and right and bottom
        // exclusive. For example, left 0, right 100 and slop 8 accept x from -8 up to but not
        // including 108.
        return ((float) left) + translationX - ((float) this.touchSlop) <= eventX && eventX < ((float) right) + translationX + ((float) this.touchSlop) && ((float) top) + translationY - ((float) this.touchSlop) <= eventY && eventY < ((float) bottom) + translationY + ((float) this.touchSlop);
    }

    /**
     * A null listener removes the entry. Otherwise the view is made clickable so findClickableAt's
     * isClickable check passes. The id is stored even if no view with it exists yet.
     */
    public void setClickListener(@IdRes int id, OnClickListener clickListener) {
        if (clickListener == null) {
            listenersById.remove(id);

        } else {
            View view = rootView.findViewById(id);
            if (view != null && !view.isClickable()) view.setClickable(true);
            listenersById.put(id, clickListener);
        }
    }


    @Override
    public boolean hasClickableAt(float eventX, float eventY) {
        View view = findClickableAt(rootView, eventX, eventY);
        return view != null;

    }

    /**
     * Matches by id only, so any view sharing a registered id counts as having a listener.
     */
    public boolean hasClickListener(View view) {
        return listenersById.containsKey(view.getId());
    }

}
