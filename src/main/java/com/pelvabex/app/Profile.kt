/*
 * Builds the profile screen and the helpers it uses: a photo picker flow that turns a chosen image
 * into a small square JPEG, a round avatar, a theme picker, and a security panel for the biometric
 * switch and password change. saveAvatar writes the avatar file and then bumps
 * Prefs.avatarVersion. Avatar keys its decoded bitmap on that counter, so it picks up a new or
 * removed photo. Settings switches write straight to Prefs, while profile and password edits stay
 * in local Compose state until their button sends them through Net.api. The screen shows the
 * result of each step as a message line.
 */
package com.pelvabex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockReset
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import kotlinx.coroutines.launch

// ─── Profile: photo, profile editing, theme, fingerprint toggle
// and change password ─────────────────────────────────────────────────────────

// Avatar stored in the app's files directory
fun avatarFile(ctx: Context): File = File(ctx.filesDir, "avatar.jpg")

/**
 * Returns true only after the JPEG is written and the version is bumped. A missing stream on the
 * full decode returns false, and any exception thrown along the way also gives false.
 */
fun saveAvatar(ctx: Context, uri: Uri): Boolean = try {
    val cr = ctx.contentResolver
    // Decode bounds first, then downsample + crop to a square to keep it small
    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // Reads only the image dimensions into opts, without allocating pixels. Each of the three
    // reads opens a fresh stream from the uri because a decoded stream cannot be rewound.
    cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
    var sample = 1
    // Doubles the sample until both edges fit within 900. For a 4000x3000 photo, the sample goes
    // 1, 2, 4 and stops at 8, which gives a 500x375 decode; a power of two is the step the decoder
    // honours exactly.
    while (opts.outWidth / sample > 900 || opts.outHeight / sample > 900) sample *= 2
    // If the stream cannot be opened, or decodeStream returns null, the elvis makes the whole
    // function return false.
    val full = cr.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: return false
    // Honour the photo's EXIF rotation flag
    val rotation = cr.openInputStream(uri)?.use {
        // An unreadable EXIF block becomes null, which the when below maps to no rotation.
        val orientation = try {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
        } catch (e: Exception) {
            null
        }
        // Only the three plain rotations are handled; mirrored or transposed orientation values
        // fall to the else branch and stay unrotated.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    } ?: 0f
    // Uses the shorter edge as the square's side and centres the crop. For 500x375, side is 375,
    // the x offset is (500-375)/2 = 62 and the y offset is 0.
    val side = min(full.width, full.height)
    // createBitmap applies the rotation after cropping, so the crop offsets are worked out in
    // unrotated pixels; a square stays square under quarter turns.
    val upright = Matrix().apply { postRotate(rotation) }
    val square = Bitmap.createBitmap(
        full, (full.width - side) / 2, (full.height - side) / 2, side, side, upright, true
    )
    // The result is always 360x360, so sources smaller than that are scaled up.
    val out = Bitmap.createScaledBitmap(square, 360, 360, true)
    // Overwrites any previous avatar file, at JPEG quality 90.
    FileOutputStream(avatarFile(ctx)).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // Bumped only after the file is written, so the remember key in Avatar changes once the new
    // image is on disk.
    Prefs.avatarVersion = Prefs.avatarVersion + 1
    true
} catch (e: Exception) { false }

/**
 * Draws a circular avatar of the given size. It shows the saved photo when one decodes, and
 * otherwise the uppercased first letter of Prefs.name on the brand colour.
 */
@Composable
fun Avatar(size: Dp, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Re-decoded whenever the avatar version changes
    val v = Prefs.avatarVersion
    // Decodes the file only when the version changes, not on every recomposition. A missing or
    // undecodable file yields null and falls through to the letter.
    val bmp = remember(v) {
        val f = avatarFile(ctx)
        if (f.exists()) BitmapFactory.decodeFile(f.path)?.asImageBitmap() else null
    }
    Box(
        modifier.size(size).clip(CircleShape).background(brand),
        contentAlignment = Alignment.Center,
    ) {
        if (bmp != null) {
            Image(
                bmp, null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // An empty name gives empty text. The font size is 42% of the diameter, so a 104.dp
            // avatar gets about 43.7sp.
            Text(
                Prefs.name.take(1).uppercase(),
                color = Color.White,
                fontSize = (size.value * 0.42f).sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

// Theme picker
@Composable
fun AppearancePanel() {
    // Shows one row per ThemeChoice, in declaration order. A row counts as selected when
    // Prefs.themeMode equals its key.
    Panel(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Choose how InvoicePay looks", fontSize = 12.sp, color = MutedText)
            ThemeChoice.values().forEach { choice ->
                val selected = Prefs.themeMode == choice.key
                // Tapping anywhere on the row and tapping the radio button both store the same
                // key, so either selects the theme.
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (selected) indigo.copy(alpha = 0.1f) else Color.Transparent)
                        .clickable { Prefs.changeTheme(choice.key) }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(choice.icon, null,
                        tint = if (selected) indigo else MutedText,
                        modifier = Modifier.size(20.dp))
                    Text(choice.label, Modifier.weight(1f).padding(start = 10.dp),
                        fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                        color = if (selected) indigo else MaterialTheme.colorScheme.onSurface)
                    RadioButton(selected = selected, onClick = { Prefs.changeTheme(choice.key) })
                }
            }
        }
    }
}

// Fingerprint toggle + change password
@Composable
fun SecurityPanel() {
    // The biometric flag is read from Prefs once when the panel enters composition. The three
    // password fields exist only in local state.
    val scope = rememberCoroutineScope()
    val bio = remember { mutableStateOf(Prefs.bio) }
    val old = remember { mutableStateOf("") }
    val nw = remember { mutableStateOf("") }
    val cf = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Panel(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Fingerprint, null)
                Text("Biometric Login", Modifier.weight(1f).padding(start = 12.dp),
                    fontWeight = FontWeight.Bold)
                // Updates the local state so the switch moves at once, and writes Prefs so the
                // choice persists; turning it on also keeps the token for fingerprint login.
                Switch(checked = bio.value, onCheckedChange = BioToggleHandler(bio))
            }
        }

        SectionTitle("Change Password")
        AppField(old.value, { old.value = it }, "Current Password", Icons.Rounded.Lock, isPassword = true)
        AppField(nw.value, { nw.value = it }, "New Password", Icons.Rounded.Lock, isPassword = true)
        AppField(cf.value, { cf.value = it }, "Confirm New Password", Icons.Rounded.LockReset, isPassword = true)
        msg.value?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }

        BigButton("Update Password", loading.value) {
            // Client-side checks before sending the change
            when {
                // Checks run in order, so a short password reports the length rule before any
                // mismatch. The current password is not checked here and is sent as typed, even
                // when empty.
                nw.value.length < 6     -> { msg.value = "New password must be at least 6 characters"; return@BigButton }
                nw.value != cf.value    -> { msg.value = "Passwords do not match"; return@BigButton }
            }
            // The request runs on the composition's scope, so leaving the screen cancels it.
            // changePasswordAction shows the server's message either way and clears the fields
            // only on success, so a failed attempt keeps the input for a retry.
            scope.launch {
                msg.value = null
                changePasswordAction(loading, old, nw, msg, cf)
            }
        }
    }
}

