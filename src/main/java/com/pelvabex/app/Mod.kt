/*
 * Describes one record module: its form fields, which field keys supply a list row's title,
 * subtitles, amount and status, and its status filters.
 */
package com.pelvabex.app

import androidx.compose.ui.graphics.vector.ImageVector

data class Mod(
    val kind: String,
    val title: String,
    val icon: ImageVector,
    val fields: List<FormField>,
    val titleKey: String,
    val subKeys: List<String> = emptyList(),
    val amountKey: String? = null,
    val statusKey: String? = null,
    val filters: List<String> = emptyList(),
    val filterLabel: String = "All Status",
    val quickStatus: Boolean = false
)
