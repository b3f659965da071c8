/*
 * Sub-menu type that adds SupportMenu's group-divider method and constants to SubMenu; it is
 * restricted to library-group use.
 */
package app.menu;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface SupportSubMenu extends SupportMenu, SubMenu {

}
