/*
 * The task screen's side of the reminders, on top of Reminders: one saved task's alarm is put in
 * step at once (the list reload then rebuilds them all through Due.updateTasks), and the system
 * page that allows exact alarms is opened from the warning card.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.gson.JsonObject

object Alarms {
    /**
     * Sets, moves or drops the alarm of the saved task row and keeps the other stored task alarms.
     * A done task, one without a reminder, or server mode (PlanState.serverReminders) gets none.
     */
    fun syncTask(ctx: Context, row: JsonObject?) {
        val id = row?.s("id")?.toIntOrNull() ?: return
        Prefs.init(ctx)
        val own = if (PlanState.serverReminders || row.s("status").equals("Done", true)) emptyList() else Due.taskItems(listOf(row))
        Reminders.setSource(ctx, "tasks", Reminders.load("tasks").filter { it.id != id } + own)
    }

    /** Opens the settings page where exact alarms can be allowed for this app (API 31+). */
    fun requestExactAlarm(ctx: Context) {
        if (Build.VERSION.SDK_INT >= 31) ctx.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + ctx.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
