/*
 * Persists an in-app notification history as a JSON array in Prefs.sp, with an unread count, and
 * mirrors both into Compose state so observing UI updates. Each public method calls Prefs.init
 * first, then writes with apply and assigns the state.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.Gson

object NotifLog {
    private val gson = Gson()
    var items by mutableStateOf<List<NotifItem>>(emptyList())
    var unread by mutableIntStateOf(0)

    /**
     * Falls back to an empty list when the stored JSON cannot be parsed.
     */
    private fun read(): List<NotifItem> = try {
        gson.fromJson(Prefs.sp.getString("notif_log", "[]"), Array<NotifItem>::class.java).toList()
    } catch (e: Exception) { emptyList() }

    fun load(ctx: Context) {
        Prefs.init(ctx)
        items = read()
        unread = Prefs.sp.getInt("notif_unread", 0)
    }

    fun add(ctx: Context, title: String, body: String, type: String) {
        Prefs.init(ctx)
        // The newest item goes first, built on the stored list rather than items, and take(50)
        // drops the oldest.
        val list = (listOf(NotifItem(title, body, System.currentTimeMillis(), type)) + read()).take(50)
        val u = Prefs.sp.getInt("notif_unread", 0) + 1
        Prefs.sp.edit().putString("notif_log", gson.toJson(list)).putInt("notif_unread", u).apply()
        items = list; unread = u
    }

    fun markRead(ctx: Context) {
        Prefs.init(ctx)
        Prefs.sp.edit().putInt("notif_unread", 0).apply()
        unread = 0
    }

    fun clear(ctx: Context) {
        Prefs.init(ctx)
        Prefs.sp.edit().putString("notif_log", "[]").putInt("notif_unread", 0).apply()
        items = emptyList(); unread = 0
    }
}
