/*
 * Holds a context and a number so that a callback can dial it.
 */
package com.pelvabex.app

import android.content.Context

internal class FollowUpDial(
    private val ctx: Context,
    private val mobile: String,
) : Function0<Unit> {
    override fun invoke() {
        dialNumber(ctx, mobile)
    }
}
