/*
 * Turns an (index, item) key function into an index-only one by reading list[index] first.
 */
package com.mibetro.powerstation.ui.compose.widget

class ItemKeyProvider<T>(
    private val key: (index: Int, item: T) -> Any,
    private val list: List<T>
) : (Int) -> Any {

    override fun invoke(index: Int) = key(index, list[index])
}
