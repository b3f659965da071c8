package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Mstar DR1200 cameras: the flat list of BasicSettingMenuProvider.
 */
public class DR1200SettingConfig extends BasicSettingMenuProvider {

    public DR1200SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