// ─── The Profile screen ──────────────────────────────────────────────────────
@Composable
fun ProfileScreen(onLogout: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Name and email are seeded from Prefs once. Edits stay local until Save Profile sends them.
    val name = remember { mutableStateOf(Prefs.name) }
    val email = remember { mutableStateOf(Prefs.email) }
    val loading = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }
    val push = remember { mutableStateOf(Prefs.push) }

    // Photo picker — takes effect right away
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) msg.value = if (saveAvatar(ctx, uri)) "Photo updated ✅" else "Could not set the photo"
    }

    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // ── Header card ──
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(32.dp))
                .background(brand)
        ) {
            Aurora(Modifier.matchParentSize())
            Column(
                Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box {
                    // The camera badge is drawn after the avatar inside the same Box, so it sits
                    // on top at the bottom-right edge.
                    Avatar(104.dp, Modifier.border(3.dp, Color.White.copy(alpha = 0.85f), CircleShape))
                    Box(
                        Modifier.align(Alignment.BottomEnd).size(36.dp)
                            .clip(CircleShape).background(Color.White)
                            .bounceClick {
                                // ImageOnly limits the system picker to images; a cancelled pick
                                // delivers a null uri and changes nothing.
                                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            },
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Rounded.PhotoCamera, null, tint = indigo, modifier = Modifier.size(20.dp)) }
                }
                Text(Prefs.name, Modifier.padding(top = 12.dp), color = Color.White,
                    style = MaterialTheme.typography.titleLarge)
                Text("+91 ${Prefs.mobile}", color = Color.White.copy(alpha = 0.85f))

                // Subscription badge
                val planLabel = buildString {
                    // Example: a Pro user with 12 days left, not lifetime and not owner, sees "⭐
                    // <planName> plan • 12 days". A null daysLeft shows 0, and a non-Pro user gets
                    // " • Upgrade ›" instead of a day count.
                    if (PlanState.isPro) append("⭐ ")
                    append(PlanState.planName).append(" plan")
                    if (PlanState.isPro && !PlanState.lifetime && !PlanState.isOwner) {
                        append(" • ").append(PlanState.daysLeft ?: 0).append(" days")
                    }
                    if (!PlanState.isPro) append(" • Upgrade ›")
                }
                Text(
                    planLabel,
                    Modifier.padding(top = 8.dp).clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.22f))
                        .bounceClick(OpenPlansAction())
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    color = Color.White, style = MaterialTheme.typography.labelMedium
                )
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "Change photo",
                        Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.22f))
                            .bounceClick {
                                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                        color = Color.White, style = MaterialTheme.typography.labelMedium
                    )
                    // Remove deletes the file, then bumps the version so Avatar re-keys and shows
                    // the letter. It reports "Photo removed" even if no file existed.
                    Text(
                        "Remove",
                        Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.22f))
                            .bounceClick { avatarFile(ctx).delete(); Prefs.avatarVersion += 1; msg.value = "Photo removed" }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                        color = Color.White, style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        SectionTitle("Personal Info")
        OutlinedTextField(name.value, { name.value = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Full Name") }, leadingIcon = { Icon(Icons.Rounded.Person, null) },
            singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
        OutlinedTextField(email.value, { email.value = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Email") }, leadingIcon = { Icon(Icons.Rounded.Email, null) },
            singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
        // Shows the mobile number with the same +91 prefix as the header; it is disabled and
        // ignores edits.
        OutlinedTextField("+91 ${Prefs.mobile}", ProfileScreenTextSink(), modifier = Modifier.fillMaxWidth(),
            enabled = false, readOnly = true,
            label = { Text("Mobile") }, leadingIcon = { Icon(Icons.Rounded.Phone, null) },
            singleLine = true, shape = RoundedCornerShape(18.dp))

        msg.value?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }

        BigButton("Save Profile", loading.value) {
            // The length is measured after trimming, so " a " counts as 1 and is rejected. Email
            // has no local check.
            if (name.value.trim().length < 2) { msg.value = "Name must be at least 2 characters"; return@BigButton }
            scope.launch {
                msg.value = null
                // Sends the trimmed name and email and shows the server's message; on success
                // Prefs takes the new name and email, so the home header follows.
                saveProfileAction(loading, name, email, msg)
            }
        }

        SectionTitle("Appearance")
        AppearancePanel()

        SectionTitle("Notifications")
        Panel(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Notifications, null)
                Text("Push Notifications", Modifier.weight(1f).padding(start = 12.dp), fontWeight = FontWeight.Bold)
                // Follows the same pattern as the biometric switch: local state for the UI, Prefs
                // for persistence.
                Switch(checked = push.value, onCheckedChange = PushToggleHandler(push))
            }
        }

        SectionTitle("Security")
        SecurityPanel()

        // Prefs.logout runs before the callback, so whatever the caller shows next already sees
        // the logged-out state.
        OutlinedButton(
            onClick = { Prefs.logout(); onLogout() },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp)
        ) { Text("Log out") }

        // Leaves extra space below the logout button at the end of the scrolling column.
        Spacer(Modifier.height(12.dp))
    }
}
