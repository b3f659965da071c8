package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR2400/DR2401 cameras: the list of DefaultSettingMenu.
 */
public class BasicSettingMenu extends DefaultSettingMenu {

    public BasicSettingMenu(CalveRel calveRel) {
        super(calveRel);
    }
}
