/*
 * Builds the follow-up form dialog, used both to create a new entry (row is null) and to edit an
 * existing one. Each field's text lives in a remembered MutableState seeded from the row, and
 * small callback classes write edits back into those states. The primary button hands every state,
 * the row and both callbacks to FollowDialogSaveClick. That class validates and saves, then calls
 * onSaved or onClose or fills errState. Errors appear in an animated banner above the fields.
 */
package com.pelvabex.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

@Composable
internal fun FollowDialog(row: JsonObject?, onSaved:()->Unit, onClose:()->Unit) {
    // The states are remembered without keys, so they are seeded only once; passing a different
    // row to a dialog already on screen does not reset the fields.
    val nameState    = remember { mutableStateOf(row?.s("name") ?: "") }
    val mobileState  = remember { mutableStateOf(row?.s("mobile") ?: "") }
    val detailsState = remember { mutableStateOf(row?.s("details") ?: "") }
    // The date toggle starts on only when the row has a non-blank follow_date; a new entry (row
    // null) starts with it off.
    val dateOnState  = remember { mutableStateOf(!row?.s("follow_date").isNullOrBlank()) }
    // Only the text before the first space of follow_date is kept, so a value of the form "D T"
    // fills the field with "D"; with no row or no follow_date it falls back to dateInDays(0).
    val dateState    = remember { mutableStateOf(row?.s("follow_date")?.split(" ")?.first() ?: dateInDays(0)) }
    val loadingState = remember { mutableStateOf(false) }
    val errState     = remember { mutableStateOf("") }
    val scope        = rememberCoroutineScope()

    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        Row(Modifier.fillMaxWidth().padding(20.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(if (row==null) "New Follow-up" else "Edit Follow-up",
                    color = Theme.Text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text("Schedule your next client interaction",
                    color = Theme.TextMuted, fontSize = 12.sp)
            }
            IconBtn("CloseToken", Theme.TextMuted, onClose)
        }
        HorizontalDivider(color = Theme.Border)
        Spacer(Modifier.height(8.dp))

        // The banner shows whenever errState is non-empty; in this dialog only
        // FollowDialogSaveClick writes to it.
        AnimatedVisibility(errState.value.isNotEmpty()) {
            FormError(errState.value)
        }

        Column(Modifier.padding(20.dp, vertical = 8.dp)) {
            FormLabel("Customer Name")
            F3Field(value = nameState.value, onValueChange = NameFieldChange(nameState),
                placeholder = "e.g. Rajesh Sharma", leadingIcon = Icons.Default.Person)
            Spacer(Modifier.height(12.dp))
            FormLabel("Mobile Number")
            F3Field(value = mobileState.value, onValueChange = MobileFieldChange(mobileState),
                placeholder = "10-digit mobile", leadingIcon = Icons.Default.Phone,
                keyboardType = KeyboardType.Phone)
            Spacer(Modifier.height(12.dp))
            FormLabel("Follow-up Details")
            F3Field(value = detailsState.value, onValueChange = DetailsFieldChange(detailsState),
                placeholder = "Enter your remarks...", singleLine = false, maxLines = 3)
            Spacer(Modifier.height(12.dp))

            F3Toggle("Schedule Follow-up date", Icons.Default.DateRange, dateOnState.value, DateOnChange(dateOnState))

            // Hiding the date field does not clear dateState; instead, the save step sends an
            // empty follow_date whenever the toggle is off.
            AnimatedVisibility(dateOnState.value) {
                Column {
                    Spacer(Modifier.height(12.dp))
                    FormLabel("Date")
                    F3Field(value = dateState.value, onValueChange = DateFieldChange(dateState),
                        placeholder = pyDate(), leadingIcon = Icons.Default.DateRange)
                }
            }
            Spacer(Modifier.height(16.dp))
        }

        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            F3BtnOutline("Cancel", Modifier.weight(1f), onClose)
            // The label depends on row: "Add" for a new entry, "Update" for an edit. loadingState
            // is passed to the button and is true while the save request runs.
            F3BtnPrimary(if (row==null) "Add" else "Update",
                Modifier.weight(1f), loadingState.value, rightIcon = "→",
                onClick = FollowDialogSaveClick(scope, nameState, errState, mobileState, row, onSaved, onClose, loadingState, detailsState, dateOnState, dateState))
        }
    }
}
