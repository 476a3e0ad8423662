/*
 * Draws one row of a lazy list by taking the item at the given index as a Rec and showing it in a
 * full-width Panel whose body is built by DashboardRecLambda. Change flags decide whether the row
 * is redrawn or skipped.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

class DashboardItemContent(
    private val items: List<Any>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        change: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Record which arguments changed when the caller has not already done so
        var dirty = change
        if ((change and 0xe) == 0) {
            // The scope flag is 4 when changed and 2 otherwise. For example, change 0 with a
            // changed scope and the same index gives 4 or 16, which is 20.
            dirty = (if (composer.changed(scope)) 4 else 2) or change
        }
        if ((change and 0x70) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The previous output is reused only when the masked flags match the fixed pattern and the
        // composer reports that it is skipping.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // Every entry of items must be a Rec, or this cast throws.
            val rec = items[index] as Rec
            // This group must be closed by the matching end call below on the same path.
            composer.startReplaceableGroup(-590668165)
            Panel(
                Modifier.fillMaxWidth(),
                composableLambda(composer, -1404806266, true, DashboardRecLambda(rec))
                        as Function3<ColumnScope, Composer, Int, Unit>,
                composer, 54, 0
            )
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
