/*
 * Builds one follow-up row from the JSON record at the given index: name as title, mobile and a
 * day label from follow_date as subtitle, and a tap that calls go with "followup".
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContactPhone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

/**
 * The lazy-list row body for a contact follow-up notification: name, plus mobile number
 * and follow-up day joined into one subtitle.
 */
internal class NotificationItemContent(
  private val items: List<JsonObject>,
  private val go: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val obj = items[index]
        val date = parseD(obj.s("follow_date"))
        val label = date?.let { dayLabel(it) }
        // Blank parts are dropped, so a missing mobile or unparseable date leaves no stray
        // separator.
        val sub = listOf(obj.s("mobile"), label ?: "")
            .filter { it.isNotBlank() }
            .joinToString(" • ")
        // Remembered per go so recomposition reuses the same lambda.
        val onClick = remember(go) { { go("followup") } }
        AlertRow(Icons.Rounded.ContactPhone, emerald, obj.s("name"), sub, onClick)
    }
}
