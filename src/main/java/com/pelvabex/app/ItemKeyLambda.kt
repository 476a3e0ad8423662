/*
 * Adapts a two-argument key function into an index-to-key lookup over items.
 */
package com.pelvabex.app

class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
