/*
 * Turns a fired reminder broadcast into a high-priority notification. It reads title, body, open
 * target and id from the extras, records them with NotifLog, ensures the channel exists, and posts
 * a notification whose tap opens MainActivity carrying the same open value. The id is both the
 * PendingIntent request code and the notification id, so a later reminder with the same id
 * replaces the earlier one.
 */
package com.pelvabex.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        Prefs.init(ctx)
        val title = intent.getStringExtra("title") ?: "Brightfield Office"
        val body = intent.getStringExtra("body") ?: ""
        val open = intent.getStringExtra("open") ?: ""
        val id = intent.getIntExtra("id", 0)
        NotifLog.add(ctx, title, body, open)
        ensureChannel(ctx.getSystemService(NotificationManager::class.java)!!)
        val openIntent = Intent(ctx, MainActivity::class.java).putExtra("open", open)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pi = PendingIntent.getActivity(ctx, id, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        // Any exception from posting is swallowed; by then the NotifLog entry is already written.
        try {
            NotificationManagerCompat.from(ctx).notify(id, notification)
        } catch (_: Exception) {
        }
    }
}
