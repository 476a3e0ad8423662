/*
 * Search-field change callback that writes each new string straight into the shared query state q,
 * with no trimming or checking.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class QueryChangeLambda(
    private val q: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(value: String) {
        q.value = value
    }
}
