package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR0016 camera: the lists of HisiSettingMenuProvider.
 */
public class DR0016SettingConfig extends HisiSettingMenuProvider {

    public DR0016SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
