/*
 * Returns null for every index, so all items share one content type.
 */
package com.pelvabex.app

class ItemTypeFunction(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
