package app.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Helper for accessing features in {@link MenuItem}.
 */
public final class MenuItemHelper {
  /**
   * Sets the content description of the menu item.
   *
   * @param menuItem The menu item whose content description will be set.
   * @param contentDescription Content description of the menu item.
   *
   * @return The menu item returned by the setter.
   */
  @NonNull
  public static MenuItem setContentDescription(
      SupportMenuItem menuItem,
      @Nullable CharSequence contentDescription) {
    // No null or version check; a null menuItem throws NullPointerException.
    return menuItem.setContentDescription(contentDescription);
  }

  /**
   * Sets the tooltip text of the menu item.
   *
   * @param menuItem The menu item whose tooltip text will be set.
   * @param tooltipText Tooltip text of the menu item.
   * @return The menu item returned by the setter.
   */
  @NonNull
  public static MenuItem setTooltipText(
      SupportMenuItem menuItem,
      @Nullable CharSequence tooltipText) {
    // Forwards directly, so the returned item is whatever the item's own setter returns, with no
    // null or version check.
    return menuItem.setTooltipText(tooltipText);
  }
}
