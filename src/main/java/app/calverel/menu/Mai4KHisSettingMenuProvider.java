package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the Hisi 4K front/rear camera: the lists of HisiSettingMenuProvider.
 */
public class Mai4KHisSettingMenuProvider extends HisiSettingMenuProvider {

    public Mai4KHisSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }
}
