/*
 * Every field has a default, so User() builds with no arguments; only token is nullable.
 */
package com.pelvabex.app

data class User(
    val id: Int = 0,
    val name: String = "",
    val mobile: String = "",
    val email: String = "",
    val token: String? = null,
)
