package com.mibetro.powerstation.ui.compose

/**
 * Returns null for every in-range index; an out-of-range index throws.
 */
private class ItemKeyLookup(
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The item is read only for its bounds check; items carry no content type.
        items[index]
        return null
    }
}
