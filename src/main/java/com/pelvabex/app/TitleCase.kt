/*
 * Uppercases only the first character with the root locale, so "kotlin" becomes "Kotlin" on any
 * device; empty input is returned unchanged.
 */
package com.pelvabex.app

import java.util.Locale

object TitleCase : (String) -> CharSequence {
    override fun invoke(w: String): CharSequence {
        return if (w.isEmpty()) w else w[0].toString().uppercase(Locale.ROOT) + w.substring(1)
    }
}
