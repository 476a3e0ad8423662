/*
 * Builds the settings screens in Compose. SettingsForm is a reusable form that copies one value
 * per FormField from AppState.settings into a remembered state map. It draws an input for each
 * field, and its button passes the whole map to saveSettings, showing any message that comes back.
 * SeoScreen and the General tab of SettingsScreen each give SettingsForm their own field list.
 * SettingsScreen also adds a profile header, a tab row that picks the visible panel, and a
 * sign-out button.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Business
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Draws one input for a form field, chosen by its type: a dropdown of the options for Choice, a
 * switch that stores "1" or "0" for Check, a date picker for Date, and otherwise a text field
 * whose keyboard follows the type; Long takes several lines.
 */
@Composable fun FieldInput(f: FormField, value: String, onChange: (String) -> Unit) {
    when (f.type) {
        FieldType.Choice -> Dropdown(f.label, value, f.options, onChange, Modifier.fillMaxWidth())
        FieldType.Check -> Row(verticalAlignment = Alignment.CenterVertically) {
            Text(f.label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            Switch(checked = value == "1", onCheckedChange = { onChange(if (it) "1" else "0") })
        }
        FieldType.Date -> DateField(f.label, value, onChange, Modifier.fillMaxWidth())
        else -> OutlinedTextField(
            value, onChange, Modifier.fillMaxWidth(), label = { Text(f.label) },
            singleLine = f.type != FieldType.Long, minLines = if (f.type == FieldType.Long) 3 else 1,
            keyboardOptions = KeyboardOptions(keyboardType = when (f.type) {
                FieldType.Phone -> KeyboardType.Phone
                FieldType.Number -> KeyboardType.Decimal
                FieldType.Email -> KeyboardType.Email
                else -> KeyboardType.Text
            }),
            shape = RoundedCornerShape(18.dp), colors = fieldColors()
        )
    }
}

/**
 * Posts the form's values to the settings endpoint. A successful save reloads AppState.settings,
 * so every reader sees the stored values; the server's message is reported either way.
 */
suspend fun saveSettings(vals: Map<String, String>, onMsg: (String?) -> Unit) {
    val r = safe { Net.api.saveSettings(vals.toMap()) }
    if (r.success) loadSettings()
    onMsg(r.message)
}

@Composable fun SettingsForm(fields: List<FormField>, saveLabel: String = "Save Changes", extra: @Composable (Map<String, String>) -> Unit = {}) {
    val scope = rememberCoroutineScope()
    // The map is rebuilt only when the AppState.settings object changes. A new object reseeds
    // every field and drops unsaved edits. Otherwise edits survive recomposition.
    val vals = remember(AppState.settings) {
        mutableStateMapOf<String, String>().apply {
            for (f in fields) {
                var v = AppState.settings.s(f.key)
                // Blank values fall back to the first option for choices, otherwise to an empty string
                if (v.isBlank()) v = if (f.type == FieldType.Choice) f.options.first() else ""
                put(f.key, v)
            }
        }
    }
    var loading by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Each edit writes back into the state map, so the field recomposes with the new text. The
        // empty-string fallback covers only keys missing from the map, since every field key was
        // put while seeding.
        for (f in fields) FieldInput(f, vals[f.key] ?: "", { v -> vals[f.key] = v })
        // The callback receives the live map, so extra content can read or change the same values
        // that will be saved. SettingsScreen passes an empty lambda here.
        extra(vals)
        msg?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // The save runs in the composition's coroutine scope. That scope is cancelled if the form
        // leaves composition, for example on a tab switch.
        BigButton(saveLabel, loading, {
            scope.launch {
                // loading is true for as long as the saveSettings call takes inside the coroutine,
                // and is reset once it returns. The callback stores the result message, which
                // stays on screen until a later save replaces it.
                loading = true
                saveSettings(vals) { m ->
                    msg = m
                }
                loading = false
            }
        })
    }
}

