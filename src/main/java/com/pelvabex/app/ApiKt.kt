/*
 * Adds helpers around the Api. safe wraps each call, s reads JSON strings, loadSettings refreshes
 * AppState, and syncFcm posts the push token.
 */
@file:JvmName("ApiKt")

package com.pelvabex.app

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val LegacyMsgs = mapOf(
    "Server error. Thodi der baad try karein." to "Server error. Please try again in a moment.",
    "Session expire ho gaya, dobara login karein" to "Your session expired. Please log in again."
)

/**
 * Any exception thrown by block gives a failed ApiRes with a fixed network message, so the caller
 * never has to catch it.
 */
suspend fun <T> safe(block: suspend () -> ApiRes<T>): ApiRes<T> = try {
    val r = block()
    // Replaces known legacy server messages with their English text.
    val s = LegacyMsgs[r.message]
    if (s != null) r.copy(message = s) else r
} catch (e: Exception) {
    ApiRes<T>(success = false, message = "Network error. Please check your internet connection and try again.")
}

/**
 * Missing keys and JSON null both read as an empty string.
 */
fun JsonObject.s(k: String) = this.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** The same read for callers that pass the object: s(o, "id"). */
@JvmName("sOf")
fun s(o: JsonObject, k: String) = o.s(k)

/** Refresh cached settings. */
suspend fun loadSettings() {
    // A failed call has null data, so the previous settings stay in place.
    safe { Net.api.settings() }.data?.let { AppState.settings = it }
}

/** Sends the FCM token to the server when logged in. */
fun syncFcm() {
    // Login is checked when the token arrives, not when syncFcm is called.
    FirebaseMessaging.getInstance().token.addOnSuccessListener { t ->
        if (Prefs.token != null) CoroutineScope(Dispatchers.IO).launch { safe { Net.api.fcm(t) } }
    }
}
