/*
 * Tasks, follow-ups, reminders and the notifications screen, driven through the UI from
 * home against the backend stand-in. Alarms are read from Robolectric's AlarmManager shadow,
 * posted notifications from the NotificationManager's.
 */
package com.pelvabex.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so the menu sheet's tiles and the list rows below the headers are laid out. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1400dp")
class TasksTest {
    /**
     * Empty rule: the activity is launched by TestBackend.launch, not by the rule, and closeAll
     * after each test closes it so the next test's Compose can get idle.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @After fun closeActivities() = TestBackend.closeAll()

    /**
     * Read through a getter, so each test gets the application context Robolectric set up for it
     * rather than one kept from an earlier test.
     */
    private val ctx get() = TestBackend.ctx
    /**
     * AlarmManager whose Robolectric shadow lists the scheduled alarms that alarms() reads.
     */
    private val am get() = ctx.getSystemService(AlarmManager::class.java)!!

    /** Trigger times of the alarms set now. */
    private fun alarms() = shadowOf(am).scheduledAlarms.map { it.triggerAtTime }

    /**
     * Lists every row of table t through the Api, with four empty filter arguments;
     * TestBackend.call keeps the main looper going while it waits, and data!! throws if the reply
     * has none.
     */
    private fun rows(t: String) = TestBackend.call { Net.api.list(t, "", "", "", "") }.data!!
    /**
     * Saves one row straight through the Api's save action, skipping the UI; each pair becomes a
     * form field, e.g. "title" to "Pay rent".
     */
    private fun seed(t: String, vararg kv: Pair<String, String>): JsonObject =
        TestBackend.call { Net.api.act(t, "save", mapOf(*kv)) }.data!!

    /**
     * Idles the main looper before each check, since Api replies arrive there; gives up after 10
     * seconds.
     */
    private fun until(c: () -> Boolean) = TestBackend.until(rule, c)
    /**
     * An editable node whose shown text equals label, whether that text is a label, a placeholder
     * or the typed value; field("98765") below finds the mobile box by what was typed into it.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * The one toggleable node inside the open dialog: the reminder switch in the task dialog, the
     * due-today switch in the follow-up dialog.
     */
    private fun dialogSwitch() = rule.onNode(isToggleable() and hasAnyAncestor(isDialog()))
    /**
     * Needs exactly one node with that exact text, or the lookup fails.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Tomorrow's date followed by 10:00:00, the same text form the tests read from remind_at.
     */
    private val tomorrow10 = "${dateInDays(1)} 10:00:00"
    /**
     * Recomputed on each read and compared directly with triggerAtTime, so epochOf must give the
     * same units the alarm uses.
     */
    private val tomorrow10At get() = epochOf(LocalDate.now().plusDays(1).atTime(10, 0))

    /** Signs up, launches home, seeds [rows] through the Api and opens the menu tile [tile]. */
    private fun openWith(tile: String, vararg rows: Pair<String, Array<Pair<String, String>>>) {
        // A new account for each test, so the only rows listed are the ones seeded here.
        TestBackend.launchHome(rule, "Tasha Rao")
        rows.forEach { (t, kv) -> seed(t, *kv) }
        // The tile is opened after seeding, so the rows are already there when its screen first
        // loads.
        TestBackend.openMenuTile(rule, tile)
    }

    /**
     * Builds a tasks row for openWith; remind is the full date-time text.
     */
    private fun task(title: String, remind: String) = "tasks" to arrayOf("title" to title, "remind_at" to remind)
    /**
     * Builds a followups row with a valid 10-digit mobile.
     */
    private fun follow(name: String, date: String, details: String = "") =
        "followups" to arrayOf("name" to name, "mobile" to "9876543210", "details" to details, "follow_date" to date)

    // ── Tasks ──

