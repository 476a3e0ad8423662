/*
 * The plans screen, the upgrade prompt and the payment check. PlansScreen shows the current plan,
 * a trial offer, a pending order, the catalogue from PlanState.plans with a duration choice per
 * plan, and the payment history. Paying opens the server's payment page; "I have paid" and every
 * return to the app ask the server about the stored order. Only the server's answer, read back
 * through PlanState.refresh, can change the plan.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Asks the server about the stored pay_order and refreshes PlanState. A manual check always
 * reports the answer; the automatic one on returning to the app speaks only when it was paid.
 */
suspend fun verify(msg: MutableState<String?>, manual: Boolean) {
    val order = Prefs.sp.getString("pay_order", "") ?: ""
    if (order.isBlank()) { if (manual) msg.value = "No pending payment to check"; return }
    val r = safe { Net.api.payVerify(order) }
    // A paid order is done with; an unpaid one stays stored for the next check.
    if (r.success) Prefs.sp.edit().remove("pay_order").apply()
    PlanState.refresh()
    if (manual || r.success) msg.value = r.message ?: if (r.success) "Payment received" else "Payment not received yet"
}

/** The upgrade prompt, shown while Paywall.title is set. "See plans" shows the plans inside it. */
@Composable
fun PaywallHost() {
    val title = Paywall.title ?: return
    AlertDialog(
        onDismissRequest = { HidePaywallPlans(); ClearPaywallTitle() },
        icon = { GradientIcon(Icons.Rounded.WorkspacePremium, amber, orange, 52.dp) },
        title = { Text(title, textAlign = TextAlign.Center) },
        text = {
            // The height cap keeps the dialog's buttons on screen below the scrolling plans.
            if (Paywall.showPlans) Box(Modifier.heightIn(max = 460.dp)) { PlansScreen() }
            else Text(Paywall.msg, textAlign = TextAlign.Center)
        },
        confirmButton = {
            if (Paywall.showPlans) TextButton(onClick = { HidePaywallPlans(); ClearPaywallTitle(); OpenPlansAction().invoke() }) { Text("Open plans page") }
            else Button(onClick = ShowPlansOn) { Text("See plans") }
        },
        dismissButton = {
            if (Paywall.showPlans) TextButton(onClick = HidePaywallPlans) { Text("Back") }
            else TextButton(onClick = ClearPaywallTitle) { Text("Not now") }
        }
    )
}

@Composable
fun PlansScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shared with the Plans* runners, which set them while they wait and when they finish.
    val busy = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }
    // "code:days" of the picked duration; a plan with no pick shows its first choice.
    var chosen by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { PlanState.refresh() }
    // ON_RESUME also arrives when the observer is added, so a stored order is checked on opening
    // and again on every return from the payment page.
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) scope.launch { PlansObsVerify(msg).run() } }
        owner.lifecycle.addObserver(observer)
        LifecycleObserverDisposer(owner, observer)
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)) {
        ScreenHeader("Plans", "Your plan and upgrades", Icons.Rounded.WorkspacePremium)
        // Current plan
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(brand).padding(20.dp)) {
            Text("Current plan", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelLarge)
            Text(PlanState.planName, color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            Text(when {
                PlanState.lifetime -> "Lifetime access"
                PlanState.isPro -> "${PlanState.daysLeft ?: 0} days left"
                else -> "Free plan with monthly limits"
            }, color = Color.White.copy(alpha = 0.9f))
        }
        msg.value?.let { Panel(Modifier.fillMaxWidth(), tint = amber) { Text(it, Modifier.padding(14.dp)) } }
        if (PlanState.trialAvailable) BigButton("Start ${PlanState.trialDays}-day free trial", busy.value) { scope.launch { PlansLoadMe(busy, msg).run() } }

        PlanState.pending?.let { p ->
            Panel(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Pending payment", fontWeight = FontWeight.Bold)
                    Text("${p.s("plan")} \u2022 ${p.s("days")} days \u2022 ${rs(p.s("amount").toDoubleOrNull() ?: 0.0)}")
                    Text("Order ${p.s("order_id")} \u2022 ${titleCase(p.s("status"))}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    BigButton("I have paid", busy.value, PlansVerifyLaunch(scope, busy, msg))
                }
            }
        }

        // One panel per plan code; its entries are the duration choices.
        PlanState.plans.groupBy { it.s("code") }.forEach { (code, opts) ->
            val pick = opts.firstOrNull { "$code:${it.s("days")}" == chosen } ?: opts.first()
            val price = rs(pick.s("price").toDoubleOrNull() ?: 0.0)
            Panel(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(pick.s("name"), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                    // Names of the features the plan turns on, e.g. "Includes Reports, WhatsApp".
                    val feats = (pick.get("features") as? JsonObject)?.let { f -> f.keySet().filter { f.s(it) == "true" }.map(PlanState::featName) }.orEmpty()
                    if (feats.isNotEmpty()) Text("Includes " + feats.joinToString(", "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        opts.forEach { o -> FilterChip(o === pick, { chosen = "$code:${o.s("days")}" }, "${o.s("days")} days") }
                    }
                    Text("$price for ${pick.s("days")} days", style = MaterialTheme.typography.titleMedium)
                    if (PlanState.payEnabled) BigButton("Pay $price", busy.value) {
                        // The refresh brings the new order in as pending, with its "I have paid" button.
                        scope.launch { PlansPayFlow(ctx, busy, code, pick.s("days").toIntOrNull() ?: 0, msg).run(); PlanState.refresh() }
                    }
                }
            }
        }

        if (PlanState.history.isNotEmpty()) SectionTitle("History")
        PlanState.history.forEach { h ->
            Panel(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${h.s("plan_name")} \u2022 ${h.s("days")} days", fontWeight = FontWeight.Bold)
                        Text(h.s("date"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(rs(h.s("amount").toDoubleOrNull() ?: 0.0), fontWeight = FontWeight.Bold)
                        Text(titleCase(h.s("status")), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}
