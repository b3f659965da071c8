/*
 * Wraps setMessageHandler as a no-argument function, pairing the given ActivityActions with a new
 * MessageHandler for the activity on each call.
 */
package com.mibetro.powerstation.ui.activity

import com.mibetro.powerstation.ui.compose.ActivityActions
import com.mibetro.powerstation.ui.compose.setMessageHandler

class ContentLambda(private val actions: ActivityActions, private val activity: PowerStationMainActivity) : () -> Unit{
    fun setContent() {
        setMessageHandler(actions, MessageHandler(activity))
    }

    override fun invoke() {
        setContent()
    }
}
