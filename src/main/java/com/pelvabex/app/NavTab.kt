/*
 * Holds a navigation tab's displayed title and its icon.
 */
package com.pelvabex.app

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavTab(val title: String, val icon: ImageVector)
