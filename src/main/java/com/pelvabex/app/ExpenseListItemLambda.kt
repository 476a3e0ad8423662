/*
 * Lazy-list item that puts the search and date-filter form in a full-width Panel and passes q,
 * from and to through to an ExpenseFormContent. The states are handed on as the same instances, so
 * edits in the form reach whoever owns them.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

internal class ExpenseListItemLambda(
    private val q: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // When the flags match and the composer may skip, the Panel and its form are left
        // untouched.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-615643826, changed, -1, "com.pelvabex.app.ExpenseScreen.<anonymous>.<anonymous> (Expense.kt:176)")
            }
            // A new ExpenseFormContent is built on each call that is not skipped. composableLambda
            // keeps one stored wrapper for this key and, because it is tracked, updates it to the
            // latest instance.
            Panel(
                Modifier.fillMaxWidth(),
                composableLambda(composer, 74791078, true, ExpenseFormContent(q, from, to)) as Function3<ColumnScope, Composer, Int, Unit>,
                composer, 54, 0
            )
            // Trace end, paired with the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
