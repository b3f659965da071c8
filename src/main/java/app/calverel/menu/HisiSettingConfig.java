package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi cameras (MaiHisiCalveRel, DR4800): the lists of HisiSettingMenuProvider.
 */
public class HisiSettingConfig extends HisiSettingMenuProvider {

    public HisiSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
