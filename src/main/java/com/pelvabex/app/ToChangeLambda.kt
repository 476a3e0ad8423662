/*
 * To-date change callback that stores the typed string unchanged in the shared to state, so its
 * readers recompose.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class ToChangeLambda(
    private val to: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(value: String) {
        to.value = value
    }
}
