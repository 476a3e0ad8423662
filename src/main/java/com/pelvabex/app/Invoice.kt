/*
 * The invoice side of GenericList: the LineItem model, the invoice form (customer, line items typed
 * or picked from the rate list, subtotal, tax from the tax_rate setting, total, paid, status), the
 * viewer opened by tapping an invoice, and the printable page with the shop's UPI QR. Line items
 * travel as one JSON string under "items", with the quantity stored as "qty".
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** One invoice line; secondValue is the quantity. */
data class LineItem(
    val desc: String = "",
    @field:SerializedName("qty") val secondValue: String = "1",
    val rate: String = ""
) {
    /** Quantity times rate; text that does not parse counts as 0. Not serialised (no field). */
    val amount: Double get() = (secondValue.toDoubleOrNull() ?: 0.0) * (rate.toDoubleOrNull() ?: 0.0)
}

/** The lines stored in an invoice row's items text; text that does not parse gives none. */
fun lineItems(r: JsonObject): List<LineItem> =
    runCatching { Gson().fromJson(r.s("items"), Array<LineItem>::class.java)?.toList() }.getOrNull() ?: emptyList()

private fun num(r: JsonObject, k: String) = r.s(k).toDoubleOrNull() ?: 0.0

/** What is still to pay: the stored remaining, else total less paid. */
private fun dueOf(r: JsonObject): Double = r.s("remaining").toDoubleOrNull() ?: (num(r, "total") - num(r, "paid"))

/** A label with its amount at the right end, bold for the total. */
@Composable
private fun TotalLine(label: String, v: Double, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(inr(f2(v)), fontWeight = if (bold) FontWeight.ExtraBold else FontWeight.SemiBold)
    }
}

