/*
 * Keeps device alarms in step with RemItem lists stored as JSON in Prefs, one key per source. Each
 * alarm is a broadcast PendingIntent to ReminderReceiver with the item id as request code, so
 * cancel rebuilds the same intent to match the stored alarm. Both public entry points call
 * Prefs.init before load reads Prefs.sp.
 */
package com.pelvabex.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.Gson

// Device alarms for reminder items, stored per source.
// setSource() cancels a source's stored alarms before scheduling the new list;
// rescheduleAll() schedules every stored future item again (BootReceiver, after a restart or update).
object Reminders {
    private val gson = Gson()

    /**
     * For example, source "tasks" is stored under "rem_tasks".
     */
    private fun key(src: String) = "rem_$src"

    /**
     * A missing key parses as "[]"; any parse failure yields an empty list, so nothing gets
     * cancelled.
     */
    internal fun load(src: String): List<RemItem> = try {
        gson.fromJson(Prefs.sp.getString(key(src), "[]"), Array<RemItem>::class.java).toList()
    } catch (_: Exception) { emptyList() }

    private fun pending(ctx: Context, r: RemItem): PendingIntent {
        val i = Intent(ctx, ReminderReceiver::class.java)
            .putExtra("id", r.id).putExtra("title", r.title)
            .putExtra("body", r.body).putExtra("open", r.open)
        return PendingIntent.getBroadcast(ctx, r.id, i,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun cancel(ctx: Context, r: RemItem) =
        ctx.getSystemService(AlarmManager::class.java)!!.cancel(pending(ctx, r))

    private fun schedule(ctx: Context, r: RemItem) {
        // Past items get no alarm but stay in the stored list.
        if (r.at <= System.currentTimeMillis()) return
        val am = ctx.getSystemService(AlarmManager::class.java)!!
        val pi = pending(ctx, r)
        try {
            // Without exact-alarm permission on API 31+, or if the exact call throws
            // SecurityException, an inexact alarm is set.
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, r.at, pi)
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, r.at, pi)
            }
        } catch (_: SecurityException) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, r.at, pi)
        }
    }

    fun setSource(ctx: Context, src: String, list: List<RemItem>) {
        Prefs.init(ctx)
        // Cancelling first removes alarms for items dropped from the new list.
        load(src).forEach { cancel(ctx, it) }
        list.forEach { schedule(ctx, it) }
        Prefs.sp.edit().putString(key(src), gson.toJson(list)).apply()
    }

    fun rescheduleAll(ctx: Context) {
        Prefs.init(ctx)
        listOf("tasks", "follow").forEach { src -> load(src).forEach { schedule(ctx, it) } }
    }
}
