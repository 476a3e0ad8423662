/*
 * Renders one lazy-list item: a full-width Panel whose body is an ExpenseEntryPanelContent built
 * from the eight captured values. The MutableState objects, the MutableIntState and the scope are
 * handed on as the same instances, so any write the panel makes to them is seen by the code that
 * created this item. Readers of those states then recompose.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/**
 * This class reads none of its fields itself; on every call that is not skipped it passes all of
 * them unchanged into a new panel content.
 */
internal class ExpenseScreenItemLambda(
    private val title: MutableState<String>,
    private val amt: MutableState<String>,
    private val date: MutableState<String>,
    private val cat: MutableState<String>,
    private val err: MutableState<String>,
    private val adding: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val reload: MutableIntState,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Skip path: when the changed flags match this pattern and the composer says it may skip,
        // the previous output of the group is kept and nothing below runs.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are only emitted while a trace is being recorded. Each start must stay
            // paired with the end below inside this same branch.
            if (isTraceInProgress()) {
                traceEventStart(-400814673, changed, -1, "com.pelvabex.app.ExpenseScreen.<anonymous>.<anonymous> (Expense.kt:153)")
            }
            // The panel body holding the new-expense form
            Panel(
                Modifier.fillMaxWidth(),
                composableLambda(
                    composer, 289620231, true,
                    ExpenseEntryPanelContent(title, amt, date, cat, err, adding, scope, reload)
                ) as Function3<ColumnScope, Composer, Int, Unit>,
                composer, 54, 0
            )
            // This closes the trace slice opened above, after the Panel has been emitted.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