/** One editable line: description with a remove button, then quantity, rate and the line amount. */
@Composable
private fun LineItemRow(items: SnapshotStateList<LineItem>, i: Int, li: LineItem) {
    val decimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(li.desc, ItemDescChanged(items, i, li), Modifier.weight(1f), label = { Text("Item ${i + 1}") }, singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
            IconButton(ItemRemove(items, i)) { Icon(Icons.Rounded.Close, "Remove item") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(li.secondValue, ItemSecondFieldChanged(items, i, li), Modifier.weight(1f), label = { Text("Qty") }, singleLine = true, keyboardOptions = decimal, shape = RoundedCornerShape(18.dp), colors = fieldColors())
            OutlinedTextField(li.rate, ItemThirdFieldChanged(items, i, li), Modifier.weight(1f), label = { Text("Rate") }, singleLine = true, keyboardOptions = decimal, shape = RoundedCornerShape(18.dp), colors = fieldColors())
            Text(inr(f2(li.amount)), Modifier.weight(1f), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Adds (row == null) or edits an invoice. A new invoice starts with one empty line and status
 * Draft. Totals follow the lines as they are typed; tax is the tax_rate setting in percent of the
 * subtotal, none when it is blank.
 */
@Composable
fun InvoiceForm(row: JsonObject?, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val customer = remember { mutableStateOf(row?.s("customer") ?: "") }
    val customerMobile = remember { mutableStateOf(row?.s("customer_mobile") ?: "") }
    val customerAddress = remember { mutableStateOf(row?.s("customer_address") ?: "") }
    val paid = remember { mutableStateOf(row?.s("paid") ?: "") }
    val status = remember { mutableStateOf(row?.s("status")?.ifBlank { null } ?: Mods.invoices.filters.first()) }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val items = remember { mutableStateListOf<LineItem>().apply { addAll(row?.let { lineItems(it) }.orEmpty().ifEmpty { listOf(LineItem()) }) } }
    var picker by remember { mutableStateOf(false) }
    val taxRate = AppState.settings.s("tax_rate").toDoubleOrNull() ?: 0.0
    val sub = items.filter { it.desc.isNotBlank() }.sumOf { it.amount }
    val tax = sub * taxRate / 100
    val total = sub + tax
    FullDialog(if (row == null) "New Invoice" else "Edit Invoice", onClose, {
        BigButton("Save Invoice", loading.value, InvoiceSaveClick(
            items, scope, customer, error, sub, tax, total, row, onSaved, onClose,
            loading, customerMobile, customerAddress, paid, status
        ))
    }) {
        FieldInput(FormField("customer", "Customer", required = true), customer.value, CustomerNameChanged(customer))
        FieldInput(FormField("customer_mobile", "Mobile", type = FieldType.Phone), customerMobile.value, CustomerMobileChanged(customerMobile))
        FieldInput(FormField("customer_address", "Address", type = FieldType.Long), customerAddress.value, CustomerAddressChanged(customerAddress))
        Text("Items", fontWeight = FontWeight.ExtraBold)
        items.forEachIndexed { i, li -> LineItemRow(items, i, li) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ items.add(LineItem()) }) { Icon(Icons.Rounded.Add, null, Modifier.size(18.dp)); Text(" Line") }
            OutlinedButton({ picker = true }) { Icon(Icons.Rounded.MenuBook, null, Modifier.size(18.dp)); Text(" From rate list") }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        TotalLine("Subtotal", sub)
        TotalLine("Tax (${f2(taxRate)}%)", tax)
        TotalLine("Total", total, bold = true)
        FieldInput(FormField("paid", "Paid", type = FieldType.Number), paid.value) { paid.value = it }
        FieldInput(FormField("status", "Status", type = FieldType.Choice, options = Mods.invoices.filters), status.value) { status.value = it }
        if (error.value.isNotBlank()) Text(error.value, color = MaterialTheme.colorScheme.error)
    }
    // A picked service becomes a new line of quantity 1 at its rate.
    if (picker) ServicePicker({ r -> items.add(LineItem(r.s("name"), "1", r.s("rate"))) }, { picker = false })
}

/** Read-only view of one invoice, opened by tapping it; Print sends invoiceHtml to the printer. */
@Composable
fun InvoiceViewer(row: JsonObject, onClose: () -> Unit) {
    val ctx = LocalContext.current
    FullDialog("Invoice " + row.s("invoice_no"), onClose, {
        BigButton("Print", false) { printPage(ctx, "Invoice " + row.s("invoice_no"), invoiceHtml(row)) }
    }) {
        Text(row.s("customer"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold)
        listOf(row.s("customer_mobile"), row.s("customer_address")).filter { it.isNotBlank() }
            .forEach { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        lineItems(row).forEach { li ->
            Row(Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    Text(li.desc, fontWeight = FontWeight.SemiBold)
                    Text("${li.secondValue} × ${inr(f2(li.rate.toDoubleOrNull() ?: 0.0))}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Text(inr(f2(li.amount)), fontWeight = FontWeight.Bold)
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        TotalLine("Subtotal", num(row, "subtotal"))
        TotalLine("Tax", num(row, "tax"))
        TotalLine("Total", num(row, "total"), bold = true)
        TotalLine("Paid", num(row, "paid"))
        TotalLine("Remaining", dueOf(row), bold = true)
        Text("Status: " + row.s("status"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * A complete printable page for one invoice: shop header, bill-to, lines, totals and, when the
 * upi_id setting is set, a UPI QR for the amount still due (no fixed amount once it is paid).
 */
fun invoiceHtml(r: JsonObject): String {
    val st = AppState.settings
    val no = r.s("invoice_no")
    val lines = lineItems(r).joinToString("") {
        "<tr><td>${esc(it.desc)}</td><td class='r'>${esc(it.secondValue)}</td>" +
            "<td class='r'>${inr(f2(it.rate.toDoubleOrNull() ?: 0.0))}</td><td class='r'>${inr(f2(it.amount))}</td></tr>"
    }
    fun tot(label: String, v: Double) = "<tr><td>$label</td><td class='r'>${inr(f2(v))}</td></tr>"
    val due = dueOf(r)
    val upi = st.s("upi_id")
    val qr = if (upi.isBlank()) "" else "<div class='qr'><img src='" +
        qrDataUri(upiLink(upi, st.s("shop_name"), if (due > 0) f2(due) else "", "Invoice #$no")) +
        "' width='150' height='150'><div class='muted'>Scan to pay with any UPI app<br>${esc(upi)}</div></div>"
    return "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><style>" +
        "body{font-family:sans-serif;padding:14px;color:#111}table{width:100%;border-collapse:collapse;margin:8px 0}" +
        "th,td{border-bottom:1px solid #ddd;padding:6px;text-align:left;font-size:12px}th{background:#eef2ff}.r{text-align:right}" +
        "h1{margin:0;color:#1D4ED8}.muted{color:#666;font-size:12px}.tot{width:50%;margin-left:50%}.qr{text-align:center;margin-top:16px}" +
        "</style></head><body>${shopHeader()}" +
        "<h2>Invoice #${esc(no)}</h2>" +
        "<p><b>Bill to:</b> ${esc(r.s("customer"))}<br>${esc(r.s("customer_mobile"))}<br>${esc(r.s("customer_address")).replace("\n", "<br>")}</p>" +
        "<table><tr><th>Item</th><th class='r'>Qty</th><th class='r'>Rate</th><th class='r'>Amount</th></tr>$lines</table>" +
        "<table class='tot'>${tot("Subtotal", num(r, "subtotal"))}${tot("Tax", num(r, "tax"))}" +
        "<tr><th>Total</th><th class='r'>${inr(f2(num(r, "total")))}</th></tr>${tot("Paid", num(r, "paid"))}${tot("Balance due", due)}</table>" +
        "<div class='muted'>Status: ${esc(r.s("status"))}</div>$qr</body></html>"
}
