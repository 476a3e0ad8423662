/*
 * Draws VisibilityOff while show is true and Visibility otherwise. Because show.value is read
 * during composition, AppFieldTrailToggle flipping the same state redraws this icon. The icon has
 * no content description.
 */
package com.pelvabex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Trailing icon of the field, matching its current show state. */
@Composable
fun AppFieldTrailIcon(show: MutableState<Boolean>) {
    Icon(
        if (show.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
        null
    )
}
