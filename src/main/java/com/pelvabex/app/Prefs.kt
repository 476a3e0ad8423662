/*
 * Wraps one private SharedPreferences file that holds the session and the display settings. init
 * must run first, because every session property reads or writes sp directly and throws while it
 * is uninitialised, whereas PlanState checks isReady. Theme, accent and font scale are also kept
 * in Compose state, and the change methods update that state and the disk together.
 */
package com.pelvabex.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** Persists session (token + user) and UI preferences. */
object Prefs {
    lateinit var sp: SharedPreferences

    /** Theme mode. Observable. */
    var themeMode by mutableIntStateOf(0)

    /** Accent colour index. Observable. */
    var accent by mutableIntStateOf(0)

    /** App-wide text-size multiplier. Observable. */
    var fontScale by mutableFloatStateOf(1f)

    /** Avatar version counter. Observable. */
    var avatarVersion by mutableIntStateOf(0)

    fun isReady(): Boolean = ::sp.isInitialized

    fun init(c: Context) {
        // Repeated calls do nothing, so values changed in memory since the first call are not
        // overwritten from disk.
        if (::sp.isInitialized) return
        // Uses the application context so that no Activity is held by this singleton.
        sp = c.applicationContext.getSharedPreferences("saini", Context.MODE_PRIVATE)
        themeMode = sp.getInt("theme", 0)
        accent = sp.getInt("accent", 0)
        fontScale = sp.getFloat("fscale", 1f)
    }

    fun changeTheme(m: Int) { themeMode = m; sp.edit().putInt("theme", m).apply() }
    fun changeAccent(i: Int) { accent = i; sp.edit().putInt("accent", i).apply() }
    fun changeFontScale(f: Float) { fontScale = f; sp.edit().putFloat("fscale", f).apply() }

    /**
     * Assigning null removes the key, because SharedPreferences treats a null string put as a
     * removal.
     */
    var token: String?
        get() = sp.getString("token", null)
        set(v) { sp.edit().putString("token", v).apply() }
    /**
     * Holds a copy of the token only while biometric login is enabled, as set by saveUser.
     */
    var bt: String?
        get() = sp.getString("bt", null)
        set(v) { sp.edit().putString("bt", v).apply() }
    var name: String
        get() = sp.getString("name", "User") ?: "User"
        set(v) { sp.edit().putString("name", v).apply() }
    var mobile: String
        get() = sp.getString("mobile", "") ?: ""
        set(v) { sp.edit().putString("mobile", v).apply() }
    var email: String
        get() = sp.getString("email", "") ?: ""
        set(v) { sp.edit().putString("email", v).apply() }
    var bio: Boolean
        get() = sp.getBoolean("bio", false)
        set(v) { sp.edit().putBoolean("bio", v).apply() }
    var push: Boolean
        get() = sp.getBoolean("push", true)
        set(v) { sp.edit().putBoolean("push", v).apply() }

    /**
     * Each assignment calls its own apply, so the fields are written as separate commits.
     */
    fun saveUser(u: User, enableBio: Boolean) {
        token = u.token
        name = u.name
        mobile = u.mobile
        email = u.email
        bio = enableBio
        bt = if (enableBio) u.token else null
    }

    /**
     * Removes only the token and the plan state, so name, contact fields, the biometric flag and
     * bt stay stored.
     */
    fun logout() {
        token = null
        PlanState.clear()
    }
}
