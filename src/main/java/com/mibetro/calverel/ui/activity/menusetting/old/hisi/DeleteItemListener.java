/*
 * Reacts to a delete tap in the edog version list by opening a confirmation dialog that names the
 * region for the row's adcode. Cancel does nothing. Confirm passes the list, position and adcode
 * to DeleteConfirmListener, so nothing is removed until the device answers.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiEdogVersion;
import com.mibetro.calverel.ui.adapter.EdogVersionAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.List;

class DeleteItemListener implements EdogVersionAdapter.OnEdogDeleteListener {

    final ElectronicDogCacheProvinceActivity activity;

    @Override
    public void onDelete(List<HisiEdogVersion.DatasBean> list, int position) {
        final HisiEdogVersion.DatasBean item = list.get(position);
        ActionDialog dialog = new ActionDialog(activity.context);
        // The adcode is read once here so that the dialog text and the later device request both
        // refer to the same row.
        String adcode = item.getAdcode();
        dialog.setMessage(activity.getString(R.string.electronic_dog_ask_delete_data) + "【" + CalveRelUtils.getEdogAdName(activity.context, adcode) + "】" + activity.getString(R.string.electronic_dog_data));
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.confirm), new DeleteConfirmListener(DeleteItemListener.this, list, position, adcode));
        dialog.show();
    }

    DeleteItemListener(ElectronicDogCacheProvinceActivity eDogCacheProvinceActivity) {
        this.activity = eDogCacheProvinceActivity;
    }
}
