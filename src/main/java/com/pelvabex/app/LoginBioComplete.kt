package com.pelvabex.app

class LoginBioComplete(private val onHome: () -> Unit) : () -> Unit {
    /**
     * Copies Prefs.bt into Prefs.token, calls syncFcm, then navigates home.
     */
    override fun invoke() { Prefs.token = Prefs.bt; syncFcm(); onHome() }
}
