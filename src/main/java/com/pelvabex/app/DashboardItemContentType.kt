/*
 * Maps an index to the nullable content type of its item.
 */
package com.pelvabex.app

class DashboardItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
