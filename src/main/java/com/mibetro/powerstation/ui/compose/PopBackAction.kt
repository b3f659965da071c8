/*
 * Zero-argument action that pops the navigation back stack each time it is invoked.
 */
package com.mibetro.powerstation.ui.compose

import androidx.navigation.NavController

internal class PopBackAction(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
