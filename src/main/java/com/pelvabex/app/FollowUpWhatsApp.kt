/*
 * Builds a greeting that names the customer and the shop, adding the details field only when it is
 * not blank. WhatsApp opens with that text only if requireFeature allows whatsapp.
 */
package com.pelvabex.app

import android.content.Context
import com.google.gson.JsonObject

internal class FollowUpWhatsApp(
    private val name: String,
    private val shop: String,
    private val r: JsonObject,
    private val ctx: Context,
    private val mobile: String,
) : Function0<Unit> {
    override fun invoke() {
        val msg = "Hello $name, this is a follow-up from $shop." +
                (if (!s(r, "details").isBlank()) " You had asked about: ${s(r, "details")}" else "")
        if (requireFeature("whatsapp")) openWhatsApp(ctx, mobile, msg)
    }
}
