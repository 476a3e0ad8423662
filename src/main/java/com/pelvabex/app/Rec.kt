/*
 * A plain data holder that pairs a title with a status and a date, all stored as strings.
 */
package com.pelvabex.app

data class Rec(
    val title: String = "",
    val status: String = "",
    val date: String = ""
)
