package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Mstar DR3500 cameras: the grouped pages of SettingMenuProvider.
 */
public class MstarSettingConfig extends SettingMenuProvider {

    public MstarSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
