/*
 * Adapts a key function over an index and its item into a lambda that takes only the index.
 */
package com.mibetro.powerstation.ui.compose

internal class IndexedItemContent<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
