/*
 * Khata against the backend stand-in: customers are added through the dialog, entries through the
 * sheet, and the ledger's reminders, print, due date and delete are driven from its header.
 * Customers and entries a test only needs as a starting point are stored through the app's Api.
 */
package com.pelvabex.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * Tests the khata screens on a 411 by 1000 dp screen. Each test signs up through
 * TestBackend.launchHome, can store customers and entries directly through Net.api with seed, then
 * opens the Khata tile and, when needed, one ledger. It acts in the UI and checks the outcome
 * twice: on screen, and by reading customers or entries back through the same Api. started empties
 * Robolectric's record of launched intents before a click, so it returns only the intent that
 * click started, or null. The print test swaps in the two shadows declared below; their companion
 * fields hold what they saw across tests.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1000dp")
class KhataTest {
    @get:Rule val rule = createEmptyComposeRule()
    @After fun closeActivities() = TestBackend.closeAll()

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun wait(text: String) = TestBackend.waitText(rule, text)

    /**
     * Reads the server's list, not the screen; data!! fails the test if the reply carries no data.
     */
    private fun customers() = TestBackend.call { Net.api.khataList("list") }.data!!.getAsJsonArray("customers").map { it.asJsonObject }
    private fun ledger(id: String) = TestBackend.call { Net.api.khataEntries("entries", id) }.data!!
    /**
     * Each entry comes back as a row whose amount and kind are read as text.
     */
    private fun entries(id: String) = ledger(id).getAsJsonArray("entries").map { it.asJsonObject }

    /** Stores a customer with its entries (kind to amount) for the signed-up user; gives its id. */
    private fun seed(name: String, phone: String = "", vararg es: Pair<String, Int>): String = TestBackend.call {
        // The save_customer reply holds the new id, which each entry then names as customer_id; a
        // pair like "gave" to 500 is sent as kind gave and amount "500".
        val id = Net.api.khataAct("save_customer", mapOf("name" to name, "phone" to phone)).data!!.s("id")
        es.forEach { (k, a) -> Net.api.khataAct("save_entry", mapOf("customer_id" to id, "kind" to k, "amount" to "$a")) }
        // The block's last value, the id, is what TestBackend.call returns.
        id
    }

    /** Taps the customer's row in the khata list and waits for its ledger to load. */
    private fun open(name: String, hasEntries: Boolean) {
        // The list loads asynchronously, so it waits for the name before clicking, since
        // onNodeWithText needs the node to exist.
        wait(name)
        rule.onNodeWithText(name).performClick()
        // A ledger with entries shows a "Bal. " line and an empty one shows "No entries yet", so
        // the caller says which to expect.
        wait(if (hasEntries) "Bal. " else "No entries yet")
    }

    /** Signs up, stores one customer, opens Khata and the customer's ledger; gives its id. */
    private fun ledgerOf(name: String, phone: String = "", vararg es: Pair<String, Int>): String {
        // Seeding runs after sign-up, because it stores for the signed-up user, and before Khata
        // opens, so the first list load already has the customer.
        TestBackend.launchHome(rule)
        val id = seed(name, phone, *es)
        TestBackend.openMenuTile(rule, "Khata")
        open(name, es.isNotEmpty())
        return id
    }

    /** The intent the click started, or null; earlier ones are dropped first. */
    private fun started(click: () -> Unit): Intent? {
        val app = shadowOf(TestBackend.ctx as Application)
        // Each nextStartedActivity call removes one recorded intent, so this loop empties the
        // record until it gives null.
        while (app.nextStartedActivity != null) Unit
        click(); rule.waitForIdle()
        // Null means the click started nothing, which the reminder tests expect when they only
        // toast.
        return app.nextStartedActivity
    }

