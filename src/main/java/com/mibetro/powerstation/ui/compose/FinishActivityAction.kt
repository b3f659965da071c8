/*
 * Wraps closing the hosting screen as a no-argument function value that a composable can take as a
 * click callback.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity

internal class FinishActivityAction(private val context: Context) :
    () -> Unit {
    public override fun invoke() {
        finishActivity()
    }

    fun finishActivity() {
        (this.context as PowerStationMainActivity).finish()
    }
}
