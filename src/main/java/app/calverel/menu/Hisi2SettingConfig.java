package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the second Hisi camera: the lists of HisiSettingMenuProvider.
 */
public class Hisi2SettingConfig extends HisiSettingMenuProvider {

    public Hisi2SettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
