/*
 * Suspending wrapper that returns Net.api.dashboard()'s ApiRes<Dash> unchanged.
 */
package com.pelvabex.app

/**
 * Must be called from a coroutine; any thrown exception propagates.
 */
suspend fun loadDashboard(): ApiRes<Dash> = Net.api.dashboard()