    @Test fun addCustomerRefusesShortPhone() {
        TestBackend.launchHome(rule)
        TestBackend.openMenuTile(rule, "Khata")
        wait("No customers yet")
        rule.onNodeWithText("Add Customer").performClick()
        wait("Name *")
        field("Name *").performTextInput("Ravi Kumar")
        // Five digits are refused, and the check below confirms nothing reached the server.
        field("Mobile").performTextInput("12345")
        rule.onNodeWithText("Save").performClick()
        wait("Please enter a valid 10-digit mobile number")
        assertTrue(customers().isEmpty())
        // A ten-digit number with a space is accepted and stored with the space, as the assertions
        // below check.
        field("Mobile").performTextReplacement("98765 43210")
        rule.onNodeWithText("Save").performClick()
        // A new customer opens straight into its ledger.
        wait("No entries yet")
        rule.onNodeWithText("98765 43210").assertExists()
        val c = customers().single()
        assertEquals("Ravi Kumar", c.s("name")); assertEquals("98765 43210", c.s("phone"))
    }

    @Test fun gaveAndGotShowBalanceInLedgerAndListTotals() {
        ledgerOf("Meena Shah")
        rule.onNodeWithText("YOU GAVE ₹").performClick()
        // Saving with no amount shows the amount error and stays on the sheet.
        rule.onNodeWithText("SAVE").performClick()
        wait("Please enter a valid amount")
        field("Amount").performTextInput("500")
        rule.onNodeWithText("SAVE").performClick()
        wait("Bal. ₹500")
        rule.onNodeWithText("YOU GOT ₹").performClick()
        field("Amount").performTextInput("200")
        rule.onNodeWithText("SAVE").performClick()
        // Gave 500 then got 200 gives a balance of 500 - 200 = 300, which the customer owes, so
        // the ledger reads You will get.
        wait("Bal. ₹300")
        rule.onNodeWithText("You will get").assertExists()
        rule.onNodeWithText("₹300").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        // The list's "You will get" total and the customer's row; nothing to give.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("₹300").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithText("₹0").assertExists()
    }

    @Test fun editEntryAmount() {
        val id = ledgerOf("Arun Rao", "", "gave" to 500)
        // Rows read by their running balance, and tapping one reopens the entry sheet with its
        // amount.
        rule.onNodeWithText("Bal. ₹500").performClick()
        wait("SAVE")
        field("Amount").performTextReplacement("750")
        rule.onNodeWithText("SAVE").performClick()
        wait("Bal. ₹750")
        // The amount comes back as text, so it is parsed before comparing.
        assertEquals(750.0, entries(id).single().s("amount").toDouble(), 0.001)
    }

