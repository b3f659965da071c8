package app.menu;

import android.view.Menu;

import androidx.annotation.RestrictTo;

/**
 * {@link Menu} that also supports enabling group dividers.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface SupportMenu extends Menu {
    /**
     * Mask for the user part of an item identifier.
     */
    int USER_MASK = 0x0000ffff;

    /**
     * Shift of the user part of an item identifier.
     */
    int USER_SHIFT = 0;

    /**
     * Mask for the category part of an item identifier.
     */
    int CATEGORY_MASK = 0xffff0000;

    /**
     * Shift of the category part of an item identifier.
     */
    int CATEGORY_SHIFT = 16;

    /**
     * Mask of the key modifier meta states.
     */
    int MODIFIERS_MASK = 0x1100f;

    int FLAG_HIDDEN = 0x0004;

    /**
     * Redeclared from Menu, where this method exists only from API 28, so implementations must
     * provide it on every level.
     */
    @Override
    void setGroupDividerEnabled(boolean groupDividerEnabled);

}
