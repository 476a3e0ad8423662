/*
 * Declares the fixed module configurations as Mod values. Each one bundles the form fields used to
 * enter a record with the keys that name which field supplies a list row's title, subtitles,
 * amount and status. The filters are the status values offered for narrowing that list, and
 * filterLabel is the caption for the unfiltered choice.
 */
package com.pelvabex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.WorkOutline

/**
 * The record modules: their form fields, list keys and status filters.
 */
object Mods {

    /**
     * Works records hold three reference text fields with matching done checkboxes for income,
     * caste and domicile, plus an amount and a Pending, In Progress or Completed status; only name
     * and mobile are required, and rows show the name over the mobile number.
     */
    val works = Mod(
        kind = "works",
        title = "Works",
        icon = Icons.Rounded.WorkOutline,
        fields = listOf(
            FormField("name", "Full Name", required = true),
            FormField("mobile", "Mobile Number", type = FieldType.Phone, required = true),
            FormField("income_ref", "Income Reference"),
            FormField("caste_ref", "Caste Reference"),
            FormField("domicile_ref", "Domicile Reference"),
            FormField("amount", "Amount", type = FieldType.Number),
            FormField("status", "Status", type = FieldType.Choice,
                options = listOf("Pending", "In Progress", "Completed")),
            FormField("income_done", "Income Done", type = FieldType.Check),
            FormField("caste_done", "Caste Done", type = FieldType.Check),
            FormField("domicile_done", "Domicile Done", type = FieldType.Check)
        ),
        titleKey = "name",
        subKeys = listOf("mobile"),
        amountKey = "amount",
        statusKey = "status",
        filters = listOf("pending", "in progress", "completed")
    )

    /**
     * Here statusKey points at the transaction type rather than a status, so the Deposit and
     * Withdraw filters split records by direction, and filterLabel reads All Types instead of the
     * default. Name, mobile, the four Aadhaar digits and the amount are required, and rows show
     * mobile, Aadhaar digits and note beneath the name.
     */
    val transactions = Mod(
        kind = "transactions",
        title = "Transactions",
        icon = Icons.Rounded.CreditCard,
        fields = listOf(
            FormField("name", "Name", required = true),
            FormField("mobile", "Mobile Number", type = FieldType.Phone, required = true),
            FormField("aadhaar4", "Aadhaar Last 4 Digits", type = FieldType.Number, required = true),
            FormField("type", "Transaction Type", type = FieldType.Choice,
                options = listOf("Deposit", "Withdraw")),
            FormField("amount", "Amount", type = FieldType.Number, required = true),
            FormField("note", "Note", type = FieldType.Long),
            FormField("tx_date", "Date", type = FieldType.Date)
        ),
        titleKey = "name",
        subKeys = listOf("mobile", "aadhaar4", "note"),
        amountKey = "amount",
        statusKey = "type",
        filters = listOf("Deposit", "Withdraw"),
        filterLabel = "All Types"
    )

    /**
     * No invoice field is required, and status is a plain text field rather than a Choice, so the
     * six filter values are not offered as form options here. Rows are titled by customer with the
     * invoice number beneath, and total supplies the amount; remaining is its own entered number
     * and is not computed from total and paid in this configuration.
     */
    val invoices = Mod(
        kind = "invoices", title = "Invoices", icon = Icons.Rounded.Receipt,
        fields = listOf(
            FormField("invoice_no", "Invoice #"),
            FormField("customer", "Customer"),
            FormField("total", "Total", type = FieldType.Number),
            FormField("paid", "Paid", type = FieldType.Number),
            FormField("remaining", "Remaining", type = FieldType.Number),
            FormField("status", "Status")
        ),
        titleKey = "customer", subKeys = listOf("invoice_no"),
        amountKey = "total", statusKey = "status",
        filters = listOf("Draft", "Sent", "Partial", "Paid", "Overdue", "Cancelled"),
        quickStatus = true
    )

    /**
     * Orders keep their status options and filters identical, with four values each; rows show the
     * applicant name with service, mobile and application number underneath.
     */
    val orders = Mod(
        kind = "orders", title = "Orders", icon = Icons.Rounded.Inventory2,
        fields = listOf(
            FormField("name", "Applicant Name", required = true),
            FormField("mobile", "Mobile", type = FieldType.Phone),
            FormField("service", "Certificate / Service", type = FieldType.Choice,
                options = listOf("Income Certificate", "Caste Certificate", "Domicile Certificate", "Other")),
            FormField("application_no", "Application No."),
            FormField("amount", "Amount", type = FieldType.Number),
            FormField("status", "Status", type = FieldType.Choice,
                options = listOf("Pending", "Processing", "Completed", "Rejected")),
            FormField("note", "Note", type = FieldType.Long)
        ),
        titleKey = "name", subKeys = listOf("service", "mobile", "application_no"),
        amountKey = "amount", statusKey = "status",
        filters = listOf("Pending", "Processing", "Completed", "Rejected"),
        quickStatus = true
    )

    /**
     * Blog posts set no amountKey, so it stays null and these records carry no amount; Draft and
     * Published serve as both the status options and the filters.
     */
    val blog = Mod(
        kind = "blog", title = "Blog Posts", icon = Icons.Rounded.Article,
        fields = listOf(
            FormField("title", "Title", required = true),
            FormField("slug", "Slug (URL)"),
            FormField("content", "Content", type = FieldType.Long),
            FormField("status", "Status", type = FieldType.Choice,
                options = listOf("Draft", "Published"))
        ),
        titleKey = "title", subKeys = listOf("slug"),
        statusKey = "status", filters = listOf("Draft", "Published"),
        quickStatus = true
    )

    /**
     * Pages share the blog field layout and differ only in kind, title, icon and the Page Title
     * label; both require just the title.
     */
    val pages = Mod(
        kind = "pages", title = "Pages", icon = Icons.Rounded.Description,
        fields = listOf(
            FormField("title", "Page Title", required = true),
            FormField("slug", "Slug (URL)"),
            FormField("content", "Content", type = FieldType.Long),
            FormField("status", "Status", type = FieldType.Choice,
                options = listOf("Draft", "Published"))
        ),
        titleKey = "title", subKeys = listOf("slug"),
        statusKey = "status", filters = listOf("Draft", "Published"),
        quickStatus = true
    )

    /** All six modules, in the order of the tabs and then the menu. */
    val all = listOf(works, transactions, invoices, orders, blog, pages)
}
