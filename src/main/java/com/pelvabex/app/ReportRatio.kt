/*
 * Divides a by total and clamps the result to 0..1, so 3 and 4 give 0.75, and 9 and 6 give 1.5,
 * which is clamped to 1.
 */
package com.pelvabex.app

/** Relative height (0..1) for the chart bars */
class ReportRatio(private val a: Double, private val total: Double) : () -> Float {
    override fun invoke(): Float = (a / total).toFloat().coerceIn(0f, 1f)
}
