/*
 * A data holder with an Int id, a Long at, and three string fields; because every field has a
 * default, it can be built with no arguments.
 */
package com.pelvabex.app

data class RemItem(
    val id: Int = 0,
    val at: Long = 0L,
    val title: String = "",
    val body: String = "",
    val open: String = ""
)
