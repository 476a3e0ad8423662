/*
 * Renders the form for adding or editing one ledger entry: a heading, amount, note and date
 * fields, an error line and a save button. Every value lives in MutableState holders owned by the
 * caller, and the fields write straight into them. The save button's handler comes from saveClick,
 * which gets those same holders together with customerId, k and entry. The loading flag switches
 * the button label to a spinner.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

/**
 * A null entry means a new entry is being added, so no Delete button is shown. The gave flag only
 * picks the heading text.
 */
@Composable
fun EntrySheetFields(focus: FocusRequester, col: Color, gave: Boolean,
                     entry: JsonObject?, onClose: () -> Unit,
                     confirmDel: MutableState<Boolean>,
                     amt: MutableState<String>, note: MutableState<String>,
                     date: MutableState<String>, err: MutableState<String?>,
                     scope: CoroutineScope,
                     loading: MutableState<Boolean>, customerId: String,
                     k: String, onSaved: () -> Unit) {
    // navigationBarsPadding and imePadding keep the form and its save button above the system
    // navigation bar and the on-screen keyboard.
    Column(Modifier.padding(horizontal = 20.dp, vertical = 20.dp)
        .navigationBarsPadding().imePadding(),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the heading fill the free space, which pushes Delete and the close
            // icon to the right edge.
            Text(if (gave) "You gave" else "You got", Modifier.weight(1f), color = col,
                fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            // Only an existing entry can be deleted
            if (entry != null) {
                // This button only sets confirmDel to true and deletes nothing by itself.
                TextButton(EntrySheetConfirmDelOn(confirmDel)) { Text("Delete") }
            }
            IconButton(onClose) { Icon(Icons.Default.Close, null) }
        }
        // The focus requester is attached here, so the caller can move focus to the amount field.
        // The Decimal keyboard only changes the keys offered; EntrySheetAmtFilter keeps digits and
        // points only.
        OutlinedTextField(amt.value, EntrySheetAmtFilter(amt), Modifier.fillMaxWidth().focusRequester(focus),
            textStyle = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.ExtraBold),
            label = { Text("Amount") }, prefix = { Text("₹ ") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true,
            shape = RoundedCornerShape(16.dp), colors = fieldColors())
        OutlinedTextField(note.value, EntrySheetNoteLimit(note), Modifier.fillMaxWidth(),
            label = { Text("Note (optional)") }, singleLine = true,
            shape = RoundedCornerShape(16.dp), colors = fieldColors())
        // DateField hands back a string, which is stored unchanged in date.
        DateField("Date", date.value, EntrySheetDateSetter(date), Modifier.fillMaxWidth())
        // The error line is shown only while err holds a non-null message.
        err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The whole rounded row acts as the button, filled with the same color as the heading.
        Row(Modifier.fillMaxWidth().height(54.dp).clip(RoundedCornerShape(16.dp))
            .background(col).bounceClick(EntrySheetSaveAction(scope, amt, err, loading, customerId, k, entry, onSaved, note, date)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center) {
            // The spinner takes the place of the SAVE label whenever loading is true.
            if (loading.value) CircularProgressIndicator(Modifier.size(22.dp),
                strokeWidth = 2.5.dp, color = Color.White)
            else Text("SAVE", color = Color.White, fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium)
        }
    }
}
