/*
 * Starts the view model's activity action from the given context, and skips this when no action is
 * set.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel

class SettingPageOpenActivity(
    private val viewModel: SettingViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The cast runs only when an action exists. In that case, a context that is not a
        // CustomActivity throws ClassCastException.
        viewModel.activityActions()?.start(context as CustomActivity)
    }

}
