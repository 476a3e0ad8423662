/*
 * Carries one menu item's title and subtitle, its icon, two colours, an owner flag that defaults
 * to false, and the action run on click.
 */
package com.pelvabex.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class MenuEntry(
    val title: String,
    val sub: String,
    val icon: ImageVector,
    val primaryColor: Color,
    val secondaryColor: Color,
    val owner: Boolean = false,
    val onClick: () -> Unit
)
