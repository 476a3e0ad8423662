/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.pelvabex.app

private class KhataItemsContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
