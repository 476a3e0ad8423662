/*
 * Shows the failed result's message in an error box, which is null when res holds nothing;
 * retrying increments reload by one.
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.FollowUpErrorItem(res: MutableState<ApiRes<List<JsonObject>>?>, reload: MutableIntState) {
    ErrorBox(res.value?.message) { reload.intValue++ }
}