/**
 * Same form as the General tab, but with SEO and AdSense keys. The values are read from and saved
 * to the same settings map.
 */
@Composable fun SeoScreen() {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("SEO & AdSense", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text("SEO settings & AdSense management", color = MaterialTheme.colorScheme.onSurfaceVariant)
        SettingsForm(
            listOf(
                FormField("seo_title", "Site Title"),
                FormField("seo_description", "Meta Description", type = FieldType.Long),
                FormField("seo_keywords", "Meta Keywords"),
                FormField("google_verification", "Google Search Console Verification"),
                FormField("adsense_client", "AdSense Publisher ID (ca-pub-xxxx)"),
                FormField("adsense_slot", "AdSense Ad Slot ID"),
                FormField("ads_txt", "ads.txt Content", type = FieldType.Long)
            )
        )
    }
}

@Composable fun SettingsScreen(onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The index follows the order of tabs below. Indices 0 to 2 pick a panel in the when block,
    // and 3 falls through to its else branch.
    var tab by remember { mutableIntStateOf(0) }
    val tabs = listOf("General" to Icons.Rounded.Business, "Appearance" to Icons.Rounded.Palette, "Security" to Icons.Rounded.Security, "Notifications" to Icons.Rounded.Notifications)
    Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Settings", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        Text("Manage your application settings and preferences", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Profile hero
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(28.dp)).background(brand),
            contentAlignment = Alignment.TopStart
        ) {
            Aurora(Modifier.matchParentSize())
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(58.dp)
                Column(Modifier.padding(start = 14.dp)) {
                    Text(Prefs.name, color = Color.White, style = MaterialTheme.typography.titleLarge)
                    // The +91 prefix is added only for display; the stored Prefs.mobile value is
                    // left as it is.
                    Text("+91 ${Prefs.mobile}", color = Color.White.copy(0.85f))
                }
            }
        }
        ScrollableTabRow(selectedTabIndex = tab, containerColor = Color.Transparent, edgePadding = 0.dp) {
            tabs.forEachIndexed { i, t ->
                Tab(selected = tab == i, onClick = { tab = i },
                    icon = { Icon(t.second, null) }, text = { Text(t.first) })
            }
        }
        // Leaving a tab removes its content from composition, and its remembered state goes with
        // it. Unsaved form edits are lost, and returning reseeds them from AppState.settings.
        when (tab) {
            0 -> SettingsForm(
                listOf(
                    FormField("shop_name", "Shop Name"),
                    FormField("shop_tagline", "Shop Tagline"),
                    FormField("email", "Email Address", type = FieldType.Email),
                    FormField("gstin", "GSTIN"),
                    FormField("phone", "Phone Number", type = FieldType.Phone),
                    FormField("currency", "Currency", type = FieldType.Choice, options = listOf("INR (₹)", "USD ($)")),
                    FormField("address", "Business Address", type = FieldType.Long),
                    FormField("tax_rate", "Tax Rate (%)", type = FieldType.Number),
                    FormField("upi_id", "UPI ID")
                ),
                extra = { }
            )
            1 -> AppearancePanel()
            2 -> SecurityPanel()
            else -> {
                // Starts from Prefs.push each time the tab is opened. The switch writes both this
                // remembered value and Prefs.push, like the one on the profile screen.
                val push = remember { mutableStateOf(Prefs.push) }
                Panel(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.Notifications, null)
                        Text("Push Notifications", Modifier.weight(1f).padding(start = 12.dp), fontWeight = FontWeight.Bold)
                        Switch(checked = push.value, onCheckedChange = PushToggleHandler(push))
                    }
                }
            }
        }
        // Prefs.logout runs before the caller's onLogout callback, so the caller acts after the
        // Prefs call has finished.
        OutlinedButton(onClick = { Prefs.logout(); onLogout() }, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp)) {
            Icon(Icons.AutoMirrored.Rounded.Logout, null); Spacer(Modifier.width(8.dp)); Text("Sign Out")
        }
    }
}
