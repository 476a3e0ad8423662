/*
 * Sends one update for id with value v inside safe, then calls changed.
 */
package com.pelvabex.app

suspend fun khataSafeUpdate(changed: () -> Unit, id: String, v: String) { safe { CustomerDueRequest(id, v)() }; changed() }
