package app.calverel.menu;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.SettingMenuItem.Direction;

import java.util.List;

/**
 * Settings of the Hisi DR2200 cameras (PTZ): the lists of SettingMenuProvider, the one with the PTZ group.
 */
public class DR2200SettingConfig extends SettingMenuProvider {

    public DR2200SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }

    /** The Wi-Fi page: Wi-Fi at power-on and the Wi-Fi band. */
    @Override
    public List<SettingMenuItem> getWifiSettingItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = CommonSettingMenus.getWifiItems();
        menuItems.add(new SettingMenuItem(SettingMenu.WIFI_BAND, Direction.ROUND));
        return menuItems;
    }
}
