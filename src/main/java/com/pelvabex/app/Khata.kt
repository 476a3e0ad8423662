/*
 * The khata (credit book). KhataScreen lists the customers with what you will get and give,
 * CustomerLedger shows one customer's entries with a running balance, CustomerDialog adds or edits
 * a customer and EntrySheet records one "you gave" or "you got" entry. khata.php answers
 * op=list with {customers:[{id,name,phone,due_date,balance}], get, give} and op=entries with
 * {customer:{...}, entries:[{id,customer_id,date,kind,amount,note}]}; balance = gave - got, so a
 * positive balance is money you will get.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Contacts
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Print
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.LocalDate
import kotlin.math.abs

// Customer balance from the list row; positive = you will get.
private fun bal(c: JsonObject) = c.s("balance").toDoubleOrNull() ?: 0.0

@Composable
fun KhataScreen() {
    val ctx = LocalContext.current
    // A null response means the first fetch has not finished; reload refetches the list.
    val res = remember { mutableStateOf<ApiRes<JsonObject>?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val q = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf("All") }
    val openCust = remember { mutableStateOf<JsonObject?>(null) }
    var showAdd by remember { mutableStateOf(false) }
    LaunchedEffect(reload.intValue) { res.value = safe { khataListFetch() } }
    // An open customer replaces the list until its ledger is closed; changes there reload the list.
    val open = openCust.value
    if (open != null) { CustomerLedger(open, onClose = { openCust.value = null }, onChanged = { reload.intValue++ }); return }

    val data = res.value?.data
    val all = data?.getAsJsonArray("customers")?.map { it.asJsonObject } ?: emptyList()
    val get = data?.s("get")?.toDoubleOrNull() ?: 0.0
    val give = data?.s("give")?.toDoubleOrNull() ?: 0.0
    // Search matches name or phone; the chips split customers by the sign of their balance.
    val t = q.value.trim()
    val shown = all.filter { (it.s("name").contains(t, ignoreCase = true) || it.s("phone").contains(t)) &&
        when (filter.value) { "You will get" -> bal(it) > 0.004; "You will give" -> bal(it) < -0.004; else -> true } }

    Box(Modifier.fillMaxSize()) {
        // The 100 dp bottom padding keeps the last row clear of the floating button.
        LazyColumn(contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Khata", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
                    IconButton(KhataReportPrint(ctx, all, get, give)) { Icon(Icons.Rounded.Print, "Print") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    KhataTotal("You will get", get, KRed, Modifier.weight(1f))
                    KhataTotal("You will give", give, KGreen, Modifier.weight(1f))
                }
            }
            KhataSearchItem(q, filter)(this)
            when {
                res.value == null -> item { Loading() }
                data == null -> KhataErrorItem(res, reload)(this)
                shown.isEmpty() -> item { EmptyState(Icons.Rounded.MenuBook, if (all.isEmpty()) "No customers yet" else "No customers found",
                    if (all.isEmpty()) "Tap Add Customer to start a khata" else "Try another search or filter") }
                else -> items(shown, key = KhataItemId) { c ->
                    val b = bal(c)
                    Panel(Modifier.fillMaxWidth().clickable(onClick = KhataOpenCustomer(c, openCust))) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(c.s("name"), fontWeight = FontWeight.Bold, maxLines = 1)
                                Text(c.s("phone").ifBlank { "No phone" }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                if (c.s("due_date").isNotBlank()) Text("Due ${shortDate(c.s("due_date"))}", color = KRed, style = MaterialTheme.typography.labelSmall)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(rs(abs(b)), color = balColor(b), fontWeight = FontWeight.ExtraBold)
                                Text(if (b > 0.004) "You will get" else if (b < -0.004) "You will give" else "Settled",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }
        // Adding is allowed while the plan has room for another customer, else the paywall shows.
        GradientFab("Add Customer", Icons.Rounded.PersonAdd, Modifier.align(Alignment.BottomEnd).padding(20.dp)) {
            if (PlanState.canAdd("customers")) showAdd = true else Paywall.limit("customers")
        }
    }
    // A new customer opens straight into its ledger.
    if (showAdd) CustomerDialog(null, onSaved = { showAdd = false; openCust.value = it; reload.intValue++ }, onClose = { showAdd = false })
}

@Composable
private fun KhataTotal(label: String, v: Double, col: Color, modifier: Modifier) {
    Panel(modifier) {
        Column(Modifier.padding(16.dp)) {
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Text(rs(v), color = col, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        }
    }
}

/**
 * One customer's entries, newest first, each with the balance after it. The header calls, sends
 * reminders, prints, edits or deletes the customer and sets the due date; the two bottom buttons
 * open the entry sheet. onChanged tells the list to reload.
 */
