package com.pelvabex.app

// ===================== MODELS =====================

data class Pt(
    val month: String = "",
    val income: Double = 0.0,
    val expense: Double = 0.0
)