    @Test fun addTaskSetsItsAlarmAndEmptyTitleIsRefused() {
        openWith("My Tasks")
        TestBackend.waitText(rule, "New Task")
        click("New Task")
        TestBackend.waitText(rule, "Remind me")
        click("Save")
        // An empty title is refused on screen, before any save reaches the backend.
        TestBackend.waitText(rule, "Title is required")
        assertTrue(rows("tasks").isEmpty())

        field("Title").performTextReplacement("Call the bank")
        // Only the date is typed, so the time part of remind_at comes from the dialog's default.
        field("Date").performTextReplacement(dateInDays(1))
        click("Save")
        until { rows("tasks").isNotEmpty() }
        val t = rows("tasks").single()
        assertEquals(dateInDays(1), t.s("remind_at").take(10))
        // The expected alarm time comes from the stored remind_at, so it holds whatever default
        // time the dialog used.
        val at = epochOf(parseDt(t.s("remind_at"))!!)
        until { alarms() == listOf(at) }
        // The alarm's PendingIntent targets ReminderReceiver, and open=tasks tells it which
        // section the reminder leads to.
        val sent = shadowOf(shadowOf(am).scheduledAlarms.single().operation).savedIntent
        assertEquals(ReminderReceiver::class.java.name, sent.component!!.className)
        assertEquals("tasks", sent.getStringExtra("open"))
        TestBackend.waitText(rule, "Call the bank")
    }

    @Test fun markTaskDoneDropsItsAlarmAndReopenSetsItAgain() {
        openWith("My Tasks", task("Order stock", tomorrow10))
        TestBackend.waitText(rule, "Order stock")
        // Just listing a seeded pending task with a future reminder sets its alarm.
        until { alarms() == listOf(tomorrow10At) }

        rule.onNodeWithContentDescription("Mark as done").performClick()
        until { rows("tasks").single().s("status") == "Done" }
        until { alarms().isEmpty() }

        // Tapping "Done" brings the finished task back on screen so it can be reopened.
        click("Done")
        TestBackend.waitText(rule, "Order stock")
        rule.onNodeWithContentDescription("Mark as open").performClick()
        until { rows("tasks").single().s("status") == "Pending" }
        until { alarms() == listOf(tomorrow10At) }
    }

    @Test fun editTaskTurningReminderOffClearsItAndItsAlarm() {
        openWith("My Tasks", task("Renew licence", tomorrow10))
        TestBackend.waitText(rule, "Renew licence")
        until { alarms() == listOf(tomorrow10At) }

        click("Renew licence")
        TestBackend.waitText(rule, "Edit Task")
        // The seeded task has a reminder, so one tap turns it off.
        dialogSwitch().performClick()
        field("Title").performTextReplacement("Renew shop licence")
        click("Save")
        until { rows("tasks").single().s("title") == "Renew shop licence" }
        // A reminder turned off is stored as an empty remind_at, not removed.
        assertEquals("", rows("tasks").single().s("remind_at"))
        until { alarms().isEmpty() }
        TestBackend.waitText(rule, "No reminder")
    }

    @Test fun deleteTaskRemovesItAndItsAlarm() {
        openWith("My Tasks", task("Old chore", tomorrow10))
        TestBackend.waitText(rule, "Old chore")
        until { alarms().isNotEmpty() }

        rule.onNodeWithContentDescription("Delete").performClick()
        TestBackend.waitText(rule, "Delete task?")
        click("Delete")
        until { rows("tasks").isEmpty() }
        // The empty-list text appears once the last task is gone.
        TestBackend.waitText(rule, "All clear")
        until { alarms().isEmpty() }
    }

    // ── Follow-ups ──

    @Test fun addFollowUpDueTodayAndShortMobileIsRefused() {
        openWith("Follow Up")
        TestBackend.waitText(rule, "New Follow Up")
        click("New Follow Up")
        TestBackend.waitText(rule, "Customer Name")
        field("e.g. Rajesh Sharma").performTextReplacement("Meena Rao")
        // Five digits fails the 10-digit check, so the Add tap saves nothing.
        field("10-digit mobile").performTextReplacement("98765")
        click("Add →")
        TestBackend.waitText(rule, "Please enter a valid 10-digit mobile number")
        assertTrue(rows("followups").isEmpty())

        field("98765").performTextReplacement("9876543210")
        // The switch fills the follow-up date with today; the wait below looks for an editable
        // field showing that date.
        dialogSwitch().performClick()
        until { rule.onAllNodes(hasSetTextAction() and hasText(dateInDays(0))).fetchSemanticsNodes().isNotEmpty() }
        click("Add →")
        until { rows("followups").isNotEmpty() }
        val f = rows("followups").single()
        // A new follow-up is stored as Pending.
        assertEquals(listOf("Meena Rao", "9876543210", dateInDays(0), "Pending"),
            listOf(f.s("name"), f.s("mobile"), f.s("follow_date"), f.s("status")))
        TestBackend.waitText(rule, "Due ${dateInDays(0)}")
    }