@Composable
fun CustomerLedger(customer: JsonObject, onClose: () -> Unit, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val id = customer.s("id")
    val res = remember { mutableStateOf<ApiRes<JsonObject>?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val tab = remember { mutableIntStateOf(0) }
    // "" = sheet closed, else "gave" / "got"; editEntry is null for a new entry.
    val sheetKind = remember { mutableStateOf("") }
    val editEntry = remember { mutableStateOf<JsonObject?>(null) }
    val showEdit = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    LaunchedEffect(reload.intValue) { res.value = safe { CustomerEntriesRequest(id)() } }
    BackHandler(onBack = onClose)

    // The reply's customer is newer than the list row after an edit or a due-date change.
    val data = res.value?.data
    val c = data?.getAsJsonObject("customer") ?: customer
    val name = c.s("name"); val phone = c.s("phone")
    val entries = data?.getAsJsonArray("entries")?.map { it.asJsonObject } ?: emptyList()
    fun amount(e: JsonObject) = e.s("amount").toDoubleOrNull() ?: 0.0
    // Running balance in date-then-id order: gave adds, got subtracts; b is the balance after all.
    val running = HashMap<String, Double>()
    val ordered = entries.sortedWith(compareBy<JsonObject>(RunningDateKey, CustomerLedgerRunningIdKey))
    val b = ordered.fold(0.0) { acc, e -> (acc + if (e.s("kind") == "gave") amount(e) else -amount(e)).also { running[e.s("id")] = it } }
    val tabs = listOf("All", "You gave", "You got")
    val rows = entries.filter { tab.intValue == 0 || it.s("kind") == (if (tab.intValue == 1) "gave" else "got") }
        .sortedWith(compareBy<JsonObject>(LedgerDateSortKey, LedgerIdSortKey).reversed())
    val changed = { reload.intValue++; onChanged() }
    val setDue = KhataLaunchUpdate(scope, changed, id)
    var due by remember(c.s("due_date")) { mutableStateOf(c.s("due_date")) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClose) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
                Column(Modifier.weight(1f)) {
                    Text(name, fontWeight = FontWeight.ExtraBold, maxLines = 1, style = MaterialTheme.typography.titleLarge)
                    if (phone.isNotBlank()) Text(phone, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                IconButton(CustomerLedgerShowEdit(showEdit)) { Icon(Icons.Rounded.Edit, "Edit") }
                IconButton(CustomerLedgerConfirmDelete(confirmDelete)) { Icon(Icons.Rounded.Delete, "Delete", tint = KRed) }
            }
            Panel(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) { Column(Modifier.padding(16.dp)) {
                Text(if (b > 0.004) "You will get" else if (b < -0.004) "You will give" else "Settled",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Text(rs(abs(b)), color = balColor(b), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    TextButton(CustomerLedgerPhoneDial(ctx, phone)) { Icon(Icons.Rounded.Call, null); Text(" Call") }
                    TextButton(KhataReminderAction(phone, ctx, b, name)) { Icon(Icons.AutoMirrored.Rounded.Chat, null); Text(" WhatsApp") }
                    TextButton(KhataSmsAction(phone, ctx, name, b)) { Icon(Icons.Rounded.Sms, null); Text(" SMS") }
                    TextButton(KhataLedgerPrintAction(ctx, name, phone, ordered, b)) { Icon(Icons.Rounded.Print, null); Text(" Print") }
                }
                // A picked date or a clear is sent at once with set_due, then ledger and list reload;
                // typed text is sent once it reads as a date.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    DateField("Payment due date", due, { due = it; if (it.isEmpty() || parseD(it) != null) setDue(it) }, Modifier.weight(1f))
                    if (due.isNotBlank()) IconButton({ due = ""; setDue("") }) { Icon(Icons.Rounded.Close, "Clear due date") }
                }
            } }
            TabRow(tab.intValue, Modifier.padding(top = 8.dp)) { CustomerLedgerTabs(tabs, tab) }
            Row(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
                Text("Entries", Modifier.weight(1.4f), style = MaterialTheme.typography.labelMedium)
                Text("You gave", Modifier.weight(1f), color = KRed, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
                Text("You got", Modifier.weight(1f), color = KGreen, textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium)
            }
            LazyColumn(Modifier.weight(1f)) {
                when {
                    res.value == null -> item { Loading() }
                    data == null -> KhataErrorItem(res, reload)(this)
                    rows.isEmpty() -> item { Text("No entries yet", Modifier.fillMaxWidth().padding(32.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center) }
                    // Tapping a row opens it in the entry sheet for editing.
                    else -> items(rows, key = { it.s("id") }) { e ->
                        Column(Modifier.fillMaxWidth().clickable(onClick = EditEntryAction(e, editEntry, sheetKind))) {
                            LedgerEntryRow(e.s("kind") == "gave", amount(e), e, running)
                            HorizontalDivider()
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(CustomerLedgerNewGave(sheetKind, editEntry), Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = KRed, contentColor = Color.White)) { Text("YOU GAVE ₹", fontWeight = FontWeight.ExtraBold) }
                Button(CustomerLedgerNewGot(sheetKind, editEntry), Modifier.weight(1f).height(52.dp), shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = KGreen, contentColor = Color.White)) { Text("YOU GOT ₹", fontWeight = FontWeight.ExtraBold) }
            }
        }
        if (sheetKind.value != "") EntrySheet(id, sheetKind.value, editEntry.value,
            onClose = { sheetKind.value = ""; editEntry.value = null },
            onSaved = { sheetKind.value = ""; editEntry.value = null; changed() })
    }
    if (showEdit.value) CustomerDialog(c, onSaved = { showEdit.value = false; changed() }, onClose = { showEdit.value = false })
    // Confirming deletes the customer with its entries, reloads the list and closes the ledger.
    if (confirmDelete.value) AlertDialog(onDismissRequest = CustomerLedgerDismissDelete(confirmDelete),
        confirmButton = { TextButton(ConfirmDeleteClick(scope, onChanged, onClose, id, confirmDelete)) { Text("Delete", color = KRed) } },
        dismissButton = { TextButton(CustomerLedgerDismissDelete(confirmDelete)) { Text("Cancel") } },
        icon = { Icon(Icons.Rounded.Delete, null, tint = KRed) },
        title = { Text("Delete $name?") }, text = { Text("The customer and all their entries will be removed.") },
        shape = RoundedCornerShape(28.dp))
}

/**
 * Adds a customer when customer is null, else edits it. A picked contact's number fills the phone
 * field; the picked row is granted to the app, so no contacts permission is needed.
 */
@Composable
fun CustomerDialog(customer: JsonObject?, onSaved: (JsonObject) -> Unit, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(customer?.s("name") ?: "") }
    val phone = remember { mutableStateOf(customer?.s("phone") ?: "") }
    val due = remember { mutableStateOf(customer?.s("due_date") ?: "") }
    val err = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        r.data?.data?.let { uri ->
            ctx.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
                ?.use { cur -> if (cur.moveToFirst()) phone.value = cur.getString(0) ?: "" }
        }
    }
    FullDialog(if (customer == null) "Add Customer" else "Edit Customer", onClose, {
        BigButton("Save", loading.value, CustomerDialogSaveClick(scope, name, err, phone, customer, onSaved, onClose, loading, due))
    }) {
        OutlinedTextField(name.value, CustomerDialogNameChange(name), Modifier.fillMaxWidth(), label = { Text("Name *") },
            leadingIcon = { Icon(Icons.Rounded.Person, null) }, singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
        OutlinedTextField(phone.value, CustomerDialogPhoneChange(phone), Modifier.fillMaxWidth(), label = { Text("Mobile") },
            leadingIcon = { Icon(Icons.Rounded.Phone, null) },
            trailingIcon = { IconButton(CustomerDialogContactsPick(picker, ctx)) { Icon(Icons.Rounded.Contacts, "Pick from contacts") } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true,
            shape = RoundedCornerShape(18.dp), colors = fieldColors())
        Row(verticalAlignment = Alignment.CenterVertically) {
            DateField("Payment due date", due.value, CustomerDialogDueChange(due), Modifier.weight(1f))
            if (due.value.isNotBlank()) IconButton(CustomerDialogDueClear(due)) { Icon(Icons.Rounded.Close, "Clear due date") }
        }
        err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Bottom sheet over the ledger for one entry of kind k ("gave" / "got"); entry is null for a new
 * one, which starts dated today. A tap on the dimmed area closes it, taps on the sheet do not.
 */
@Composable
fun EntrySheet(customerId: String, k: String, entry: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val focus = remember { FocusRequester() }
    val amt = remember { mutableStateOf(entry?.s("amount") ?: "") }
    val note = remember { mutableStateOf(entry?.s("note") ?: "") }
    val date = remember { mutableStateOf(entry?.s("date") ?: LocalDate.now().toString()) }
    val err = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    val confirmDel = remember { mutableStateOf(false) }
    val gave = k == "gave"
    LaunchedEffect(Unit) { focus.requestFocus() }
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).pointerInput(Unit) { detectEntrySheetTaps(onClose) }) {
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)).background(MaterialTheme.colorScheme.surface)
            .pointerInput(Unit) { detectEntrySheetNoopTaps() }) {
            EntrySheetFields(focus, if (gave) KRed else KGreen, gave, entry, onClose, confirmDel, amt, note, date, err,
                scope, loading, customerId, k, onSaved)
        }
    }
    if (confirmDel.value && entry != null) AlertDialog(onDismissRequest = EntrySheetCancel(confirmDel),
        confirmButton = { TextButton(EntrySheetDelete(scope, onSaved, entry, confirmDel)) { Text("Delete", color = KRed) } },
        dismissButton = { TextButton(EntrySheetCancel(confirmDel)) { Text("Cancel") } },
        title = { Text("Delete this entry?") }, shape = RoundedCornerShape(28.dp))
}

