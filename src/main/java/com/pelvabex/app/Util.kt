/*
 * Small shared functions: number and date text, row readers, and the plan checks that screens run
 * around a save or a Pro feature. Numbers use Locale.US so the decimal point is always a dot,
 * which the server and the number fields expect.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/** Two decimals, as the server stores amounts: 12.5 gives "12.50". */
fun f2(v: Double): String = String.format(Locale.US, "%.2f", v)

/** Rupee sign before an already formatted amount. */
fun inr(s: String): String = "₹$s"

/** Thousands grouping and at most two decimals: 1250.0 gives "1,250", 12.5 gives "12.5". */
fun fmtNum(v: Double): String = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format(v)

/** Rupee amount with the sign in front: -50.0 gives "-₹50". */
fun rs(v: Double): String = (if (v < 0) "-₹" else "₹") + fmtNum(abs(v))

/** Date and time as "05 Mar, 02:30 PM". */
fun fmtDt(dt: LocalDateTime): String = dt.format(DateTimeFormatter.ofPattern("dd MMM, hh:mm a", Locale.ENGLISH))

/** "2024-03-05" gives "05 Mar 24"; text that is not a date comes back unchanged. */
fun shortDate(s: String): String = parseD(s)?.format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH)) ?: s

/** Today plus n days as yyyy-MM-dd. */
fun dateInDays(n: Int): String = LocalDate.now().plusDays(n.toLong()).toString()

/** The row's id as text. */
fun idStr(r: JsonObject): String = r.s("id")

/** Capitalises each space-separated word: "in progress" gives "In Progress". */
fun titleCase(s: String): String = s.split(" ").joinToString(" ", transform = TitleCase)

/** Opens url in the browser or another app that handles it. */
fun openUrl(ctx: Context, url: String) {
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** True when the plan has feature f; otherwise shows the Pro prompt for it and gives false. */
fun requireFeature(f: String): Boolean {
    if (PlanState.has(f)) return true
    Paywall.feature(f)
    return false
}

/**
 * Runs after every save of a kind of record. A success that created a row counts it in the plan
 * usage. A refusal over the plan limit (a message about the limit, or no room left for the kind)
 * opens the upgrade prompt and gives true, so the caller closes its form instead of showing the
 * message. Any other result gives false.
 */
fun afterSave(kind: String, isNew: Boolean, r: ApiRes<*>): Boolean {
    if (r.success) {
        if (isNew) PlanState.bump(kind)
        return false
    }
    val limited = r.message.orEmpty().contains("limit", ignoreCase = true) || (isNew && !PlanState.canAdd(kind))
    if (limited) Paywall.limit(kind)
    return limited
}
