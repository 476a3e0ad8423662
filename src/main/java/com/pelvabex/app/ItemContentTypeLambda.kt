/*
 * Reads the item at an index, which bounds-checks it, then always reports null.
 */
package com.pelvabex.app

class ItemContentTypeLambda(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
