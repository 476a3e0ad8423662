/*
 * Turns an (index, item) key function into an index-only one by looking up items[i].
 */
package com.pelvabex.app

class ItemKeyFunction(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(i, items[i])
    }
}
