/*
 * Fills a LazyListScope with one row per string, each drawn by a shared LazyItemContent that
 * compares its index with the selected state.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class LazyColumnBuilder(
    private val list: List<String>,
    private val selected: MutableState<Int>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // Created once per builder call and shared by all rows, since it only reads the list and
        // state.
        val itemContent = LazyItemContent(list, selected)
        // With a null key, rows are keyed by position.
        lazyColumn.items(
            count = list.size,
            key = null,
            contentType = ItemTypeProvider(list)
        ) { index ->
            itemContent(index)
        }
    }
}
