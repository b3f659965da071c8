package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR2211 camera: the lists of CalveRelSettingMenuProvider.
 */
public class DR2211SettingConfig extends CalveRelSettingMenuProvider {

    public DR2211SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
