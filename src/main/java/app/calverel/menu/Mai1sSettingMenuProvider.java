package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the 1S camera: the flat list of BasicSettingMenuProvider.
 */
public class Mai1sSettingMenuProvider extends BasicSettingMenuProvider {

    public Mai1sSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }
}
