/*
 * Builds the signed-in home screen, with a top bar, a floating bottom navigation and a content
 * area that shows either one of four tabs or a named section. Three remembered values drive it:
 * tab picks the bottom tab, extra holds a section key that overrides the tab whenever it is
 * non-null, and menu shows a bottom sheet of tiles that set extra. A section can be opened from
 * the avatar, the bell, a menu tile, the dashboard callback or a request left in AppState.open.
 * Pressing back or picking a tab clears extra; the notifications screen's rows open the tasks or
 * follow-up section through the same key.
 */
package com.pelvabex.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.CloudOff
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
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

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
            "notifications" -> NotificationsScreen(go = { extra = if (it == "followups") "followup" else it })
            "services" -> ServicesScreen()
            "settings" -> SettingsScreen(onLogout)
            else -> when (tab) {
                // If s equals the kind of any entry in Mods.all, the screen switches to the Works
                // tab whichever module was named. Any other string is opened as a section key, so
                // it must be one of the keys above to show anything new.
                0 -> DashboardScreen(go = { s -> if (Mods.all.any { it.kind == s }) { tab = 1; extra = null } else extra = s })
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
        // PlanState.isOwner. Logout closes the sheet and calls Prefs.logout before handing
        // control to onLogout.
        val entries = listOf(
            MenuEntry("Orders", "Certificate applications", Icons.Rounded.Inventory2, indigo, sky, true) { open("orders") },
            MenuEntry(if (PlanState.isPro) "My Plan" else "Upgrade to Pro", if (PlanState.isPro) "${PlanState.planName} \u2022 details" else "Unlock all features", Icons.Rounded.WorkspacePremium, amber, orange, false) { open("plans") },
            MenuEntry("Monthly Report", if (PlanState.has("reports")) "Income, expenses, profit" else "Pro feature \ud83d\udd12", Icons.Rounded.Assessment, indigo, violet, false) { open("report") },
            MenuEntry("Khata", "Money given & received", Icons.Rounded.MenuBook, rose, pink, false) { open("khata") },
            MenuEntry("Service Rates", "Your price list", Icons.Rounded.LocalOffer, sky, indigo, false) { open("services") },
            MenuEntry("Follow Up", "Customer follow up + WhatsApp", Icons.Rounded.ContactPhone, emerald, Color(0xFF059669), false) { open("followup") },
            MenuEntry("My Tasks", "Tasks and reminders", Icons.Rounded.Alarm, amber, orange, false) { open("tasks") },
            MenuEntry("Expense Tracker", "Track your daily expenses", Icons.Rounded.Payments, rose, pink, false) { open("expense") },
            MenuEntry("Daily Balance", "Daily balance & note counter", Icons.Rounded.AccountBalanceWallet, emerald, cyan, false) { open("expenses") },
            MenuEntry("SEO & AdSense", "SEO settings & AdSense", Icons.Rounded.Public, cyan, sky, true) { open("seo") },
            MenuEntry("Blog", "Create & manage posts", Icons.Rounded.Article, pink, rose, true) { open("blog") },
            MenuEntry("Pages", "Pages management", Icons.Rounded.Description, violet, pink, true) { open("pages") },
            MenuEntry("Profile", "Photo, name, colors, password", Icons.Rounded.Person, violet, indigo, false) { open("profile") },
            MenuEntry("Settings", "App preferences", Icons.Rounded.Settings, slate, Color(0xFF334155), false) { open("settings") },
            MenuEntry(if (dark) "Light Mode" else "Dark Mode", "Change theme", if (dark) Icons.Rounded.LightMode else Icons.Rounded.DarkMode, amber, orange, false) { Prefs.changeTheme(if (dark) 1 else 2) },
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
                entries.filter { !(it.owner && !PlanState.isOwner) }.chunked(2).forEach { row ->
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

/*
 * Provides a helper that sets a target as the open
 * section and then clears the menu flag, and a home-menu tile. The tile takes its
 * title, subtitle, icon, gradient colors and click action from a MenuEntry, so callers build tiles
 * only from entries.
 */
// Switches to the target screen and closes the menu.
internal fun openScreen(extra: MutableState<String?>, menu: MutableState<Boolean>, target: String) { extra.value = target; menu.value = false }

@Composable
private fun MenuTile(item: MenuEntry, modifier: Modifier) {
    // The caller's modifier comes first, so it supplies the width while the height is fixed at
    // 124dp. Clip comes before background so the gradient takes the rounded corners.
    Box(modifier.height(124.dp).bounceClick { item.onClick() }.clip(RoundedCornerShape(26.dp)).background(grad(item.primaryColor, item.secondaryColor))) {
        // A faint, oversized watermark icon is shifted 14dp right and 10dp up past the top-end
        // corner, and the Box's clip cuts off the overflow. The null description keeps it out of
        // accessibility.
        Icon(item.icon, null, Modifier.align(Alignment.TopEnd).offset(x = 14.dp, y = (-10).dp).size(86.dp), tint = Color.White.copy(alpha = 0.22f))
        Column(Modifier.align(Alignment.BottomStart).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Icon(item.icon, null, Modifier.size(26.dp), tint = Color.White)
            Spacer(Modifier.height(8.dp))
            // Title and subtitle are each held to one line, so the text cannot outgrow the fixed
            // tile height.
            Text(item.title, color = Color.White, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            Text(item.sub, color = Color.White.copy(alpha = 0.88f), maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/*
 * Builds two small Compose pieces: a private stat card that stacks a gradient icon, a counting
 * number and a caption inside a Panel, and an error column whose button hands presses to the
 * caller's retry callback.
 */
// Padded panel with a gradient icon, a counting value and a title.
@Composable
private fun StatCard(title: String, value: Double, prefix: String, icon: ImageVector, c1: Color, c2: Color, modifier: Modifier) {
    Panel(modifier) {
        Column(Modifier.padding(16.dp)) {
            GradientIcon(icon, c1, c2, 44.dp)
            Spacer(Modifier.height(14.dp))
            // CountUp gets the raw Double and the prefix separately, and the headline style makes
            // the number larger than the caption below it.
            CountUp(value, prefix, MaterialTheme.typography.headlineSmall)
            Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Centred error message with a retry button.
@Composable
fun ErrorBox(msg: String?, retry: () -> Unit) {
    // Top arrangement keeps the content at the top of the space, so only the horizontal alignment
    // centres it.
    Column(Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        GradientIcon(Icons.Rounded.CloudOff, slate, Color(0xFF334155), 76.dp)
        // A null message falls back to the generic text, so the box never shows an empty line.
        Text(msg ?: "Something went wrong", Modifier.padding(16.dp))
        // The button only invokes retry, so reloading and clearing the error stay with the caller.
        Button(onClick = retry, shape = RoundedCornerShape(16.dp)) { Text("Try again") }
    }
}

/*
 * Draws a donut chart of countA's share of countA + countB, with a whole-number percent label in
 * the center. A flag that flips once drives a float that animates from 0 to 1. That float scales
 * the filled arc's sweep, so the ring fills in on first display while the label shows the final
 * percent at once.
 */
// Animated ring showing the share of countA in countA + countB, with the percentage centered inside.
@Composable
private fun Donut(countA: Int, countB: Int, activeColor: Color, trackColor: Color) {
    // Starts false so the first frame targets 0. LaunchedEffect(Unit) sets it true once, so the
    // fill animates over 1100 ms and recompositions don't restart it.
    var go by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { go = true }
    val animated by animateFloatAsState(
        targetValue = if (go) 1f else 0f,
        animationSpec = tween(1100, easing = FastOutSlowInEasing),
        label = "donut"
    )
    // Integer division truncates, so 2 of 3 shows 66 percent. A zero total gives 0 instead of
    // dividing by zero.
    val pct = if (countA + countB == 0) 0 else ((countA * 100) / (countA + countB))
    Box(contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(128.dp)) {
            val total = (countA + countB).coerceAtLeast(1)
            val stroke = 26f
            // The arc is inset by half the stroke width (26 pixels, not dp), which keeps the
            // stroke inside the canvas.
            val topLeft = Offset(stroke / 2, stroke / 2)
            val arcSize = Size(size.width - stroke, size.height - stroke)
            // With countA=1 and countB=3, the sweep is 90 degrees when the animation is complete
            // and 45 degrees halfway through.
            val sweepA = countA * 360f / total * animated
            drawArc(trackColor.copy(alpha = 0.35f), -90f, 360f, false, topLeft, arcSize, style = Stroke(width = stroke))
            // Angle -90 starts the arc at the top of the ring.
            if (countA > 0) drawArc(activeColor, -90f, sweepA, false, topLeft, arcSize, style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$pct%", style = MaterialTheme.typography.headlineSmall)
            Text("done", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/*
 * Draws a private, static loading placeholder of five rounded, shimmering boxes: a banner, two
 * rows of two tiles, and a tall panel.
 */
// Shimmering placeholder layout for the dashboard.
@Composable
private fun DashSkeleton() {
  // Three 14dp gaps plus the box heights give 652dp of content, or 692dp with padding.
  Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    // clip comes before shimmer(), so whatever shimmer() draws is cut to the rounded corners.
    Box(Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(30.dp)).shimmer())
    // Equal weights split the row's width after the gap, so a 320dp row gives two 153dp tiles.
    Row(Modifier, Arrangement.spacedBy(14.dp)) { repeat(2) { Box(Modifier.weight(1f).height(120.dp).clip(RoundedCornerShape(24.dp)).shimmer()) } }
    Row(Modifier, Arrangement.spacedBy(14.dp)) { repeat(2) { Box(Modifier.weight(1f).height(120.dp).clip(RoundedCornerShape(24.dp)).shimmer()) } }
    Box(Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(24.dp)).shimmer())
  }
}

/*
 * Builds the dashboard screen. It loads dashboard data whenever a reload counter changes, shows a
 * skeleton until a response arrives, and shows an error box with retry when the response has no
 * data. Otherwise it lays out the dashboard sections in a lazy list. SummaryChip is a tappable
 * tile that counts up to its number.
 */
@Composable
fun DashboardScreen(go: (String) -> Unit) {
    // Stays null until the first fetch finishes, which is what selects the skeleton below.
    var res by remember { mutableStateOf<ApiRes<Dash>?>(null) }
    // Each increment changes the effect key below, which cancels and restarts the fetch.
    var reload by remember { mutableIntStateOf(0) }

    // res is not cleared before a refetch, so the old result stays on screen until the new one
    // arrives.
    LaunchedEffect(reload) { res = safe { loadDashboard() } }

    val d = res?.data
    // The null check must come first, because a null response and a response without data lead to
    // different screens.
    if (res == null) { DashSkeleton(); return }
    if (d == null) { ErrorBox(res?.message) { reload++ }; return }

    // Guards against dividing by zero, e.g. 3 completed of 4 works gives 0.75 and 0 works gives 0.
    val pctTarget = if (d.works == 0) 0f else d.completed.toFloat() / d.works
    val progress by animateFloatAsState(pctTarget, tween(1100, easing = FastOutSlowInEasing), label = "prog")

    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { DashboardHeader(d, progress) }
        item { DashboardNav(go) }
        item { Overview(d) }
        item { DashboardDonut(d) }
        item { QuickActionsTitle() }
        item { QuickActions(go) }
        item { MonthlyBars(d) }
        item { SummaryRow(d, go) }
        item { RecentWorksTitle() }
        // Latest records
        items(d.recent.size, contentType = DashboardItemContentType({ "recent" }, d.recent)) { RecentItem(d.recent[it]) }
        // Empty list
        if (d.recent.isEmpty()) item { NoRecentWorks() }
        item { BottomSpace() }
    }
}

// ---------- Four statistic chips ----------
@Composable
fun RowScope.SummaryChip(label: String, target: Int, color: Color, emoji: String, onClick: () -> Unit) {
    // Each chip has its own animation
    val v by animateFloatAsState(target.toFloat(), tween(900, easing = FastOutSlowInEasing), label = "sum")
    // weight(1f) comes from the RowScope receiver and splits the row width equally among the
    // chips.
    Surface(onClick = onClick, modifier = Modifier.weight(1f), shape = RoundedCornerShape(15.dp),
        color = color.copy(alpha = 0.12f), contentColor = color) {
        Row(Modifier.padding(9.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            EmojiIcon(emoji, Modifier.size(26.dp), selected = true, tint = Color.Unspecified)
            Column(Modifier.weight(1f)) {
                // The animated float is truncated, so a count rising to 10 shows only whole
                // numbers along the way.
                Text("${v.toInt()}", fontSize = 17.sp, fontWeight = FontWeight.Black, color = Theme.Text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(label, fontSize = 9.sp, color = MutedText, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

// Draws the emoji centred in its box; an unselected one is faded, and Unspecified keeps
// the emoji's own colours.
@Composable
fun EmojiIcon(emoji: String, modifier: Modifier, selected: Boolean, tint: Color) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Text(emoji, Modifier.alpha(if (selected) 1f else 0.5f), color = tint, fontSize = 18.sp)
    }
}

// ---------- Dashboard sections, top to bottom ----------

// Brand banner with the total income counting up and a bar for the share of works completed.
@Composable
fun DashboardHeader(d: Dash, progress: Float) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(30.dp)).background(brand).padding(22.dp)) {
        Text("Total income", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelLarge)
        // A value that is not a number counts up to 0.
        CountUp(d.income.toDoubleOrNull() ?: 0.0, "\u20b9", MaterialTheme.typography.headlineMedium.copy(color = Color.White, fontWeight = FontWeight.ExtraBold))
        Spacer(Modifier.height(16.dp))
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
            color = Color.White, trackColor = Color.White.copy(alpha = 0.25f))
        Spacer(Modifier.height(8.dp))
        Text("${d.completed} of ${d.works} works completed \u2022 ${(progress * 100).toInt()}%", color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodySmall)
    }
}

// Four shortcuts under the banner. "works" names a module, so Home switches to the Works tab; the
// other keys open their sections.
@Composable
fun DashboardNav(go: (String) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        listOf(Triple("Works", Icons.Rounded.WorkOutline, "works"), Triple("Khata", Icons.Rounded.MenuBook, "khata"),
            Triple("Expenses", Icons.Rounded.Payments, "expense"), Triple("Report", Icons.Rounded.Assessment, "report")).forEach { (label, icon, key) ->
            Column(Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(20.dp))
                .bounceClick { go(key) }.padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(icon, null, tint = indigo)
                Spacer(Modifier.height(4.dp))
                Text(label, style = MaterialTheme.typography.labelMedium, maxLines = 1)
            }
        }
    }
}

// Two rows of stat cards: works and transactions counted, invoices counted and their total.
@Composable
fun Overview(d: Dash) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            StatCard("Works", d.works.toDouble(), "", Icons.Rounded.WorkOutline, indigo, violet, Modifier.weight(1f))
            StatCard("Transactions", d.transactions.toDouble(), "", Icons.Rounded.CreditCard, emerald, cyan, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            StatCard("Invoices", d.invoices.toDouble(), "", Icons.Rounded.Receipt, amber, orange, Modifier.weight(1f))
            StatCard("Invoice total", d.invoice_total.toDoubleOrNull() ?: 0.0, "\u20b9", Icons.Rounded.Payments, rose, pink, Modifier.weight(1f))
        }
    }
}

// Completed works against pending ones, as a ring with a legend beside it.
@Composable
fun DashboardDonut(d: Dash) {
    Panel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Donut(d.completed, d.pending, emerald, slate)
            Column(Modifier.padding(start = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Work progress", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("\u25cf Completed  ${d.completed}", color = emerald, style = MaterialTheme.typography.bodyMedium)
                Text("\u25cf Pending  ${d.pending}", color = slate, style = MaterialTheme.typography.bodyMedium)
                Text("${d.works} works in all", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun QuickActionsTitle() { SectionTitle("Quick actions") }

// Four tiles drawn like the menu's, each opening its section through go.
@Composable
fun QuickActions(go: (String) -> Unit) {
    val tiles = listOf(
        MenuEntry("My Tasks", "Tasks and reminders", Icons.Rounded.Alarm, amber, orange) { go("tasks") },
        MenuEntry("Follow Up", "Customer follow up", Icons.Rounded.ContactPhone, emerald, Color(0xFF059669)) { go("followup") },
        MenuEntry("Daily Balance", "Balance & notes", Icons.Rounded.AccountBalanceWallet, emerald, cyan) { go("expenses") },
        MenuEntry("Service Rates", "Your price list", Icons.Rounded.LocalOffer, sky, indigo) { go("services") }
    )
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        tiles.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) { row.forEach { MenuTile(it, Modifier.weight(1f)) } }
        }
    }
}

// Income and expense bars for the months the server sends.
@Composable
fun MonthlyBars(d: Dash) {
    Panel(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(18.dp)) {
            Text("Income vs expenses", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Last ${d.months.size} months", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(14.dp))
            BarChart(d.months, emerald, rose)
        }
    }
}

// Works by state; "in progress" is whatever is neither completed nor pending. Every chip opens
// the Works tab.
@Composable
fun SummaryRow(d: Dash, go: (String) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SummaryChip("Works", d.works, indigo, "\ud83d\udccb") { go("works") }
        SummaryChip("Completed", d.completed, emerald, "\u2705") { go("works") }
        SummaryChip("Pending", d.pending, amber, "\u23f3") { go("works") }
        SummaryChip("In progress", (d.works - d.completed - d.pending).coerceAtLeast(0), sky, "\ud83d\udee0\ufe0f") { go("works") }
    }
}

@Composable
fun RecentWorksTitle() { SectionTitle("Recent works") }

@Composable
fun NoRecentWorks() { EmptyState(Icons.Rounded.WorkOutline, "No works yet", "Works you add show up here") }

// Room at the end of the list.
@Composable
fun BottomSpace() { Spacer(Modifier.height(8.dp)) }
