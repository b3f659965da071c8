package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the first-generation camera (MaiCalveRel, DR0002): the flat list of BasicSettingMenuProvider.
 */
public class CameraNetwork extends BasicSettingMenuProvider {

    public CameraNetwork(CalveRel calveRel) {
        super(calveRel);
    }
}
