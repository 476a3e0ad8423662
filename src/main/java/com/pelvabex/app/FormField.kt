/*
 * Describes one form field; options default empty, not required.
 */
package com.pelvabex.app

/** Input kinds a form field can take. */
enum class FieldType { Text, Phone, Number, Choice, Check, Long, Date, Email }

data class FormField(
    val key: String,
    val label: String,
    val type: FieldType = FieldType.Text,
    val options: List<String> = emptyList(),
    val required: Boolean = false
)
