/*
 * Expense tracker, daily balance and monthly report against the backend stand-in, each reached
 * from home through its menu tile and driven through the screen's own fields and buttons.
 * Records a test needs before its screen opens are stored through the app's Api.
 */
package com.pelvabex.app

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import java.util.Collections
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
import org.robolectric.shadows.ShadowLog

/**
 * The 2000dp height gives these screens room, since tap here never scrolls to reach a lower button
 * or card.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class MoneyTest {
    /**
     * The empty rule starts no activity of its own: home launches one through TestBackend, and
     * reset closes it and clears the plan after each test.
     */
    @get:Rule val rule = createEmptyComposeRule()

    // The plan lives in a singleton that outlasts the test.
    @After fun reset() { TestBackend.closeAll(); PlanState.clear() }
    private fun home(name: String) { TestBackend.launchHome(rule, name) }

    /**
     * Read once per test, so seeded dates, the search range, the saved balance day and the report
     * month all agree with one another.
     */
    private val today = LocalDate.now()

    /**
     * hasText matches a field's label and also its current value, which is how field("Bank") later
     * finds a filled line by what was typed into it.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Replacing the whole text lets an empty string clear a field; waitForIdle lets the screen
     * recompose before the next step reads it.
     */
    private fun type(label: String, v: String) { field(label).performTextReplacement(v); rule.waitForIdle() }
    /**
     * Only clickable nodes with exactly this text match, so a title or message that shares words
     * with a button is ignored; more than one match fails the tap.
     */
    private fun tap(text: String) { rule.onNode(hasText(text) and hasClickAction()).performClick(); rule.waitForIdle() }
    private fun see(text: String) = TestBackend.waitText(rule, text)
    /**
     * A one-shot exact-text check that does not wait, so it is meant to be polled inside until.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun until(c: () -> Boolean) = TestBackend.until(rule, c)

    /** Every text on screen in tree order, so a label and the value beside it can be read together. */
    private fun texts(): List<String> {
        // Depth-first from each root, a parent's texts come before its children's, so a label is
        // kept just ahead of the value beside it; an open dialog or menu adds its own root.
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }; n.children.forEach(::walk)
        }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::walk)
        return out
    }
    /**
     * True only when the strings appear as one unbroken run: texts [..., "Income", "₹800", ...]
     * pass seq("Income", "₹800"), while any text between them fails it.
     */
    private fun seq(vararg s: String) = Collections.indexOfSubList(texts(), s.toList()) >= 0

    /**
     * Stores the expense through the app's own call with an ISO yyyy-MM-dd day and fails the test
     * at once if the save is refused.
     */
    private fun expense(title: String, amt: Double, cat: String, day: LocalDate = today) =
        assertTrue(TestBackend.call { saveExpense(amt, title, cat, day.toString()) }.success)
    /**
     * All three filters are empty; the tests use this to read back what the server holds after the
     * screen has acted.
     */
    private fun expenses() = TestBackend.call { fetchExpenses("", "", "") }.data!!
    /**
     * Waiting for the given text shows that the tracker has loaded its list, not just opened.
     */
    private fun openTracker(first: String) { TestBackend.openMenuTile(rule, "Expense Tracker"); see(first) }
    /**
     * Each call removes one started activity from the shadow queue, so a bare call discards an
     * earlier start before the action being checked.
     */
    private fun started(): Intent? = shadowOf(TestBackend.ctx as Application).nextStartedActivity

    // ── expense tracker ──

    /** Picks cat from the add form's category menu; the menu items are the clickable nodes that take no text. */
    private fun addExpense(title: String, amt: String, cat: String) {
        type("Kharcha ka naam (jaise: Namkeen)", title)
        type("Kitne paise (₹)", amt)
        rule.onNode(hasText("Kis cheez par (category)")).performClick(); rule.waitForIdle()
        rule.onNode(hasText(cat) and hasClickAction() and !hasSetTextAction()).performClick(); rule.waitForIdle()
        tap("Save Kar Dein")
    }

    @Test fun addTwoTodayShowsTotalsAndZeroAmountIsRefused() {
        home("Meena Add")
        openTracker("Koi kharcha nahin mila")
        addExpense("Chai", "40", "Tea & Snacks")
        // Waits for the saved row before the next add, so the second form is filled only after the
        // first save has come back.
        until { has("Chai") }
        addExpense("Auto", "120", "Travel")
        until { has("Auto") }
        see("Aaj ka Kharcha • ₹160")
        see("2 items aaj")
        // Category totals cover today, largest first.
        assertTrue(texts().toString(), seq("Category Totals", "Travel", "₹120", "Tea & Snacks", "₹40"))

        // A zero amount must be refused without a save, leaving today's total at 40 + 120 = 160.
        addExpense("Pani", "0", "Other")
        see("Please enter the amount")
        see("Aaj ka Kharcha • ₹160")
        // Sorted, since the order the server returns rows in is not what this test checks.
        assertEquals(listOf("Auto", "Chai"), expenses().map { s(it, "title") }.sorted())
    }

    @Test fun searchByTextAndByDateRange() {
        home("Meena Search")
        expense("Chai", 40.0, "Tea & Snacks")
        expense("Auto", 120.0, "Travel")
        // Ten days back is outside today's totals but inside the 15-to-5-days range used later.
        expense("Diesel", 500.0, "Travel", today.minusDays(10))
        openTracker("Diesel")
        tap("Kharcha Dhoondein")
        type("Naam ya category dhoondein", "chai")
        until { has("Chai") && !has("Auto") && !has("Diesel") }
        // Nothing of today matches, so the category card goes while the search card stays open.
        type("Naam ya category dhoondein", "diesel")
        until { has("Diesel") && !has("Chai") && !has("Auto") }
        field("Naam ya category dhoondein").assertExists()

        // Clearing the search text brings both of today's entries back before the date range is
        // applied.
        type("Naam ya category dhoondein", "")
        until { has("Auto") && has("Chai") }
        // The range runs from today−15 to today−5, so only the expense dated today−10 falls inside
        // it.
        type("From", today.minusDays(15).toString())
        type("To", today.minusDays(5).toString())
        // On a timeout the screen's texts are attached to the failure to show what was shown
        // instead.
        runCatching { until { has("Diesel") && !has("Chai") && !has("Auto") } }.onFailure { throw AssertionError(texts().toString(), it) }
        // Today's total follows the filter: a range that ends five days ago counts none of today's
        // entries.
        see("Aaj ka Kharcha • ₹0")
    }

    @Test fun editExpenseChecksAmountThenSaves() {
        home("Meena Edit")
        expense("Chai", 40.0, "Tea & Snacks")
        openTracker("Chai")
        rule.onNodeWithContentDescription("Edit").performClick(); rule.waitForIdle()
        see("Edit Expense")
        type("Expense name", "Masala Chai")
        type("Amount (₹)", "0")
        tap("Save")
        // The edit dialog's refusal reads differently from the add form's "Please enter the
        // amount".
        see("Enter amount")
        type("Amount (₹)", "55")
        tap("Save")
        see("Aaj ka Kharcha • ₹55")
        assertFalse(has("Edit Expense"))
        val o = expenses().single()
        // The server keeps amounts as strings with two decimals, so 55 reads back as "55.00".
        assertEquals(listOf("Masala Chai", "55.00"), listOf(s(o, "title"), s(o, "amount")))
    }

    @Test fun deleteExpenseAfterConfirm() {
        home("Meena Delete")
        expense("Chai", 40.0, "Tea & Snacks")
        expense("Auto", 120.0, "Travel")
        openTracker("Auto")
        // Each row holds one Delete icon, so the row's title sibling picks the icon for this
        // expense.
        rule.onNode(hasContentDescription("Delete") and hasAnySibling(hasText("Auto"))).performClick(); rule.waitForIdle()
        see("\"Auto\" (₹120) will be deleted.")
        // The icon has only a content description, so this text match reaches the confirm button
        // alone; afterwards 160 − 120 leaves ₹40.
        tap("Delete")
        until { !has("Auto") }
        see("Aaj ka Kharcha • ₹40")
        assertEquals(listOf("Chai"), expenses().map { s(it, "title") })
    }

    @Test fun printExpenseReportReachesPrintManager() {
        home("Meena Print")
        expense("Chai", 40.0, "Tea & Snacks")
        expense("Auto", 120.0, "Travel")
        openTracker("Auto")
        // Cleared so the log check below sees only this print's messages.
        ShadowLog.clear()
        tap("Print Expense Report")
        // printHtml keeps its off-screen WebView; Robolectric loads no page, so the test finishes it.
        val wv = Class.forName("com.pelvabex.app.PrintKt").getDeclaredField("keepWebView")
            .apply { isAccessible = true }.get(null) as WebView
        // The shadow keeps the last HTML handed to loadDataWithBaseURL, so the report text can be
        // read even though no page loads.
        val html = shadowOf(wv).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("Expense Report (2 entries") && html.contains("Chai") && html.contains("Auto"))
        rule.runOnUiThread { shadowOf(wv).webViewClient.onPageFinished(wv, null) }
        // Robolectric's PrintManager has no print service and logs that from print().
        assertTrue(ShadowLog.getLogsForTag("PrintManager").any { it.msg.contains("print not available") })
    }

    // ── daily balance ──

    @Test fun saveDayBalanceThenReloadAndStepToIt() {
        home("Meena Balance")
        TestBackend.openMenuTile(rule, "Daily Balance")
        see("No saved days yet.")
        // Stepping back one day before typing makes the balance save under yesterday, as the
        // stored row's day confirms.
        rule.onNodeWithContentDescription("Previous day").performClick(); rule.waitForIdle()
        val labels = { rule.onAllNodes(hasSetTextAction() and hasText("Label")) }
        val amts = { rule.onAllNodes(hasSetTextAction() and hasText("Amount")) }
        // One Add line on the first section gives three label fields in order past, past, today;
        // the third pair therefore lands in today, as the saved row shows.
        rule.onAllNodes(hasText("Add line") and hasClickAction())[0].performClick(); rule.waitForIdle()
        listOf("Cash" to "1000", "Bank" to "250", "Sales" to "300").forEachIndexed { i, (l, a) ->
            labels()[i].performTextReplacement(l); amts()[i].performTextReplacement(a)
        }
        // 1000 + 250 + 300 = 1550, shown with a grouping comma.
        see("Total balance • ₹1,550")
        tap("Save Balance")
        see("Saved days (1)")
        val row = TestBackend.call { Net.api.balances() }.data!!.single()
        assertEquals(today.minusDays(1).toString(), s(row, "day"))
        assertEquals(listOf(Entry("Cash", "1000"), Entry("Bank", "250")), entriesOf(s(row, "past")))
        assertEquals(listOf(Entry("Sales", "300")), entriesOf(s(row, "today")))

        // Reopened, the editor starts today with empty lines; the arrows step to the saved day and back.
        TestBackend.openMenuTile(rule, "Expense Tracker")
        TestBackend.openMenuTile(rule, "Daily Balance")
        see("Saved days (1)")
        see(pretty(today.minusDays(1).toString()))
        // No field holds Cash yet: today's lines start empty even though yesterday is saved.
        assertFalse(rule.onAllNodes(hasSetTextAction() and hasText("Cash")).fetchSemanticsNodes().isNotEmpty())
        rule.onNodeWithContentDescription("Previous day").performClick()
        until { rule.onAllNodes(hasSetTextAction() and hasText("Cash")).fetchSemanticsNodes().isNotEmpty() }
        field("Bank").assertExists(); field("Sales").assertExists()
        rule.onNodeWithContentDescription("Next day").performClick()
        until { rule.onAllNodes(hasSetTextAction() and hasText("Cash")).fetchSemanticsNodes().isEmpty() }
        // A field whose text is today's ISO date shows that Next day has come back to today.
        field(today.toString()).assertExists()
    }

    @Test fun dayCsvNeedsPaidPlanThenHoldsTheLines() {
        home("Meena Csv")
        val day = today.toString()
        assertTrue(TestBackend.call {
            Net.api.saveBalance(day, """[{"label":"Cash","amt":"1000"},{"label":"Bank","amt":"250"}]""", """[{"label":"Sales","amt":"300"}]""")
        }.success)
        // Deleted first, so a file left by an earlier run cannot satisfy the checks.
        val f = File(TestBackend.ctx.cacheDir, "exports/balance_$day.csv").apply { delete() }
        TestBackend.openMenuTile(rule, "Daily Balance")
        see("Saved days (1)")
        // Drains every activity started so far, so the free-plan check below sees only what the
        // CSV tap starts.
        while (started() != null) Unit
        tap("CSV")
        see("CSV export is available on Pro")
        assertFalse(f.exists())
        assertNull(started())
        tap("Not now")

        TestBackend.setPaidPlan(rule)
        tap("CSV")
        // The BOM is stripped before comparing; each cell is quoted and each line is tagged Past
        // or Today.
        assertEquals(listOf("\"Type\",\"Label\",\"Amount\"", "\"Past\",\"Cash\",\"1000\"", "\"Past\",\"Bank\",\"250\"",
            "\"Today\",\"Sales\",\"300\""), f.readText().removePrefix("\uFEFF").trim().lines())
        // The started activity is a wrapper whose EXTRA_INTENT carries the actual send intent.
        val send = started()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
    }

    // ── monthly report ──

    @Test fun reportIsProOnlyThenShowsMonthFigures() {
        home("Meena Report")
        fun act(t: String, vararg kv: Pair<String, String>) =
            assertTrue(TestBackend.call { Net.api.act(t, "save", mapOf(*kv)) }.success)
        // Only the paid 500 of this invoice's 700 counts as income in the figures checked below.
        act("invoices", "invoice_no" to "INV-1", "customer" to "Ravi", "total" to "700", "paid" to "500", "remaining" to "200")
        act("works", "name" to "Ravi", "amount" to "300", "status" to "Pending")
        expense("Rent", 120.0, "Bills")
        expense("Tea", 30.0, "Tea & Snacks")
        // Last month's expense is left out of this month and becomes the whole of the month
        // stepped back to.
        expense("Old bill", 90.0, "Bills", today.minusMonths(1))
        TestBackend.waitPlan(rule)
        TestBackend.openMenuTile(rule, "Monthly Report")
        see("Monthly Report is a Pro feature")
        see("Monthly Report is available on Pro")
        // The locked report shows no figures behind its prompt.
        assertFalse(has("Income"))
        tap("Not now")

        // The report fills in after the plan changes without being reopened, which is why the
        // figures are polled.
        TestBackend.setPaidPlan(rule)
        // income = invoice paid 500 + work 300; expense = this month's 120 + 30.
        until { seq("Income", "₹800") }
        assertTrue(texts().toString(), seq("Expenses", "₹150") && seq("Profit", "₹650"))
        rule.onNodeWithContentDescription("Previous month").performClick()
        until { seq("Expenses", "₹90") }
        // Last month has no income, so its profit is 0 − 90, shown as -₹90.
        assertTrue(texts().toString(), seq("Income", "₹0") && seq("Profit", "-₹90"))
    }
}
