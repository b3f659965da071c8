package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi mirror camera: the lists of HisiSettingMenuProvider.
 */
public class HisiMirrorSettingConfig extends HisiSettingMenuProvider {

    public HisiMirrorSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
