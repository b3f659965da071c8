package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Mstar DR1310 camera: the grouped pages of SettingMenuProvider.
 */
public class DR1310SettingConfig extends SettingMenuProvider {

    public DR1310SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
