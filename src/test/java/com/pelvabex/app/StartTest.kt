/*
 * MainActivity started by Robolectric runs to its first screen: welcome when logged out, home
 * when a session token is stored.
 */
package com.pelvabex.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    @After fun closeActivities() = TestBackend.closeAll()

    @Test fun loggedOutStartShowsWelcome() {
        TestBackend.start()
        Prefs.init(TestBackend.ctx)
        Prefs.logout()
        TestBackend.launch()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Log in")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun storedSessionStartsAtHome() {
        TestBackend.launchHome(rule, "Asha Verma")
    }
}
