/*
 * Holds one package-visible Boolean MutableLiveData, statusLiveData, and nothing else.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class P2PSettingViewModel extends ViewModel {
    final MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>();
}
