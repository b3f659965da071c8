package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR2210 cameras: the lists of CalveRelSettingMenuProvider.
 */
public class DR2210SettingConfig extends CalveRelSettingMenuProvider {

    public DR2210SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
