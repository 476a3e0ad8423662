package com.pelvabex.app

import androidx.compose.runtime.MutableState

/** [ServiceDialog] — close delete confirmation. */
internal fun serviceDialogDismissConfirm(confirmDel: MutableState<Boolean>): () -> Unit =
    {
        confirmDel.value = false
    }
