/*
 * Monthly report: a month picker and that month's income, expenses and profit from report.php,
 * each with a bar whose length is its share of the largest of the three (ReportRatio). Reports
 * are a Pro feature: without "reports" in the plan the screen opens the upgrade prompt, shows a
 * locked panel instead of the figures and loads nothing.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

@Composable
fun ReportScreen() {
    val month = remember { mutableStateOf(YearMonth.now()) }
    // null while a month loads; null data after that is the error case.
    var res by remember { mutableStateOf<ApiRes<JsonObject>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Read from PlanState, so an upgrade while the screen is open brings the report in.
    val pro = PlanState.has("reports")
    LaunchedEffect(pro) { if (!pro) Paywall.feature("reports") }
    LaunchedEffect(month.value, reload, pro) {
        if (pro) { res = null; res = safe { ReportRequest(month).send() } }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // ── month picker ──
        Panel(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { month.value = month.value.minusMonths(1) }) { Icon(Icons.Rounded.ChevronLeft, "Previous month") }
                Text(month.value.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), fontWeight = FontWeight.Bold)
                IconButton(onClick = { month.value = month.value.plusMonths(1) }) { Icon(Icons.Rounded.ChevronRight, "Next month") }
            }
        }

        if (!pro) Panel(Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(Icons.Rounded.Lock, null, tint = amber, modifier = Modifier.size(40.dp))
                Text("Monthly Report is a Pro feature", fontWeight = FontWeight.ExtraBold)
                Text("See your income, expenses and profit for every month.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                BigButton("Upgrade to Pro", false) { Paywall.feature("reports") }
            }
        } else when {
            res == null -> Loading()
            res?.data == null -> ErrorBox(res?.message) { reload++ }
            else -> {
                val d = res?.data ?: JsonObject()
                val income = d.s("income").toDoubleOrNull() ?: 0.0
                val expense = d.s("expense").toDoubleOrNull() ?: 0.0
                val profit = d.s("profit").toDoubleOrNull() ?: 0.0
                // The largest figure is the full bar; at least 1, so an empty month draws no bars.
                val top = maxOf(income, expense, abs(profit)).coerceAtLeast(1.0)
                Panel(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        ReportBar("Income", income, top, emerald)
                        ReportBar("Expenses", expense, top, rose)
                        // A loss draws its size in rose.
                        ReportBar("Profit", profit, top, if (profit < 0) rose else indigo)
                    }
                }
            }
        }
    }
}

/** Label and amount over a rounded track filled to ReportRatio of the amount's size. */
@Composable
private fun ReportBar(label: String, v: Double, total: Double, color: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text((if (v < 0) "-₹" else "₹") + fmtNum(abs(v)), color = color, fontWeight = FontWeight.ExtraBold)
        }
        Box(Modifier.fillMaxWidth().height(14.dp).clip(RoundedCornerShape(50)).background(color.copy(.15f))) {
            Box(Modifier.fillMaxWidth(ReportRatio(abs(v), total)()).fillMaxHeight().clip(RoundedCornerShape(50)).background(color))
        }
    }
}
