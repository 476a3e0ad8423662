/*
 * Keeps the signed-in user's plan data as Compose-observable state so the UI redraws when it
 * changes. refresh pulls the server's plans response and passes the "me" object to applyMe, which
 * replaces me and caches it under "plan_me". load restores that cache before any network call. The
 * getters and has/limit/used/canAdd read the "features", "limits" and "usage" objects inside me,
 * and nothing is saved unless Prefs is initialised.
 */
package com.pelvabex.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Display names of the counted resources, as Paywall words them. */
val ResNames = mapOf(
    "customers" to "Customers", "invoices" to "Invoices", "services" to "Services",
    "tasks" to "Tasks", "followups" to "Follow-ups", "expenses" to "Expenses",
    "works" to "Works", "transactions" to "Transactions", "orders" to "Orders",
    "blog" to "Blog posts", "pages" to "Pages"
)

/** Display names of the Pro features. */
val FeatNames = mapOf("reports" to "Monthly Report", "whatsapp" to "WhatsApp follow-up", "export" to "CSV export")

/** Subscription state: current plan, limits, usage and plan catalogue. */
object PlanState {
    /**
     * Returns the child object at k, or a new detached empty object when the key is missing or is
     * not an object, so lookups never throw.
     */
    private fun obj(o: JsonObject, k: String): JsonObject =
        o.get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    var me: JsonObject by mutableStateOf(JsonObject())
    var plans: List<JsonObject> by mutableStateOf(emptyList())
    var history: List<JsonObject> by mutableStateOf(emptyList())
    var pending: JsonObject? by mutableStateOf(null)
    var payEnabled: Boolean by mutableStateOf(false)
    var serverReminders: Boolean by mutableStateOf(false)
    var loaded: Boolean by mutableStateOf(false)

    /**
     * A blank plan falls back to "free", and isPro is true for any other value.
     */
    val plan: String get() = me.s("plan").ifBlank { "free" }
    val planName: String get() = me.s("plan_name").ifBlank { "Free" }
    val isPro: Boolean get() = plan != "free"
    val isOwner: Boolean get() = me.s("is_owner") == "true"
    val daysLeft: Int? get() = me.s("days_left").toIntOrNull()
    val lifetime: Boolean get() = me.s("lifetime") == "true"
    val trialAvailable: Boolean get() = me.s("trial_available") == "true"
    /**
     * A missing or non-numeric value gives the default of seven days.
     */
    val trialDays: Int get() = me.s("trial_days").toIntOrNull() ?: 7

    fun has(f: String): Boolean = obj(me, "features").s(f) == "true"

    /** -1 = unlimited */
    fun limit(res: String): Int = obj(me, "limits").s(res).toIntOrNull() ?: -1

    /**
     * A missing or non-numeric count is treated as zero.
     */
    fun used(res: String): Int = obj(me, "usage").s(res).toIntOrNull() ?: 0

    /**
     * With limit 5, used 4 gives true and used 5 gives false. A limit of -1 or a missing limit
     * always gives true, and a limit of 0 always gives false.
     */
    fun canAdd(res: String): Boolean = limit(res).let { it < 0 || used(res) < it }

    fun resName(res: String): String = ResNames[res] ?: res
    fun featName(f: String): String = FeatNames[f] ?: f

    /** Local usage bump; persisted through applyMe. */
    fun bump(res: String) {
        // Works on a copy because changing me in place would not notify observers. Since obj may
        // return a detached empty object, the usage object is added back afterwards. For example,
        // "usage":{"notes":2} becomes 3 after bump("notes").
        val m = me.deepCopy()
        val u = obj(m, "usage")
        u.addProperty(res, used(res) + 1)
        m.add("usage", u)
        applyMe(m)
    }

    fun applyMe(m: JsonObject) {
        me = m
        if (Prefs.isReady()) Prefs.sp.edit().putString("plan_me", m.toString()).apply()
    }

    /** Hydrate from the local cache. */
    fun load() {
        if (!Prefs.isReady()) return
        try {
            // A corrupt or non-object cache is ignored and me keeps its current value.
            me = JsonParser.parseString(Prefs.sp.getString("plan_me", "{}")).asJsonObject
        } catch (_: Exception) {}
        serverReminders = Prefs.sp.getBoolean("srv_rem", false)
    }

    fun clear() {
        me = JsonObject(); plans = emptyList(); history = emptyList()
        pending = null; loaded = false
        if (Prefs.isReady()) Prefs.sp.edit()
            .remove("plan_me").remove("srv_rem").remove("pay_order").apply()
    }

    suspend fun refresh() {
        // With no data the method returns early, so every field keeps its previous value and
        // loaded stays false.
        val d = safe { Net.api.plans() }.data ?: return
        d.get("me")?.takeIf { it.isJsonObject }?.let { applyMe(it.asJsonObject) }
        // Non-object entries are dropped, and an absent array gives an empty list.
        plans = d.getAsJsonArray("plans")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null } ?: emptyList()
        history = d.getAsJsonArray("history")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null } ?: emptyList()
        pending = d.get("pending")?.takeIf { it.isJsonObject }?.asJsonObject
        payEnabled = d.s("pay_enabled") == "true"
        serverReminders = d.s("server_reminders") == "true"
        if (Prefs.isReady()) Prefs.sp.edit().putBoolean("srv_rem", serverReminders).apply()
        // Set only after a fetch that returned data.
        loaded = true
    }
}