    @Test fun markFollowUpDone() {
        openWith("Follow Up", follow("Arun Das", dateInDays(0)))
        TestBackend.waitText(rule, "Mark done")
        click("Mark done")
        until { rows("followups").single().s("status") == "Done" }
    }

    @Test fun deleteFollowUp() {
        openWith("Follow Up", follow("Arun Das", dateInDays(0)))
        TestBackend.waitText(rule, "Arun Das")
        rule.onNodeWithContentDescription("Delete").performClick()
        TestBackend.waitText(rule, "Delete this follow-up?")
        click("Delete")
        until { rows("followups").isEmpty() }
        TestBackend.waitText(rule, "No follow-ups yet")
    }

    // ── Notifications and reminders ──

    @Test fun notificationsListDueTaskAndFollowUpAndOpenTheirSections() {
        TestBackend.launchHome(rule, "Nita Bell")
        // Due at today's midnight, so it counts as due now; the task below is only due tomorrow.
        seed("tasks", "title" to "Pay rent", "remind_at" to "${dateInDays(0)} 00:00:00")
        seed("tasks", "title" to "Later job", "remind_at" to tomorrow10)
        seed("followups", "name" to "Meena Rao", "mobile" to "9876543210", "details" to "Send quote", "follow_date" to dateInDays(0))
        val bell = { rule.onAllNodesWithContentDescription("Notifications").onFirst().performClick() }

        bell()
        TestBackend.waitText(rule, "Follow-ups due")
        // Two due: the task Pay rent and the follow-up for Meena Rao; Later job stays off the
        // list.
        TestBackend.waitText(rule, "2 due now")
        assertTrue(rule.onAllNodes(hasText("Later job")).fetchSemanticsNodes().isEmpty())
        // Tapping a due task opens the tasks section, known by its heading text.
        click("Pay rent")
        TestBackend.waitText(rule, "You're on track today")

        bell()
        TestBackend.waitText(rule, "Follow-ups due")
        click("Meena Rao — Send quote")
        TestBackend.waitText(rule, "Stay in touch, close the loop")
    }

    @Test fun reminderPostsNotificationAndHistoryThatOpenItsSection() {
        TestBackend.signUp("Rina Alert")
        // The same kind of intent an alarm delivers, sent straight to ReminderReceiver with
        // made-up id 7.
        ctx.sendBroadcast(Intent(ctx, ReminderReceiver::class.java).putExtra("id", 7)
            .putExtra("title", "Call the bank").putExtra("body", "Loan papers").putExtra("open", "tasks"))
        // Runs the queued broadcast so the receiver has posted before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val n = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Call the bank", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Loan papers", n.extras.getString(Notification.EXTRA_TEXT))
        // Each reminder is also written to NotifLog with its section as type, and counts as
        // unread.
        val h = NotifLog.items.single()
        assertEquals(listOf("Call the bank", "Loan papers", "tasks"), listOf(h.title, h.body, h.type))
        assertEquals(1, NotifLog.unread)

        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // Launching with the notification's own intent must land on the tasks section.
        TestBackend.launch(open)
        TestBackend.waitText(rule, "You're on track today", 15_000)
    }

    @Test fun bootSetsStoredFutureAlarmsAgain() {
        TestBackend.signUp("Bo Boot")
        seed("tasks", "title" to "Future", "remind_at" to tomorrow10)
        seed("tasks", "title" to "Past", "remind_at" to "${dateInDays(-1)} 10:00:00")
        seed("followups", "name" to "Ravi", "mobile" to "9876543210", "follow_date" to dateInDays(2))
        TestBackend.launch()
        // Follow-ups alarm at 09:00 on their date; the task from yesterday gets no alarm.
        val want = listOf(tomorrow10At, epochOf(LocalDate.now().plusDays(2).atTime(9, 0)))
        until { alarms().sorted() == want }

        // A restart drops every alarm.
        shadowOf(am).scheduledAlarms.forEach { am.cancel(it.operation!!) }
        assertTrue(alarms().isEmpty())
        // Boot broadcast: whatever the app registered for it must set the stored future alarms
        // again without any screen open.
        ctx.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // Checked once right after idling, with no wait, so the alarms must be set again within
        // that idle.
        assertEquals(want, alarms().sorted())
    }
}
