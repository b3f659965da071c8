package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the low-cost camera: the flat list of BasicSettingMenuProvider.
 */
public class LowCostDownSettingConfig extends BasicSettingMenuProvider {

    public LowCostDownSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
