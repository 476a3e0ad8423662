package com.pelvabex.app

import com.google.gson.JsonObject

/** Loads the services list for the picker. */
internal suspend fun loadServicePicker(): ApiRes<List<JsonObject>> =
    Net.api.list("services", "", "", "", "")
