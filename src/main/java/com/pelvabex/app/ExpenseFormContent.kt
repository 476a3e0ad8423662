/*
 * Builds the filter form inside a panel: a search field bound to q, a row with From and To date
 * fields plus a clear button shown only when needed, and a hint when no date is set. Each change
 * callback is created once per call site, stored in the composer's remembered slot, and reused, so
 * the same object survives recompositions. The callbacks only write to the three shared states.
 * The nested bodies read q, from and to, so they recompose whenever those states change.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

internal class ExpenseFormContent(
    private val q: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
) : Lambda<Unit>(3), Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(panelScope: ColumnScope, composer: Composer, changed: Int) {
        // The skip path here works as in the item wrappers: when the flags match and the composer
        // may skip, the form is left as it was.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(74791078, changed, -1, "com.pelvabex.app.ExpenseScreen.<anonymous>.<anonymous>.<anonymous> (Expense.kt:177)")
            }
            // The Column pads its content by 14 dp and spaces its children 10 dp apart, aligned to
            // the start edge.
            Column(Modifier.padding(14.dp), Arrangement.spacedBy(10.dp), Alignment.Start, { _: ColumnScope, c: Composer, _: Int ->
                val query: String = q.value
                // This is the remember pattern. A replaceable group with a fixed key holds one
                // slot. Composer.Empty means the slot has never been filled, so a
                // QueryChangeLambda is created and stored; on later passes the stored one is
                // reused. Every start of a group must be matched by an end.
                c.startReplaceableGroup(-1918411008)
                var onQueryChange: Any? = c.rememberedValue()
                if (onQueryChange === Composer.Empty) {
                    onQueryChange = QueryChangeLambda(q)
                    c.updateRememberedValue(onQueryChange)
                }
                c.endReplaceableGroup()
                // Search field: placeholder and leading icon, default label
                OutlinedTextField(
                    query, onQueryChange as Function1<String, Unit>, Modifier.fillMaxWidth(), false, false, null,
                    null, ComposableSingletonsExpenseKt.lambda3, ComposableSingletonsExpenseKt.lambda4, null, null,
                    null, null, false, null, null, null, true, 0, 0, null,
                    RoundedCornerShape(18.dp), fieldColors(c, 0), c, 113246640, 12582912, 0, 1965688
                )
                // The Row places From and To side by side, 8 dp apart and centred vertically. Each
                // field has weight 1f, so the two split the leftover width equally once the clear
                // button has taken its space.
                Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically, { rowScope: RowScope, rc: Composer, _: Int ->
                    val fromValue: String = from.value
                    // The From callback is remembered in the same way as the query callback, each
                    // under its own group key.
                    rc.startReplaceableGroup(150217570)
                    var onFromChange: Any? = rc.rememberedValue()
                    if (onFromChange === Composer.Empty) {
                        onFromChange = FromChangeLambda(from)
                        rc.updateRememberedValue(onFromChange)
                    }
                    rc.endReplaceableGroup()
                    DateField("From", fromValue, onFromChange as Function1<String, Unit>, with(rowScope) { Modifier.weight(1f) }, rc, 390, 0)
                    val toValue: String = to.value
                    // The To callback gets a separate group and slot, so it never shares a
                    // remembered object with From.
                    rc.startReplaceableGroup(150220128)
                    var onToChange: Any? = rc.rememberedValue()
                    if (onToChange === Composer.Empty) {
                        onToChange = ToChangeLambda(to)
                        rc.updateRememberedValue(onToChange)
                    }
                    rc.endReplaceableGroup()
                    DateField("To", toValue, onToChange as Function1<String, Unit>, with(rowScope) { Modifier.weight(1f) }, rc, 390, 0)
                    // This outer group wraps the conditional content, so the slots that follow
                    // keep their positions whether the button is present or not.
                    rc.startReplaceableGroup(150222085)
                    // Clear button only while a date is set
                    if (from.value.isNotBlank() || to.value.isNotBlank()) {
                        // The clear callback is remembered inside the conditional group. When the
                        // button goes away its slot is dropped, and a new ClearDatesLambda is
                        // stored the next time it appears.
                        rc.startReplaceableGroup(150223691)
                        var onClear: Any? = rc.rememberedValue()
                        if (onClear === Composer.Empty) {
                            onClear = ClearDatesLambda(from, to)
                            rc.updateRememberedValue(onClear)
                        }
                        rc.endReplaceableGroup()
                        IconButton(onClear as Function0<Unit>, null, false, null, null, ComposableSingletonsExpenseKt.lambda5, rc, 196614, 30)
                    }
                    rc.endReplaceableGroup()
                }, c, 438, 0)
                // The hint has its own group for the same reason as the conditional button above.
                c.startReplaceableGroup(-1918388261)
                // This is the inverse of the button's test. If from is blank and to is set, the
                // button shows and the hint does not. If both are blank, the hint shows and there
                // is no button. A value made only of spaces counts as blank.
                if (from.value.isBlank() && to.value.isBlank()) {
                    // The hint uses the theme's labelSmall style and onSurfaceVariant color, so it
                    // follows the current MaterialTheme.
                    val labelSmall: TextStyle = MaterialTheme.getTypography(c, MaterialTheme.`$stable`).labelSmall
                    Text(
                        "Showing the last 90 days. Pick a From date to see older entries.", null,
                        MaterialTheme.getColorScheme(c, MaterialTheme.`$stable`).onSurfaceVariant, 0L, null, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, c, 6, 0, 65530
                    )
                }
                c.endReplaceableGroup()
            }, composer, 48, 0)
            // This ends the trace slice opened at the top of the else branch.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
