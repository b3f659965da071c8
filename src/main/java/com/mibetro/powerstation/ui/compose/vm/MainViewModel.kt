package com.mibetro.powerstation.ui.compose.vm

import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.ui.compose.ActivityActions

/** What the main page's actions reach: the unit's plug-in and the screen holding its connection. */
class MainViewModel : ViewModel() {

    /** The plug-in of the unit shown (its model's features), null until the screen sets it. */
    var plugin: PowerStationPlugin? = null

    /** The screen that sends the commands to the unit; null when none holds a connection. */
    var activityActions: ActivityActions? = null

    /** The navigation between the unit's pages ("Home", "setting"). */
    var navController: NavController? = null
}
