package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Mstar 10A04 camera: the grouped pages of SettingMenuProvider.
 */
public class CalveRelSettingConfig extends SettingMenuProvider {

    public CalveRelSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
