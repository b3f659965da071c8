package app.calverel.menu;

import com.mibetro.calverel.CalveRel;

/**
 * Settings of the stream-media camera: the flat list of BasicSettingMenuProvider.
 */
public class StreamMediaSettingConfig extends BasicSettingMenuProvider {

    public StreamMediaSettingConfig(CalveRel calveRel) {
        super(calveRel);
    }
}
