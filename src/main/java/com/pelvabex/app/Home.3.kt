/*
 * Builds two small Compose pieces: a private stat card that stacks a gradient icon, a counting
 * number and a caption inside a Panel, and an error column whose button hands presses to the
 * caller's retry callback.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// Padded panel with a gradient icon, a counting value and a title.
@Composable
private fun StatCard(title: String, value: Double, prefix: String, icon: ImageVector, c1: Color, c2: Color, modifier: Modifier) {
    Panel(modifier) {
        Column(Modifier.padding(16.dp)) {
            GradientIcon(icon, c1, c2, 44.dp)
            Spacer(Modifier.height(14.dp))
            // CountUp gets the raw Double and the prefix separately, and the headline style makes
            // the number larger than the caption below it.
            CountUp(value, prefix, MaterialTheme.typography.headlineSmall)
            Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Centred error message with a retry button.
@Composable
fun ErrorBox(msg: String?, retry: () -> Unit) {
    // Top arrangement keeps the content at the top of the space, so only the horizontal alignment
    // centres it.
    Column(Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        GradientIcon(Icons.Rounded.CloudOff, slate, Color(0xFF334155), 76.dp)
        // A null message falls back to the generic text, so the box never shows an empty line.
        Text(msg ?: "Something went wrong", Modifier.padding(16.dp))
        // The button only invokes retry, so reloading and clearing the error stay with the caller.
        Button(onClick = retry, shape = RoundedCornerShape(16.dp)) { Text("Try again") }
    }
}
