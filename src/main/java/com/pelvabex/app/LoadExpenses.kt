package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

// An empty "from" filter falls back to the screen's default start date.
internal suspend fun loadExpenses(
    qState: MutableState<String>,
    fromState: MutableState<String>,
    defFrom: String,
    toState: MutableState<String>,
): ApiRes<List<JsonObject>> =
    Net.api.list(
        "expenses",
        qState.value,
        "",
        fromState.value.ifBlank { defFrom },
        toState.value,
    )