/** Reminder message for a pending amount b, signed with the shop name when one is set. */
fun reminderText(name: String, b: Double): String {
    val shop = AppState.settings.s("shop_name")
    return "Hello $name, a payment of ${rs(b)} is pending" + (if (shop.isNotBlank()) " at $shop" else "") +
        ". Please pay at your earliest convenience. Thank you!"
}

/**
 * Whether a reminder can go out; if not, a toast tells why. Phone is checked first; values of b at
 * or below 0.004, e.g. 0.003, are treated as nothing pending.
 */
fun canRemind(ctx: Context, phone: String, b: Double): Boolean {
    val why = if (phone.isBlank()) "Add a mobile number first" else if (b <= 0.004) "Nothing is pending from this customer" else return true
    Toast.makeText(ctx, why, Toast.LENGTH_SHORT).show()
    return false
}

// Opens the SMS app with the number and text filled in; ACTION_SENDTO needs no SMS permission.
fun sendSms(ctx: Context, phone: String, text: String) {
    try {
        val num = phone.filter { it.isDigit() || it == '+' }
        ctx.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$num")).putExtra("sms_body", text)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Exception) { Toast.makeText(ctx, "Could not open the SMS app", Toast.LENGTH_SHORT).show() }
}

/**
 * Printable ledger body: entries in the order given (the ledger passes them oldest first) with the
 * balance after each, then the final balance b.
 */
fun ledgerHtml(name: String, phone: String, entries: List<JsonObject>, b: Double): String {
    var run = 0.0
    val rows = entries.joinToString("") { e ->
        val a = e.s("amount").toDoubleOrNull() ?: 0.0
        val gave = e.s("kind") == "gave"
        run += if (gave) a else -a
        "<tr><td>${esc(shortDate(e.s("date")))}</td><td>${esc(e.s("note"))}</td><td class='r'>${if (gave) rs(a) else ""}</td>" +
            "<td class='r'>${if (gave) "" else rs(a)}</td><td class='r'>${rs(run)}</td></tr>"
    }
    return "<h2>Khata: ${esc(name)}</h2><div class='muted'>${esc(phone)}</div>" +
        "<table><tr><th>Date</th><th>Note</th><th class='r'>You gave</th><th class='r'>You got</th><th class='r'>Balance</th></tr>$rows</table>" +
        "<h3>${if (b < 0) "You will give" else "You will get"}: ${rs(abs(b))}</h3>"
}

/** Printable list of all customers with their balances and the get / give totals. */
fun khataReportHtml(all: List<JsonObject>, get: Double, give: Double): String {
    val rows = all.joinToString("") { c ->
        val b = bal(c)
        "<tr><td>${esc(c.s("name"))}</td><td>${esc(c.s("phone"))}</td><td>${esc(shortDate(c.s("due_date")))}</td>" +
            "<td class='r'>${if (b > 0) rs(b) else ""}</td><td class='r'>${if (b < 0) rs(-b) else ""}</td></tr>"
    }
    return "<h2>Khata Report</h2><table><tr><th>Customer</th><th>Phone</th><th>Due date</th><th class='r'>You will get</th>" +
        "<th class='r'>You will give</th></tr>$rows<tr><th colspan='3'>Total</th><th class='r'>${rs(get)}</th><th class='r'>${rs(give)}</th></tr></table>"
}
