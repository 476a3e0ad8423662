package com.pelvabex.app

/** One month of the dashboard's bar chart: its income and its expense. */
data class Pt(
    val month: String = "",
    val income: Double = 0.0,
    val expense: Double = 0.0
)
