/*
 * Each run copies innerIndex into index. When the value differs from previousIndex, it also passes
 * the value to onIndexChange and sets changedFlag to false.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.util.Log

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class SelectionChangeEffect(
    private val innerIndex: MutableState<Int>,
    private val previousIndex: Int,
    private val onIndexChange: (Int) -> Unit,
    private val changedFlag: MutableState<Boolean>,
    private val index: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Log.e("888", "内部位置更改 ${innerIndex.value}")
        index.value = innerIndex.value
        // For example, with previousIndex 1 and innerIndex 3, onIndexChange receives 3.
        if (innerIndex.value != previousIndex) {
            onIndexChange(innerIndex.value)
            changedFlag.value = false
        }
    }
}
