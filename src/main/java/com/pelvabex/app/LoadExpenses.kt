package com.pelvabex.app

import com.google.gson.JsonObject

// An empty "from" filter is replaced by the screen's default start date before this call.
internal suspend fun fetchExpenses(
    q: String,
    from: String,
    to: String,
): ApiRes<List<JsonObject>> =
    Net.api.list(
        "expenses",
        q,
        "",
        from,
        to,
    )
