/*
 * Describes one form field; options default empty, not required.
 */
package com.pelvabex.app

data class F(
    val key: String,
    val label: String,
    val k: K = K.Text,
    val opts: List<String> = emptyList(),
    val req: Boolean = false
)
