/*
 * A restart or an app update drops every alarm the app had set. The manifest sends BOOT_COMPLETED
 * and MY_PACKAGE_REPLACED here, and the stored future reminders are set again.
 */
package com.pelvabex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        Reminders.rescheduleAll(ctx)
    }
}
