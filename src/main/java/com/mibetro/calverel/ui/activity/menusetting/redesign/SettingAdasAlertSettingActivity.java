package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.AdasAlertSettingActivity;

/**
 * The ADAS alert screen opened from SettingAdasActivity. It edits the same rows as
 * AdasAlertSettingActivity and hands its changes back the way SettingAdasActivity reads them:
 * the ADAS fields under EXTRA_ADAS_ATTR and the whole menu under "hisimenu".
 */
public class SettingAdasAlertSettingActivity extends AdasAlertSettingActivity {

    public static void start(Activity activity, String deviceId, String adasAttr, String menu) {
        Intent i = new Intent(activity, SettingAdasAlertSettingActivity.class);
        i.putExtra("deviceId", deviceId);
        i.putExtra(SettingAdasActivity.EXTRA_ADAS_ATTR, adasAttr);
        i.putExtra(SettingAdasActivity.EXTRA_MENU, menu);
        activity.startActivityForResult(i, SettingAdasActivity.REQUEST_CODE_SETTING_ADAS);
    }

    @Override
    protected void returnResult() {
        HisiAdasAttr attr = new HisiAdasAttr();
        attr.setAdas_on(hisiMenu.getAdas_on());
        attr.setAdas_environment_lable(hisiMenu.getAdas_environment_lable());
        attr.setAdas_lane_departure(hisiMenu.getAdas_lane_departure());
        attr.setAdas_limber_launch(hisiMenu.getAdas_limber_launch());
        attr.setAdas_limber_crash(hisiMenu.getAdas_limber_crash());
        attr.setAdas_people_crash(hisiMenu.getAdas_people_crash());
        attr.setAdas_nonmotor_vehicle(hisiMenu.getAdas_nonmotor_vehicle());
        Intent data = new Intent();
        data.putExtra(SettingAdasActivity.EXTRA_ADAS_ATTR, JSON.toJSONString(attr));
        data.putExtra("hisimenu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }
}
