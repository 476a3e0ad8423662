/*
 * Record lists against the backend stand-in: works and transactions through ModernList (the Works
 * and Money tabs), orders and invoices through GenericList, the record form, the work detail panel,
 * the invoice form and the invoice viewer's print. Records a test only needs as a starting point
 * are stored through the app's Api; results are re-read from the server through Net.api.list.
 * The print test uses KhataTest's LoadedWebView and RecordingPrintManager shadows.
 */
package com.pelvabex.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1000dp")
class ListsTest {
    @get:Rule val rule = createEmptyComposeRule()


    /** Closes this test's activity, so nothing of it keeps running into the next test. */
    @After fun close() = TestBackend.closeAll()

    private fun home() { TestBackend.launchHome(rule) }

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun wait(text: String) = TestBackend.waitText(rule, text)
    private fun gone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun rows(kind: String): List<JsonObject> = TestBackend.call { Net.api.list(kind, "", "", "", "") }.data!!
    private fun seed(kind: String, vararg kv: Pair<String, String>): JsonObject =
        TestBackend.call { Net.api.act(kind, "save", mapOf(*kv)) }.data!!

    /** Taps a tab of the bottom FloatingNav (its icons are labelled with the tab title). */
    private fun tab(name: String) { rule.onNodeWithContentDescription(name).performClick(); rule.waitForIdle() }

    /** Opens the invoice form from the Invoices list and types a customer and a first line. */
    private fun newInvoice() {
        rule.onNodeWithText("Add").performClick()
        wait("New Invoice")
        field("Customer").performTextInput("Mohan Lal")
        field("Item 1").performTextInput("Form filling")
    }

    /** Stores settings once home has loaded its own, and reloads them into AppState. */
    private fun settings(vararg kv: Pair<String, String>) {
        TestBackend.waitPlan(rule)
        TestBackend.call { Net.api.saveSettings(mapOf(*kv)); loadSettings() }
    }

    @Test fun addWorkRefusesMissingNameThenSaves() {
        home()
        tab("Works")
        wait("No Works yet")
        rule.onNodeWithText(" New Work").performClick()
        wait("Full Name")
        field("Mobile Number").performTextInput("9876543210")
        rule.onNodeWithText("Save").performClick()
        wait("Full Name is required")
        assertTrue(rows("works").isEmpty())
        field("Full Name").performTextInput("Ravi Kumar")
        rule.onNodeWithText("Save").performClick()
        wait("1 records")
        rule.onNodeWithText("Ravi Kumar").assertExists()
        val w = rows("works").single()
        assertEquals(listOf("Ravi Kumar", "9876543210", "Pending"), listOf(w.s("name"), w.s("mobile"), w.s("status")))
    }

    @Test fun searchAndStatusFilterNarrowWorks() {
        home()
        seed("works", "name" to "Ravi Kumar", "mobile" to "9000000001", "status" to "pending")
        seed("works", "name" to "Sita Devi", "mobile" to "9000000002", "status" to "completed")
        seed("works", "name" to "Ravi Shankar", "mobile" to "9000000003", "status" to "in progress")
        tab("Works")
        wait("3 records")
        field("Search Works").performTextInput("ravi")
        wait("2 records")
        gone("Sita Devi")
        rule.onNodeWithText("Ravi Kumar").assertExists()
        rule.onNodeWithText("All Status").performClick()
        rule.onNodeWithText("in progress").performClick()
        wait("1 records")
        gone("Ravi Kumar")
        rule.onNodeWithText("Ravi Shankar").assertExists()
    }

    @Test fun workDetailTicksDocumentAndChangesStatus() {
        home()
        seed("works", "name" to "Asha Patel", "mobile" to "9000000004", "income_ref" to "INC-77")
        tab("Works")
        wait("Asha Patel")
        rule.onNodeWithText("Asha Patel").performClick()
        wait("INC-77")
        // Only the income document has a reference, so it alone has a done toggle.
        rule.onNodeWithText("Mark done", substring = true).performClick()
        rule.waitUntil(10_000) { rows("works").single().s("income_done") == "1" }
        wait(" Done")
        inDialog("Pending").performClick()
        rule.onNodeWithText("Completed").performClick()
        rule.waitUntil(10_000) { rows("works").single().s("status") == "completed" }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Completed") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        // A save sends only the changed field, so the rest of the record stays.
        val w = rows("works").single()
        assertEquals(listOf("Asha Patel", "INC-77", "1"), listOf(w.s("name"), w.s("income_ref"), w.s("income_done")))
    }

