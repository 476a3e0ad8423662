/*
 * Detects taps on the pointer input region and ignores them, running no action.
 */
package com.pelvabex.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectEntrySheetNoopTaps() {
    detectTapGestures(onTap = { })
}
