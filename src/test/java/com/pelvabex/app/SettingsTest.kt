/*
 * Service rates, profile, settings, SEO and the CSV export against the backend stand-in, each
 * reached from home like a user would: the menu tile, then the screen's own fields and buttons.
 */
package com.pelvabex.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The tall screen leaves room for each screen, and tap still scrolls a node into view when it sits
 * in a scrolling column.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Returns the launched activity's scenario, which back, pick and recreate need.
     */
    private fun home(name: String) = TestBackend.launchHome(rule, name)

    // Theme, paywall and a still-open activity would outlast the test.
    @After fun reset() { Prefs.changeTheme(0); TestBackend.closeAll() }

    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))
    /**
     * performScrollTo fails when the node has no scrolling ancestor, and runCatching lets the
     * click go ahead anyway.
     */
    private fun tap(text: String) {
        val n = rule.onNode(hasText(text) and hasClickAction())
        runCatching { n.performScrollTo() } // only inside a scrolling column
        n.performClick(); rule.waitForIdle()
    }
    private fun see(text: String) = TestBackend.waitText(rule, text)
    /**
     * Matches on substrings and waits up to ten seconds for every such node to leave the screen.
     */
    private fun gone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    private fun addService(name: String, rate: String) =
        assertTrue(TestBackend.call { Net.api.act("services", "save", mapOf("name" to name, "rate" to rate)) }.success)
    /**
     * Each call takes one started activity off the shadow queue; a bare call clears an earlier
     * start.
     */
    private fun started(): Intent? = shadowOf(TestBackend.ctx as Application).nextStartedActivity
    /**
     * Presses back through the activity's own dispatcher, as the system back key would.
     */
    private fun back(s: ActivityScenario<MainActivity>) { s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }

    @Test fun addServiceNeedsNameAndRate() {
        home("Asha Rates")
        TestBackend.openMenuTile(rule, "Service Rates")
        see("No services yet")
        tap("Add Service")
        field("e.g. Aadhaar address update").performTextInput("PAN card")
        tap("Save")
        // A name without a rate is refused, and nothing is stored.
        see("Enter a name and rate.")
        field("Enter price").performTextInput("150")
        tap("Save")
        see("₹150")
        rule.onNodeWithText("PAN card").assertExists()
        // Only the second, complete save reached the server.
        assertEquals(1, TestBackend.call { Net.api.list("services", "", "", "", "") }.data!!.size)
    }

    @Test fun editSearchAndRemoveService() {
        home("Asha Edit")
        addService("Aadhaar update", "50"); addService("PAN card", "100")
        TestBackend.openMenuTile(rule, "Service Rates")
        see("PAN card")
        rule.onNodeWithText("PAN card").performClick()
        see("Edit Service")
        // The rate field is found by its current value, 100, and replaced wholesale.
        field("100").performTextReplacement("120")
        tap("Save")
        see("₹120")

        rule.onNode(hasSetTextAction() and hasText("Search services")).performTextInput("aadhaar")
        gone("PAN card")
        rule.onNodeWithText("Aadhaar update").assertExists()

        rule.onNodeWithText("Aadhaar update").performClick()
        rule.onNodeWithContentDescription("Remove").performClick()
        see("Remove service?")
        tap("Remove")
        // Under the "aadhaar" search nothing is left to show, although the other service stays
        // stored, as the server read shows.
        see("No services yet")
        val left = TestBackend.call { Net.api.list("services", "", "", "", "") }.data!!
        assertEquals(listOf("PAN card"), left.map { s(it, "name") })

        // A remove that the server refuses (the row is already gone) keeps the form, with why.
        field("aadhaar").performTextReplacement("")
        see("PAN card")
        rule.onNodeWithText("PAN card").performClick()
        rule.onNodeWithContentDescription("Remove").performClick()
        // The row is deleted on the server behind the open form, so the form's own Remove then
        // fails.
        assertTrue(TestBackend.call { Net.api.act("services", "delete", mapOf("id" to s(left[0], "id"))) }.success)
        tap("Remove")
        see("Record not found")
        rule.onNodeWithText("Edit Service").assertExists()
    }

    @Test fun addAtPlanLimitOpensUpgradePrompt() {
        home("Asha Limit")
        TestBackend.waitPlan(rule)
        // A copy is changed and applied, so the plan object already held is not edited in place;
        // usage is set to exactly the services limit.
        val m = PlanState.me.deepCopy()
        m.getAsJsonObject("usage").addProperty("services", PlanState.limit("services"))
        // Applied on the main thread, where the screen reads the plan.
        rule.runOnIdle { PlanState.applyMe(m) }
        TestBackend.openMenuTile(rule, "Service Rates")
        tap("Add Service")
        see("Services limit reached")
        rule.onAllNodesWithText("Add Service").assertCountEquals(1)
    }

    @Test fun shareRateCardListsServices() {
        home("Asha Share")
        addService("Aadhaar update", "50"); addService("PAN card", "100")
        TestBackend.openMenuTile(rule, "Service Rates")
        see("PAN card")
        // Discards any earlier start, so the next one is the share chooser.
        started()
        rule.onNodeWithContentDescription("Share rate card").performClick()
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The card numbers its lines, listing the second service added before the first.
        assertTrue(text, text.contains("1. PAN card - ₹100") && text.contains("2. Aadhaar update - ₹50"))
    }

    @Test fun profileNameAndEmailReachHomeHeader() {
        val s = home("Asha Profile")
        TestBackend.openMenuTile(rule, "Profile")
        field("Full Name").performTextReplacement("Ravi Profile")
        field("Email").performTextReplacement("ravi@example.com")
        tap("Save Profile")
        see("Profile updated")
        back(s)
        see("Welcome, Ravi Profile")
        assertEquals("ravi@example.com", Prefs.email)
        // secret1 is the password the account was signed up with, as the password test below also
        // relies on.
        val u = TestBackend.call { Net.api.login(Prefs.mobile, "secret1") }.data!!
        // The server's user record, not only the local Prefs, carries the new name and email.
        assertEquals("Ravi Profile" to "ravi@example.com", u.name to u.email)
    }

    // The picker's result goes back to the activity with a content uri whose stream is the bytes.
    private fun pick(s: ActivityScenario<MainActivity>, name: String, bytes: ByteArray) {
        val uri = Uri.parse("content://picker/$name")
        // Makes the content resolver answer an open of this uri with the given bytes.
        shadowOf(TestBackend.ctx.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        tap("Change photo")
        // Answers the picker's start-for-result with RESULT_OK and the uri, as a picker app would.
        s.onActivity { val a = shadowOf(it); a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        rule.waitForIdle()
    }

    // Native graphics decode the picked bytes for real, as a device would.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun profilePhotoReplacesLetterAndNonImageIsRefused() {
        val s = home("Zed Photo")
        TestBackend.openMenuTile(rule, "Profile")
        rule.onAllNodesWithText("Z").assertCountEquals(2) // the top bar's avatar and the header's
        // A real 1200×800 JPEG at quality 90, so decoding succeeds just as it would for a photo.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        pick(s, "photo.jpg", jpeg.toByteArray())
        see("Photo updated")
        rule.onAllNodesWithText("Z").assertCountEquals(0)
        // Text bytes under a .txt name cannot decode; the photo set before stays in place.
        pick(s, "notes.txt", "not an image".toByteArray())
        see("Could not set the photo")
        rule.onAllNodesWithText("Z").assertCountEquals(0)
    }

    @Test fun changePasswordThenLogInWithNew() {
        home("Asha Password")
        TestBackend.openMenuTile(rule, "Profile")
        field("Current Password").performTextInput("wrong12")
        field("New Password").performTextInput("newpass1")
        field("Confirm New Password").performTextInput("newpass1")
        tap("Update Password")
        // Wrong current password: the server refuses the change.
        see("Old password is incorrect")
        field("Current Password").performTextReplacement("secret1")
        tap("Update Password")
        see("Password changed successfully")
        assertTrue(TestBackend.call { Net.api.login(Prefs.mobile, "newpass1") }.success)
        // The old password stops working once the change succeeds.
        assertFalse(TestBackend.call { Net.api.login(Prefs.mobile, "secret1") }.success)
    }

    @Test fun darkThemeAndBiometricSwitchFromProfile() {
        val s = home("Asha Theme")
        TestBackend.openMenuTile(rule, "Profile")
        rule.onNodeWithText("Dark").performScrollTo().performClick()
        rule.waitForIdle()
        // Theme mode 2 is the one the Dark choice sets, and it is stored under the theme key.
        assertEquals(2, Prefs.themeMode)
        assertEquals(2, Prefs.sp.getInt("theme", 0))
        // Fingerprint login reads the token kept in bt.
        // The push switch comes first, the biometric one last.
        rule.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        rule.waitForIdle()
        assertTrue(Prefs.bio)
        assertEquals(Prefs.token, Prefs.bt)
        back(s)
        rule.onNodeWithContentDescription("Menu").performClick()
        // With dark on, the menu offers the switch back to Light Mode.
        see("Light Mode")
    }

    @Test fun shopSettingsComeBackAfterReload() {
        val sc = home("Asha Shop")
        TestBackend.openMenuTile(rule, "Settings")
        field("Shop Name").performTextInput("Asha Stores")
        field("Phone Number").performTextInput("9876500000")
        tap("Save Changes")
        see("Settings saved")
        assertEquals("Asha Stores", s(AppState.settings, "shop_name"))

        // Emptying the cached settings on the main thread and recreating the activity makes the
        // Settings screen show only what it reloads from the server.
        rule.runOnIdle { AppState.settings = JsonObject() }
        sc.recreate()
        see("Welcome, Asha Shop")
        TestBackend.openMenuTile(rule, "Settings")
        see("Asha Stores")
        // The phone field is found by the saved number it now holds.
        field("9876500000").assertExists()

        // The Notifications tab's switch keeps its setting after the tab is left.
        tap("Notifications")
        // The Notifications tab shows a single switch; push starts on, and one tap turns it off.
        rule.onNode(isToggleable()).performClick(); rule.waitForIdle()
        assertFalse(Prefs.push)
        tap("General"); tap("Notifications")
        rule.onNode(isToggleable()).assertIsOff()
    }

    /**
     * SEO is an owner-only tile and the owner is the first account of the JVM's stand-in, which
     * depends on the order of test classes. So this test makes its account surely not the owner
     * (one sign-up before it), checks the tile is hidden, then marks the loaded plan as the
     * owner's (test code, like setPaidPlan) to reach the screen.
     */
    @Test fun seoSaveKeepsShopSettings() {
        // Signing someone up first means this test's account cannot be the first one, so it is not
        // the owner.
        TestBackend.signUp("Earlier Account")
        home("Asha Seo")
        // Shop settings are stored before the SEO save, so the check at the end shows that the
        // save kept them.
        assertTrue(TestBackend.call { Net.api.saveSettings(mapOf("shop_name" to "Asha Stores")) }.success)
        TestBackend.waitPlan(rule)
        assertFalse(PlanState.isOwner)
        rule.onNodeWithContentDescription("Menu").performClick()
        see("Service Rates")
        rule.onAllNodesWithText("SEO & AdSense").assertCountEquals(0)
        // Only the loaded plan is marked owner; the server's account is unchanged.
        val m = PlanState.me.deepCopy().apply { addProperty("is_owner", true) }
        rule.runOnIdle { PlanState.applyMe(m) }
        tap("SEO & AdSense")
        field("Site Title").performTextInput("Asha SEO")
        tap("Save Changes")
        see("Settings saved")
        assertEquals("Asha SEO" to "Asha Stores", s(AppState.settings, "seo_title") to s(AppState.settings, "shop_name"))
    }

    @Test fun csvExportNeedsPaidPlan() {
        home("Asha Csv")
        TestBackend.openMenuTile(rule, "Daily Balance")
        rule.onAllNodes(hasSetTextAction() and hasText("Label")).onFirst().performTextInput("Cash")
        rule.onAllNodes(hasSetTextAction() and hasText("Amount")).onFirst().performTextInput("500")
        tap("Save Balance")
        see("Saved days (1)")
        // Clears earlier starts so the free-plan tap can be shown to start nothing.
        started()
        tap("CSV")
        see("CSV export is available on Pro")
        assertNull(started())
        tap("Not now")

        TestBackend.setPaidPlan(rule)
        tap("CSV")
        val chooser = started()!!
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", send.type)
        @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The CSV is shared as a content uri under the app's files authority rather than as a raw
        // file path.
        assertEquals("com.pelvabex.app.files", uri.authority)
        // No arrow was pressed, so the line was saved under today and the file is named for today.
        val f = File(TestBackend.ctx.cacheDir, "exports/balance_${LocalDate.now()}.csv")
        assertTrue(f.readText().contains("\"Past\",\"Cash\",\"500\""))
    }
}