    @Test fun bulkDeleteTwoSelectedTransactions() {
        home()
        for (n in listOf("Amit Rao", "Bina Shah", "Chetan Mehta"))
            seed("transactions", "name" to n, "mobile" to "9000000005", "aadhaar4" to "1234", "type" to "Deposit", "amount" to "500")
        tab("Money")
        wait("3 records")
        // Newest first: the first two badges are Chetan's, then Bina's once Chetan's reads Selected.
        rule.onAllNodesWithContentDescription("Select").onFirst().performClick()
        rule.onAllNodesWithContentDescription("Select").onFirst().performClick()
        wait("2 select kiye")
        rule.onNodeWithText(" Delete").performClick()
        assertEquals("Delete Chetan Mehta, Bina Shah? Tap Confirm to delete.", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Confirm").performClick()
        wait("Delete 2 records?")
        inDialog("Delete").performClick()
        wait("1 records")
        gone("select kiye")
        assertEquals("Amit Rao", rows("transactions").single().s("name"))
    }

    @Test fun orderAddedStatusChangedFromCardAndDeletedAfterConfirm() {
        home()
        TestBackend.waitPlan(rule)
        // The Orders tile is owner-only; another test class may have registered the owner first.
        if (PlanState.isOwner) TestBackend.openMenuTile(rule, "Orders") else rule.runOnIdle { AppState.open = "orders" }
        wait("No Orders yet")
        rule.onNodeWithText("Add").performClick()
        wait("New Order")
        field("Applicant Name").performTextInput("Kavita Joshi")
        rule.onNodeWithText("Save").performClick()
        wait("Orders List (1 total)")
        rule.onNodeWithText("Income Certificate", substring = true).assertExists()
        rule.onNodeWithText("Pending").performClick()
        rule.onNodeWithText("Processing").performClick()
        rule.waitUntil(10_000) { rows("orders").single().s("status") == "Processing" }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Pending")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Delete").performClick()
        wait("Delete this record?")
        inDialog("Delete").performClick()
        wait("No Orders yet")
        assertTrue(rows("orders").isEmpty())
    }

    @Test fun invoiceWithTypedAndRateListLinesShowsTotalAndNumber() {
        home()
        settings("tax_rate" to "10")
        seed("services", "name" to "Affidavit", "rate" to "150")
        tab("Invoices")
        wait("No Invoices yet")
        newInvoice()
        field("Qty").performTextReplacement("2")
        field("Rate").performTextInput("50")
        rule.onNodeWithText(" From rate list").performClick()
        wait("Pick a service")
        // The picker's title shows before its services have loaded.
        wait("Affidavit")
        rule.onNodeWithText("Affidavit").performClick()
        wait("Item 2")
        // A line with a blank description is neither saved nor counted.
        rule.onNodeWithText(" Line").performClick()
        wait("Item 3")
        rule.onAllNodes(hasSetTextAction() and hasText("Rate"))[2].performTextInput("70")
        wait("₹70.00")
        // 2 × 50 + 1 × 150 = 250, tax 10% = 25.
        for (t in listOf("₹100.00", "₹150.00", "₹250.00", "Tax (10.00%)", "₹25.00", "₹275.00")) rule.onNodeWithText(t).assertExists()
        rule.onNodeWithText("Save Invoice").performClick()
        wait("Invoices List (1 total)")
        val inv = rows("invoices").single()
        assertEquals(listOf("275.00", "25.00", "Draft"), listOf(inv.s("total"), inv.s("tax"), inv.s("status")))
        assertEquals(listOf("Form filling", "Affidavit"), lineItems(inv).map { it.desc })
        assertTrue(inv.s("invoice_no").startsWith("INV-"))
        rule.onNodeWithText(inv.s("invoice_no")).assertExists()
        rule.onNodeWithText("₹275.00").assertExists()
    }

    @Test fun invoiceRefusedAtStandInLimitOpensUpgradePrompt() {
        home()
        TestBackend.waitPlan(rule)
        // The app's cached usage stays at 0 while the stand-in reaches its limit of 50.
        repeat(PlanState.limit("invoices")) { seed("invoices", "customer" to "C$it", "items" to "[]") }
        tab("Invoices")
        wait("Invoices List (50 total)")
        newInvoice()
        rule.onNodeWithText("Save Invoice").performClick()
        wait("Invoices limit reached")
        assertEquals(50, rows("invoices").size)
    }

    @Test @Config(shadows = [LoadedWebView::class, RecordingPrintManager::class])
    fun printInvoiceFromViewerReachesPrintManager() {
        RecordingPrintManager.jobs.clear()
        home()
        settings("upi_id" to "shop@upi")
        val items = """[{"desc":"Affidavit","qty":"2","rate":"150"}]"""
        val no = seed("invoices", "customer" to "Nisha Rao", "items" to items, "subtotal" to "300", "tax" to "0",
            "total" to "300", "paid" to "100", "status" to "Sent").s("invoice_no")
        tab("Invoices")
        wait("Nisha Rao")
        rule.onNodeWithText("Nisha Rao").performClick()
        wait("Invoice $no")
        rule.onNodeWithText("₹200.00").assertExists()
        rule.onNodeWithText("Print").performClick()
        // The WebView's page-finished callback waits on the main looper, which waitForIdle runs.
        TestBackend.until(rule) { RecordingPrintManager.jobs.isNotEmpty() }
        assertEquals("Invoice $no", RecordingPrintManager.jobs.single())
        val html = LoadedWebView.html
        for (t in listOf("Invoice #$no", "Nisha Rao", "Affidavit", "₹200.00", "shop@upi", "data:image/png;base64,"))
            assertTrue(t, html.contains(t))
    }
}
