/*
 * Creates the high-importance alert notification channel and builds the Compose navigation graph,
 * which runs from a splash check through welcome, login and signup to home. Every move to home,
 * and every move from splash or home to an entry screen, uses popUpTo(0), so Back cannot return to
 * earlier screens.
 */
package com.pelvabex.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

const val CHANNEL = "saini_alerts"

/**
 * The launcher activity. A FragmentActivity, because biometric login shows its prompt on it. The
 * "open" extra of a reminder notification becomes AppState.open, which Home reads.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        PlanState.load()
        ensureChannel(getSystemService(NotificationManager::class.java)!!)
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        AppState.open = intent.getStringExtra("open")
        setContent { AppTheme { AppNav(this) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppState.open = intent.getStringExtra("open")
    }
}

/**
 * Calling this again with the same CHANNEL ID does not create a second channel.
 */
fun ensureChannel(n: NotificationManager) {
    n.createNotificationChannel(
        NotificationChannel(CHANNEL, "Alerts", NotificationManager.IMPORTANCE_HIGH)
    )
}

@Composable
fun AppNav(act: FragmentActivity) {
    val nav = rememberNavController()
    NavHost(nav, "splash") {
        composable("splash") {
            // Signed-in users get syncFcm() before going home; others reach welcome with the stack
            // cleared.
            SplashScreen { logged ->
                if (logged) { syncFcm(); nav.toHome() }
                else nav.navigate("welcome") { popUpTo(0) }
            }
        }
        composable("welcome") {
            WelcomeScreen(onLogin = { nav.navigate("login") }, onCreate = { nav.navigate("signup") })
        }
        composable("login") { LoginScreen(act, { nav.toHome() }, { nav.navigate("signup") }) }
        // Back pops to whichever screen opened signup, either welcome or login.
        composable("signup") { SignupScreen({ nav.toHome() }, { nav.popBackStack() }) }
        composable("home") {
            // HomeScreen's callback reopens login with an empty back stack.
            HomeScreen { nav.navigate("login") { popUpTo(0) } }
        }
    }
}

// Opens the home screen and clears the whole back stack.
private fun NavHostController.toHome() = navigate("home") { popUpTo(0) }
