package com.mibetro.powerstation.ui.compose.widget

class ItemTypeProvider<T>(
    private val list: List<T>
) : (Int) -> Any? {

    // The item is looked up, but every item shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Index must lie in 0 until list.size, or this lookup throws.
        list[index]
        return null
    }

}
