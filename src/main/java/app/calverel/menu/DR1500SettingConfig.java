package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR1500 (4G/BLE) cameras: the lists of CalveRelSettingMenuProvider.
 */
public class DR1500SettingConfig extends CalveRelSettingMenuProvider {

    public DR1500SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
