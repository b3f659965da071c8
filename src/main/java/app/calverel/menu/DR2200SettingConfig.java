package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR2200 cameras: the lists of CalveRelSettingMenuProvider.
 */
public class DR2200SettingConfig extends CalveRelSettingMenuProvider {

    public DR2200SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
