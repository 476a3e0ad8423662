/*
 * Builds the signed-in home screen, with a top bar, a floating bottom navigation and a content
 * area that shows either one of four tabs or a named section. Three remembered values drive it:
 * tab picks the bottom tab, extra holds a section key that overrides the tab whenever it is
 * non-null, and menu shows a bottom sheet of tiles that set extra. A section can be opened from
 * the avatar, the bell, a menu tile, the dashboard callback or a request left in AppState.open.
 * Pressing back or picking a tab clears extra, and so does the notifications screen's own back
 * callback, which brings the tab content back.
 */
package com.pelvabex.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.ContactPhone
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Dashboard
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.LocalOffer
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

// ============ HOME ============
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onLogout: () -> Unit) {
    // Index into tabs, where 0 to 3 are Home, Works, Money and Invoices; the content when sends
    // every index other than 0, 1 and 2 to the invoices list.
    var tab by remember { mutableIntStateOf(0) }
    // Section key matched in the content when. A non-null key that matches no branch still shows
    // the current tab, but the nav then highlights nothing and back stays intercepted until extra
    // is cleared.
    var extra by remember { mutableStateOf<String?>(null) }
    // Shows the menu bottom sheet while true; every path that opens a section from the sheet also
    // resets it.
    var menu by remember { mutableStateOf(false) }
    // Opens a section and closes the menu sheet
    fun open(s: String) { extra = s; menu = false }
    val ctx = LocalContext.current
    // Keyed on Unit, so the four loads run in order, one after another, only when the screen first
    // enters composition. PaywallHost, on the same line, is composed on every recomposition.
    LaunchedEffect(Unit) { NotifLog.load(ctx); loadSettings(); PlanState.refresh(); Due.refreshAll(ctx) }; PaywallHost()
    // Reruns whenever AppState.open changes. A non-blank value becomes the open section and a
    // blank one is dropped. Setting it back to null consumes the request, so it is applied only
    // once.
    LaunchedEffect(AppState.open) { AppState.open?.let { if (it.isNotBlank()) extra = it; AppState.open = null } }
    // The order here must match the indices handled in the content when and the index that
    // FloatingNav reports back.
    val tabs = listOf(NavTab("Home", Icons.Rounded.Dashboard), NavTab("Works", Icons.Rounded.WorkOutline), NavTab("Money", Icons.Rounded.CreditCard), NavTab("Invoices", Icons.Rounded.Receipt))
    // Only intercepts back while a section is open. With extra null the press goes to the default
    // handler and does not switch tabs.
    BackHandler(enabled = extra != null) { extra = null }
    // Remembered without a key, so the hour is read once and the greeting stays fixed even if the
    // screen stays open past a boundary such as noon.
    val hour = remember { LocalTime.now().hour }
    // Hours 0 to 11 give morning, 12 to 16 afternoon and 17 to 23 evening; at 16:59 the hour is
    // 16, so the greeting is afternoon.
    val greet = when { hour < 12 -> "Good Morning"; hour < 17 -> "Good Afternoon"; else -> "Good Evening" }

    Scaffold(
        topBar = {
            Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Opens the profile section directly without touching menu, because the sheet
                // cannot be showing while the top bar is tapped.
                Box(modifier = Modifier.size(52.dp).border(2.dp, brand, CircleShape).padding(4.dp).bounceClick { extra = "profile" }) {
                    Avatar(44.dp)
                }
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    Text("$greet \ud83d\udc4b", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    // A single line keeps a long name from making the top bar taller; the Column's
                    // weight lets it take the space between the avatar and the buttons.
                    Text("Welcome, ${Prefs.name}", maxLines = 1, style = MaterialTheme.typography.titleLarge)
                }
                // Notifications bell with unread badge
                Box(modifier = Modifier.size(46.dp)) {
                    // Clipping comes before background and click, so both the fill and the touch
                    // area follow the circle.
                    Box(modifier = Modifier.fillMaxSize().clip(CircleShape).background(MaterialTheme.colorScheme.surface)
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
                        .bounceClick { extra = "notifications" }, contentAlignment = Alignment.Center) {
                        Icon(Icons.Rounded.NotificationsNone, "Notifications")
                    }
                    // Badge count is the sum of both sources, for example 3 due plus 2 unread
                    // shows 5.
                    val n = Due.total + NotifLog.unread
                    // Drawn only for a positive count. The offset pushes it past the bell's
                    // top-right corner. The minimum size keeps it round for one digit, and the
                    // horizontal padding lets it widen for "99+", which is shown for any count
                    // above 99, such as 120.
                    if (n > 0) Box(modifier = Modifier.align(Alignment.TopEnd).offset(x = 6.dp, y = (-6).dp)
                        .defaultMinSize(minWidth = 22.dp, minHeight = 22.dp).clip(CircleShape).background(rose)
                        .border(2.dp, MaterialTheme.colorScheme.background, CircleShape).padding(horizontal = 5.dp),
                        contentAlignment = Alignment.Center) { Text(if (n > 99) "99+" else n.toString(), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1) }
                }
                Spacer(Modifier.width(10.dp))
                // More button (grid)
                Box(modifier = Modifier.size(46.dp).clip(CircleShape).background(brand).bounceClick { menu = true },
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.GridView, "Menu", tint = Color.White)
                }
            }
        },
        bottomBar = {
            FloatingNav(tabs, if (extra == null) tab else -1) { index ->
                extra = null
                // extra is cleared just before this, so tapping any tab, even the one already
                // selected, leaves an open section. While a section is open the nav receives -1
                // and highlights no tab.
                tab = index
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { pad ->
        Box(modifier = Modifier.padding(pad)) {
        // Section keys checked before the tab; only these fifteen strings replace the tab content.
        when (extra) {
            "orders" -> GenericList(Mods.orders)
            "seo" -> SeoScreen()
            "blog" -> GenericList(Mods.blog)
            "khata" -> KhataScreen()
            "pages" -> GenericList(Mods.pages)
            "plans" -> PlansScreen()
            "tasks" -> TasksScreen()
            "followup" -> FollowUpScreen()
            "expense" -> ExpenseScreen()
            "expenses" -> BalanceScreen()
            "report" -> ReportScreen()
            "profile" -> ProfileScreen(onLogout)
            "notifications" -> NotificationsScreen(onBack = { extra = null })
            "services" -> ServicesScreen()
            "settings" -> SettingsScreen(onLogout)
            else -> when (tab) {
                // If s equals the name of any entry in Mods.all, the screen switches to the Works
                // tab whichever module was named. Any other string is opened as a section key, so
                // it must be one of the keys above to show anything new.
                0 -> DashboardScreen(go = { s -> if (Mods.all.any { it.name == s }) { tab = 1; extra = null } else extra = s })
                // The Works and Money tabs use ModernList, while invoices and the menu's list
                // sections use GenericList.
                1 -> ModernList(Mods.works)
                2 -> ModernList(Mods.transactions)
                else -> GenericList(Mods.invoices)
            }
        }
        }
    }

    // Entries are rebuilt each time this block composes, so labels follow the current plan and
    // theme.
    if (menu) {
        // Read once here and used for the theme tile's label and icon and for its action, which
        // passes 1 when dark and 2 otherwise. That tile leaves the sheet open.
        val dark = isDark()
        // The sixth argument marks owner-only tiles, which the grid hides unless
        // PlanState.isOwner(). Logout closes the sheet and calls Prefs.logout before handing
        // control to onLogout.
        val entries = listOf(
            MenuEntry("Orders", "Certificate applications", Icons.Rounded.Inventory2, indigo, sky, true) { open("orders") },
            MenuEntry(if (PlanState.isPro()) "My Plan" else "Upgrade to Pro", if (PlanState.isPro()) "${PlanState.planName} \u2022 details" else "Unlock all features", Icons.Rounded.WorkspacePremium, amber, Color(0xFFF97316), false) { open("plans") },
            MenuEntry("Monthly Report", if (PlanState.has("reports")) "Income, expenses, profit" else "Pro feature \ud83d\udd12", Icons.Rounded.Assessment, indigo, violet, false) { open("report") },
            MenuEntry("Khata", "Money given & received", Icons.Rounded.MenuBook, rose, pink, false) { open("khata") },
            MenuEntry("Service Rates", "Your price list", Icons.Rounded.LocalOffer, sky, indigo, false) { open("services") },
            MenuEntry("Follow Up", "Customer follow up + WhatsApp", Icons.Rounded.ContactPhone, emerald, Color(0xFF059669), false) { open("followup") },
            MenuEntry("My Tasks", "Tasks and reminders", Icons.Rounded.Alarm, amber, Color(0xFFF97316), false) { open("tasks") },
            MenuEntry("Expense Tracker", "Track your daily expenses", Icons.Rounded.Payments, rose, pink, false) { open("expense") },
            MenuEntry("Daily Balance", "Daily balance & note counter", Icons.Rounded.AccountBalanceWallet, emerald, cyan, false) { open("expenses") },
            MenuEntry("SEO & AdSense", "SEO settings & AdSense", Icons.Rounded.Public, cyan, sky, true) { open("seo") },
            MenuEntry("Blog", "Create & manage posts", Icons.Rounded.Article, pink, rose, true) { open("blog") },
            MenuEntry("Pages", "Pages management", Icons.Rounded.Description, violet, pink, true) { open("pages") },
            MenuEntry("Profile", "Photo, name, colors, password", Icons.Rounded.Person, violet, indigo, false) { open("profile") },
            MenuEntry("Settings", "App preferences", Icons.Rounded.Settings, slate, Color(0xFF334155), false) { open("settings") },
            MenuEntry(if (dark) "Light Mode" else "Dark Mode", "Change theme", if (dark) Icons.Rounded.LightMode else Icons.Rounded.DarkMode, amber, Color(0xFFF97316), false) { Prefs.changeTheme(if (dark) 1 else 2) },
            MenuEntry("Logout", "Sign out", Icons.Rounded.Logout, rose, Color(0xFFB91C1C), false) { menu = false; Prefs.logout(); onLogout() }
        )
        // Swiping down or tapping outside only closes the sheet and leaves the current tab or
        // section as it was.
        ModalBottomSheet(onDismissRequest = { menu = false }, shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
            containerColor = MaterialTheme.colorScheme.background) {
            // Scrolls so that all rows of tiles fit on short screens; the bottom padding keeps the
            // last row clear of the sheet edge.
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {

                // Profile card
                Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(brand).bounceClick { extra = "profile"; menu = false }.padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Avatar(54.dp)
                    Column(modifier = Modifier.padding(start = 14.dp)) {
                        Text(Prefs.name, color = Color.White, style = MaterialTheme.typography.titleLarge)
                        // The number is shown with a fixed +91 prefix added to Prefs.mobile as
                        // stored.
                        Text("+91 ${Prefs.mobile}", color = Color.White.copy(alpha = 0.85f))
                    }
                }

                // Modern 2-column tile grid
                entries.filter { !(it.owner && !PlanState.isOwner()) }.chunked(2).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        // Each tile takes an equal weighted share of its row. A lone tile in the
                        // last row would take the full width, but the current list gives even
                        // counts: 16 tiles for an owner, 12 otherwise.
                        row.forEach { item -> MenuTile(item, Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
