package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR1300 cameras: the lists of HisiSettingMenuProvider.
 */
public class DR1300SettingConfig extends HisiSettingMenuProvider {

    public DR1300SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
