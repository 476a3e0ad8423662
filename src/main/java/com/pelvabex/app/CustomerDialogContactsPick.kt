/*
 * Opens the system contacts picker, limited to phone-number entries, through the given result
 * launcher. If launching throws, for example when no app handles the pick intent, a short toast is
 * shown instead of the exception escaping.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

class CustomerDialogContactsPick(
    private val picker: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val ctx: Context
) : () -> Unit {
    override fun invoke() {
        try {
            picker.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
        } catch (e: Exception) {
            Toast.makeText(ctx, "Contacts app not available", Toast.LENGTH_SHORT).show()
        }
    }
}
