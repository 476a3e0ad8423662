/*
 * Search-field change callback that writes each new string straight into the shared query state q,
 * with no trimming or checking.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class QueryChangeLambda(
    private val q: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        q.value = value
    }
}