    @Test fun deleteEntry() {
        val id = ledgerOf("Sita Devi", "", "gave" to 500, "got" to 200)
        // With gave 500 then got 200, the rows read Bal. ₹500 and Bal. ₹300; the ₹300 row is the
        // got entry, so only gave remains.
        rule.onNodeWithText("Bal. ₹300").performClick()
        rule.onNodeWithText("Delete").performClick()
        wait("Delete this entry?")
        // Two Delete nodes exist, the sheet's and the dialog's, so the match is narrowed to the
        // one inside the dialog.
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Bal. ₹300").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Bal. ₹500").assertExists()
        assertEquals("gave", entries(id).single().s("kind"))
    }

    @Test fun setAndClearDueDate() {
        val id = ledgerOf("Gopal Das")
        // The date is saved with no button, so the test polls the server until it holds it.
        field("Payment due date").performTextInput("2030-01-15")
        rule.waitUntil(10_000) { ledger(id).getAsJsonObject("customer").s("due_date") == "2030-01-15" }
        rule.onNodeWithContentDescription("Back").performClick()
        // The list shows the date as dd MMM yy, so 2030-01-15 reads Due 15 Jan 30.
        wait("Due 15 Jan 30")
        open("Gopal Das", false)
        rule.onNodeWithContentDescription("Clear due date").performClick()
        // A cleared date comes back from the server as an empty string.
        rule.waitUntil(10_000) { ledger(id).getAsJsonObject("customer").s("due_date") == "" }
        rule.onNodeWithContentDescription("Back").performClick()
        wait("Gopal Das")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Due ", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun remindersCarryNumberAndPendingAmount() {
        ledgerOf("Kiran Patil", "98765 43210", "gave" to 500)
        val wa = started { rule.onNodeWithText("WhatsApp", substring = true).performClick() }!!
        assertEquals(Intent.ACTION_VIEW, wa.action)
        // The spaced number becomes 91 followed by its ten digits in the wa.me link, and the text
        // query carries the pending ₹500.
        assertTrue(wa.dataString, wa.dataString!!.startsWith("https://wa.me/919876543210?"))
        assertTrue(wa.data!!.getQueryParameter("text")!!.contains("₹500"))
        val sms = started { rule.onNodeWithText("SMS", substring = true).performClick() }!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // SMS uses an smsto: address with the digits only and puts the message in the sms_body
        // extra.
        assertEquals("smsto:9876543210", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("₹500"))
    }

    // Both reminders check the phone first, then the pending amount.
    @Test fun reminderToastsWhenNothingPendingOrNoPhone() {
        TestBackend.launchHome(rule)
        // Zero Balance has a phone but nothing pending, and No Phone has 100 pending but no phone,
        // so each one stops at a different check.
        seed("Zero Balance", "9876543210")
        seed("No Phone", "", "gave" to 100)
        TestBackend.openMenuTile(rule, "Khata")
        open("Zero Balance", false)
        for (button in listOf("WhatsApp", "SMS")) {
            val shown = ShadowToast.shownToastCount()
            // The button name is the assertion message; each tap starts no intent and shows
            // exactly one toast.
            assertNull(button, started { rule.onNodeWithText(button, substring = true).performClick() })
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals("Nothing is pending from this customer", ShadowToast.getTextOfLatestToast())
        }
        rule.onNodeWithContentDescription("Back").performClick()
        open("No Phone", true)
        assertNull(started { rule.onNodeWithText("SMS", substring = true).performClick() })
        assertEquals("Add a mobile number first", ShadowToast.getTextOfLatestToast())
    }

    @Test @Config(shadows = [LoadedWebView::class, RecordingPrintManager::class])
    fun printLedgerReachesPrintManager() {
        // jobs is a companion list that outlives one test, so it is emptied before use.
        RecordingPrintManager.jobs.clear()
        ledgerOf("Lata Iyer", "", "gave" to 500)
        rule.onNodeWithText("Print", substring = true).performScrollTo().performClick()
        // The page load is posted to the main looper, which the compose rule does not run here.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); RecordingPrintManager.jobs.isNotEmpty() }
        // The job name is Khata followed by the customer's name, and exactly one job is expected.
        assertEquals("Khata - Lata Iyer", RecordingPrintManager.jobs.single())
        // html holds the last page loaded into any WebView, here the printed ledger.
        assertTrue(LoadedWebView.html.contains("Khata: Lata Iyer") && LoadedWebView.html.contains("₹500"))
    }

    @Test fun deleteCustomer() {
        ledgerOf("Vijay Nair", "", "gave" to 500)
        // The header's Delete removes the whole customer, and the dialog below confirms it.
        rule.onNodeWithContentDescription("Delete").performClick()
        wait("Delete Vijay Nair?")
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // The screen returns to the empty list, and the server's list is empty too.
        wait("No customers yet")
        assertTrue(customers().isEmpty())
    }
}

/** WebView whose loads finish at once, so the print page reaches its onPageFinished. */
@Implements(WebView::class)
class LoadedWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        // The page is recorded before the callbacks so the test can read it even when printing
        // starts inside them.
        html = data.orEmpty()
        // Runs the client's page-load callbacks at once, so the print page's onPageFinished fires
        // without a real load.
        performSuccessfulPageLoadClientCallbacks()
        // The shadow's own handling of the load still runs after the callbacks.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
    /**
     * Shared by every LoadedWebView and overwritten by each load.
     */
    companion object { var html = "" }
}

/** PrintManager that records the names of the jobs it is given (Robolectric's WebView gives no adapter). */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter?, attrs: PrintAttributes?): PrintJob? { jobs += name; return null }
    /**
     * Companion state shared across tests; the print test clears it first.
     */
    companion object { val jobs = mutableListOf<String>() }
}
