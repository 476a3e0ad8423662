/*
 * A one-argument string callable whose invoke discards the token and changes no state.
 */
package com.pelvabex.app

internal class ProfileScreenTextSink : (String) -> Unit {
    override fun invoke(token: String) { }
}
