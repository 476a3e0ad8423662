/*
 * The entry screens against the backend stand-in: signup through its three steps, password login,
 * the login form's own check, and fingerprint login through BiometricPrompt (Robolectric's
 * biometric shadows stand in for the sensor). Logged-out start -> welcome is StartTest's.
 */
package com.pelvabex.app

import android.hardware.biometrics.BiometricManager
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule val rule = createEmptyComposeRule()
    @After fun closeActivities() = TestBackend.closeAll()

    // The compose rule runs effects on an unconfined test dispatcher, so after a call the screen's
    // coroutine resumes on OkHttp's thread (the app's Main dispatcher would bring it back), and
    // navigating home from there trips the lifecycle's main-thread check. That thread counts as
    // main here; everything else is left to the default executor.
    @Before fun okHttpResumesAsMain() {
        val d = DefaultTaskExecutor()
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(r: Runnable) = d.executeOnDiskIO(r)
            override fun postToMainThread(r: Runnable) = d.postToMainThread(r)
            override fun isMainThread() = d.isMainThread || Thread.currentThread().name.startsWith("OkHttp")
        })
    }

    @After fun restoreExecutor() = ArchTaskExecutor.getInstance().setDelegate(null)

    // Waits for home's greeting (not a text field that happens to hold the name).
    private fun waitHome(name: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText("Welcome, $name")).fetchSemanticsNodes().isNotEmpty()
    }

    // Starts the app logged out and waits for welcome.
    private fun launchLoggedOut() {
        TestBackend.start()
        Prefs.init(TestBackend.ctx)
        Prefs.logout()
        TestBackend.launch()
        TestBackend.waitText(rule, "Log in")
    }

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    // Login and signup scroll, and Robolectric's small screen leaves their lower buttons out of sight.
    private fun tap(text: String) {
        val m = hasText(text) and hasClickAction()
        if (rule.onAllNodes(m and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) rule.onNode(m).performScrollTo()
        rule.onNode(m).performClick(); rule.waitForIdle()
    }
    private fun openLogin() { tap("Log in"); TestBackend.waitText(rule, "Welcome back") }

    private fun seeError(text: String) { TestBackend.waitText(rule, text); rule.onNodeWithText(text).assertExists() }

    @Test fun signupThroughThreeStepsLandsHome() {
        launchLoggedOut()
        tap("Create account")
        field("Email").performTextInput("asha@")
        tap("Send OTP")
        seeError("Enter a valid email address")

        val mobile = "8" + (100000000L + (Math.random() * 899999999).toLong())
        val email = "$mobile@example.com"
        field("Email").performTextReplacement(email)
        tap("Send OTP")
        TestBackend.waitText(rule, "Enter the code sent to $email")
        TestBackend.waitText(rule, "Resend OTP in")
        val code = TestBackend.outbox.readLines().last { it.startsWith("To: $email ") }.substringAfter("Code: ").trim()
        field("OTP").performTextInput("%06d".format((code.toInt() + 1) % 1_000_000))
        tap("Verify")
        seeError("Invalid OTP")
        field("OTP").performTextReplacement(code)
        tap("Verify")
        TestBackend.waitText(rule, "Step 3 of 3")

        field("Full Name").performTextInput("Asha Signup")
        field("Mobile Number").performTextInput(mobile)
        field("Password").performTextInput("abc12")
        field("Confirm Password").performTextInput("abc12")
        tap("Create account")
        seeError("Password must be at least 6 characters")
        field("Password").performTextReplacement("secret1")
        tap("Create account")
        seeError("Passwords do not match")
        field("Confirm Password").performTextReplacement("secret1")
        tap("Create account")
        waitHome("Asha Signup")
        assertEquals(mobile, Prefs.mobile)
        assertEquals(null, Prefs.bt)
    }

    @Test fun loginWithMobileAndPasswordLandsHomeAndWrongPasswordShowsServerMessage() {
        val u = TestBackend.signUp("Ravi Login", "secret1")
        launchLoggedOut()
        openLogin()
        field("Mobile Number").performTextInput(u.mobile)
        field("Password").performTextInput("secret2")
        tap("Log in")
        seeError("Wrong mobile number or password")
        assertEquals(null, Prefs.token)

        field("Password").performTextReplacement("secret1")
        tap("Log in")
        waitHome("Ravi Login")
        assertEquals(u.token, Prefs.token)
    }

    @Test fun shortMobileOrNoPasswordAsksForBothAndSendsNothing() {
        launchLoggedOut()
        val log = File(TestBackend.dir, "server.log")
        val logins = { Regex("login\\.php").findAll(log.readText()).count() }
        val before = logins()
        openLogin()
        // The field keeps digits only, so this is nine digits.
        field("Mobile Number").performTextInput("98765-4321")
        rule.onNode(hasSetTextAction() and hasText("987654321")).assertExists()
        field("Password").performTextInput("secret1")
        tap("Log in")
        seeError("Enter your mobile number and password")
        field("Mobile Number").performTextReplacement("9876543210")
        field("Password").performTextReplacement("")
        tap("Log in")
        seeError("Enter your mobile number and password")
        Thread.sleep(300); rule.waitForIdle()
        assertEquals(before, logins())
    }

    @Test fun fingerprintLoginCompletesThroughBiometricPrompt() {
        val u = TestBackend.signUp("Mira Finger", "secret1")
        Shadow.extract<ShadowBiometricManager>(TestBackend.ctx.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launchLoggedOut()
        openLogin()
        // Opt in on a password login; it stores the token copy fingerprint login uses.
        field("Mobile Number").performTextInput(u.mobile)
        field("Password").performTextInput("secret1")
        rule.onNode(isToggleable()).performScrollTo().performClick()
        tap("Log in")
        waitHome("Mira Finger")
        assertEquals(u.token, Prefs.bt)

        TestBackend.openMenuTile(rule, "Logout")
        TestBackend.waitText(rule, "Welcome back")
        assertEquals(null, Prefs.token)
        tap("Log in with fingerprint")
        rule.runOnIdle { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        waitHome("Mira Finger")
        assertEquals(u.token, Prefs.token)
    }
}
