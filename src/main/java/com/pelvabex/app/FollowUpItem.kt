/*
 * Builds the lazy-list item content for follow-ups: for index i it takes that row, picks an accent
 * and renders FollowUpRow inside a full-width Panel. Accent priority: done means emerald, then
 * past-dated pending rose, dated today amber, else sky, including a null date.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import java.time.LocalDate
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope

internal fun FollowUpItem(items: List<JsonObject>, today: LocalDate, ctx: Context, shop: String, scope: CoroutineScope, reload: MutableIntState, editRow: MutableState<JsonObject?>, showForm: MutableState<Boolean>, delRow: MutableState<JsonObject?>): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val r = items[i]; val done = fDone(r); val d = parseD(s(r, "follow_date"))
    val overdue = !done && d != null && d.isBefore(today)
    val accent = when { done -> emerald; overdue -> rose; d == today -> amber; else -> sky }
    val name = s(r, "name"); val mobile = s(r, "mobile")
    Panel(Modifier.fillMaxWidth()) {
        // Equal names always get the same palette entry; for example, a hash of -7 with 5 colours
        // gives index 2.
        FollowUpRow(r, palette[abs(name.hashCode()) % palette.size], name, d, accent, mobile, overdue, ctx, shop, scope, done, reload, editRow, showForm, delRow)
    }
}
