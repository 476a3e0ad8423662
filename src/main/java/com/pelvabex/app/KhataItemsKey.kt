/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.pelvabex.app

private class KhataItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
