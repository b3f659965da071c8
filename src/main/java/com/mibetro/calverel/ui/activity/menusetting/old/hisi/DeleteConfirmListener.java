/*
 * Handles the confirm button of the delete dialog by sending the chosen adcode to the device
 * through SetFlagInteractorThree. The device's answer goes to DeleteResponseCallback, which reads
 * back the list, position and owning listener kept here to remove the row.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.view.View;

import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorThree;

import java.util.List;

class DeleteConfirmListener implements View.OnClickListener {


    final DeleteItemListener itemListener;
    final List list;
    final int position;
    final String adcode;

    @Override
    public void onClick(View v) {
        SetFlagInteractorThree interactor = new SetFlagInteractorThree(itemListener.activity, new DeleteResponseCallback(DeleteConfirmListener.this));
        interactor.sendFlag(adcode);
    }

    DeleteConfirmListener(DeleteItemListener deleteItemListener, List list, int i, String adcode) {
        this.itemListener = deleteItemListener;
        this.list = list;
        this.position = i;
        this.adcode = adcode;
    }


}
