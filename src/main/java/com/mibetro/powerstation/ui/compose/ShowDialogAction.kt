/*
 * Asks the device client to show its dialog on the host screen. Nothing happens without a client,
 * and a context that is not a CustomActivity throws on the cast.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.ui.compose.vm.MainViewModel

internal class ShowDialogAction(
    private val viewModel: MainViewModel,
    private val context: Context
) : () -> Unit {
    public override fun invoke() {
        showDialog()
    }

    fun showDialog() {
        viewModel.deviceClient?.showDialog(context as CustomActivity)
    }
}
