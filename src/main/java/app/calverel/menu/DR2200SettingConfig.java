package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi DR2200 cameras (PTZ): the lists of SettingMenuProvider, the one with the PTZ group.
 */
public class DR2200SettingConfig extends SettingMenuProvider {

    public DR2200SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
