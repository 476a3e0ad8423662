/*
 * Draws one Material tab per label and stores the chosen index in a shared MutableIntState, so a
 * click writes its index and every tab re-reads it to set selection and bold text.
 */
package com.pelvabex.app

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun CustomerLedgerTabs(
    tabs: List<String>,
    tab: MutableIntState
) {
    tabs.forEachIndexed { i, t ->
        Tab(selected = tab.intValue == i, onClick = { tab.intValue = i },
            text = { Text(t, fontWeight = if (tab.intValue == i) FontWeight.Bold else FontWeight.Normal) })
    }
}
