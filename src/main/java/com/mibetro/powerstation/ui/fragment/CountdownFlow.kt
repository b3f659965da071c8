/*
 * Cold flow that emits 29 down to 0, one value per second, which is 30 values over about 30
 * seconds.
 */
package com.mibetro.powerstation.ui.fragment

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun CountdownFlow(): Flow<Int> {
    val countDown = (29 downTo 0)
    val flow = flow {
        for (it in countDown) {
            emit(it)
            delay(1000)
        }
    }
    return flow
}
