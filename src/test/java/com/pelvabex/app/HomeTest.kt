/*
 * Home shell against the backend stand-in: greeting and dashboard figures, menu
 * sections and Back, the dashboard's module shortcut, the theme tile, logout, the upgrade prompt
 * of a Pro feature, and the plans screen whose payment the stand-in never receives.
 */
package com.pelvabex.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeTest {
    /**
     * The empty rule starts no activity itself; TestBackend launches MainActivity, and the rule
     * only finds and drives its nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @After fun closeActivities() = TestBackend.closeAll()

    // The prompt and open-section requests are app-wide objects that outlive one test.
    @After fun clearShared() { Paywall.title = null; Paywall.showPlans = false; AppState.open = null }

    /**
     * Matches a substring across every node and gives false instead of failing when nothing
     * matches, so it also works for text that appears more than once or sits inside a longer line.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * onNodeWithText needs exactly one match, so this fails if the text is missing or repeated.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    // The lower tiles of the menu sheet lie below its fold, so they are scrolled to first.
    private fun back(s: ActivityScenario<MainActivity>) { s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }

    @Test fun homeGreetsUserAndDashboardCountsTheirWorks() {
        TestBackend.signUp("Asha Verma")
        TestBackend.call {
            // Builds the fields a works save takes; all works share one mobile and differ in name,
            // amount and status.
            fun work(name: String, amount: String, status: String) =
                mapOf("name" to name, "mobile" to "9876543210", "amount" to amount, "status" to status)
            assertTrue(Net.api.act("works", "save", work("Ravi Kumar", "1500", "Completed")).success)
            assertTrue(Net.api.act("works", "save", work("Meena Shah", "500", "Pending")).success)
        }
        TestBackend.launch()
        TestBackend.waitText(rule, "Welcome, Asha Verma")
        // The expected greeting follows the hour: 9 gives Good Morning, 14 gives Good Afternoon,
        // and 17 or later gives Good Evening.
        val h = LocalTime.now().hour
        assertTrue(has(if (h < 12) "Good Morning" else if (h < 17) "Good Afternoon" else "Good Evening"))
        // Income is the works' amounts; one of two works is completed.
        TestBackend.waitText(rule, "\u20b92,000")
        TestBackend.waitText(rule, "1 of 2 works completed \u2022 50%")
        // The first scrollable node is the dashboard list; its lower lines are off screen, and
        // performScrollToNode fails if no such line exists.
        val list = rule.onAllNodes(hasScrollAction()).onFirst()
        list.performScrollToNode(hasText("2 works in all"))
        assertTrue(has("\u25cf Completed  1") && has("\u25cf Pending  1"))
        list.performScrollToNode(hasText("Meena Shah"))
        list.performScrollToNode(hasText("Ravi Kumar"))
    }

    /**
     * launchHome returns the scenario, which back() needs to reach the activity's dispatcher.
     */
    @Test fun menuTileOpensSectionBackReturnsAndWorksShortcutSwitchesTab() {
        val s = TestBackend.launchHome(rule, "Nikhil Rao")
        TestBackend.waitText(rule, "Total income")
        TestBackend.openMenuTile(rule, "Khata")
        TestBackend.waitText(rule, "You will give")
        assertFalse(has("Total income"))
        back(s)
        TestBackend.waitText(rule, "Total income")
        assertFalse(has("You will give"))
        // "works" names a module: the Works tab opens instead of a section.
        rule.onAllNodes(hasText("Works") and hasClickAction()).onFirst().performClick()
        TestBackend.waitText(rule, "records \u00b7 tap one for details")
        assertFalse(has("Total income"))
    }

    @Test fun themeTileSwitchesDarkAndLight() {
        TestBackend.launchHome(rule, "Kiran Das")
        // Runs on the idle UI thread. Starting from mode 1 makes the tile read Dark Mode; tapping
        // it sets 2, and the relabelled Light Mode tile sets 1 again.
        rule.runOnIdle { Prefs.changeTheme(1) }
        TestBackend.openMenuTile(rule, "Dark Mode")
        assertEquals(2, Prefs.themeMode)
        TestBackend.waitText(rule, "Light Mode")
        click("Light Mode")
        rule.waitForIdle()
        assertEquals(1, Prefs.themeMode)
        TestBackend.waitText(rule, "Dark Mode")
    }

    @Test fun logoutReturnsToLogin() {
        TestBackend.launchHome(rule, "Farah Khan")
        TestBackend.openMenuTile(rule, "Logout")
        // This text belongs to the login screen; the token is cleared along with the greeting.
        TestBackend.waitText(rule, "New here? Create an account")
        assertNull(Prefs.token)
        assertFalse(has("Welcome, Farah Khan"))
    }

    /**
     * A fresh sign-up is on the free plan, so the Monthly Report tile opens the Pro prompt instead
     * of the report.
     */
    @Test fun reportOnFreePlanShowsUpgradePromptThatLeadsToPlans() {
        TestBackend.launchHome(rule, "Gita Pal")
        TestBackend.openMenuTile(rule, "Monthly Report")
        TestBackend.waitText(rule, "Monthly Report is available on Pro")
        assertTrue(has("Get the Pro plan to use this feature"))
        // "See plans" shows the plans inside the prompt; "Open plans page" closes it on the section.
        rule.onNodeWithText("See plans").performClick()
        TestBackend.waitText(rule, "Open plans page")
        TestBackend.waitText(rule, "Free plan with monthly limits")
        rule.onNodeWithText("Open plans page").performClick()
        rule.waitForIdle()
        // A null title means the prompt has closed; the plans section shows under it.
        assertNull(Paywall.title)
        assertFalse(has("Open plans page") || has("Monthly Report is a Pro feature"))
        TestBackend.waitText(rule, "Your plan and upgrades")
    }

    @Test fun plansShowFreePlanAndPaymentIsNeverReceived() {
        val s = TestBackend.launchHome(rule, "Hari Nair")
        TestBackend.openMenuTile(rule, "Upgrade to Pro")
        TestBackend.waitText(rule, "Free plan with monthly limits")
        rule.onNodeWithText("Free").assertExists()
        // The duration choice sets the price and the order.
        TestBackend.waitText(rule, "Pay \u20b9199")
        // Choosing 365 days raises the price from ₹199 to ₹1,499, shown with thousands grouping.
        click("365 days")
        TestBackend.waitText(rule, "Pay \u20b91,499")
        click("Pay \u20b91,499")
        TestBackend.waitText(rule, "Opening the payment page")
        // nextStartedActivity takes the earliest intent the app started, here the payment page's
        // VIEW intent.
        val i = shadowOf(TestBackend.ctx as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The order id is kept in prefs under pay_order, and the page URL carries it as order_id.
        val order = Prefs.sp.getString("pay_order", "")!!
        assertTrue(order.isNotBlank() && i.dataString!!.contains("pay.php?order_id=$order"))
        TestBackend.waitText(rule, "pro \u2022 365 days \u2022 \u20b91,499")
        // Returning to the app checks the order silently while it is unpaid.
        val log = File(TestBackend.dir, "server.log")
        fun checks() = log.readLines().count { "pay_verify.php" in it }
        val before = checks()
        // Stepping the scenario back to STARTED and then to RESUMED replays a return to the app,
        // which sends one more pay_verify request to the log.
        s.moveToState(Lifecycle.State.STARTED); s.moveToState(Lifecycle.State.RESUMED)
        TestBackend.until(rule) { checks() > before }
        // The silent check must show no message, so waiting 1.5 s for it has to time out, and a
        // failed runCatching is the pass.
        assertTrue(runCatching { TestBackend.waitText(rule, "Payment not received yet", 1_500) }.isFailure)
        click("I have paid")
        TestBackend.waitText(rule, "Payment not received yet")
        // After the refused payment the plan stays Free, and the order is kept for a later check.
        assertFalse(PlanState.isPro)
        assertTrue(has("Free plan with monthly limits") && has("Pending payment"))
        assertEquals(order, Prefs.sp.getString("pay_order", ""))
    }
}
