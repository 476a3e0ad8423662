/*
 * Label and amount pair, with the amount held as text.
 */
package com.pelvabex.app

data class Entry(val label: String = "", val amt: String = "")
