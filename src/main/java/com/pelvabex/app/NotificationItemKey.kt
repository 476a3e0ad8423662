/*
 * Maps any argument to null, so every item gets the same result.
 */
package com.pelvabex.app

/** Content type for notification list items; every item uses the default (null). */
internal object NotificationItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
