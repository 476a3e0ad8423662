/*
 * Builds the entry screens that AppNav shows before home: the splash check, the welcome slides,
 * login with an optional fingerprint shortcut, and the three-step signup. The screens hold their
 * values in Compose state and hand that state to the small handler classes (LoginClick,
 * SignupSendOtpClick and the input handlers), which do the checks and the calls. Login and signup
 * both end the same way: the user is saved to Prefs, syncFcm runs and onHome is called.
 */
package com.pelvabex.app

import android.util.Patterns
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockReset
import androidx.compose.material.icons.rounded.Password
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the app name on the brand colour for a moment, then reports whether a session token is
 * stored. The check reads Prefs only, so no request is made here.
 */
@Composable
fun SplashScreen(onDone: (Boolean) -> Unit) {
    val ctx = LocalContext.current
    // The effect is keyed on Unit, so it runs once while the splash stays on screen; the token is
    // read after the 700 ms wait, and if the splash leaves composition first the effect is
    // cancelled and onDone is never called.
    LaunchedEffect(Unit) { delay(700); onDone(Prefs.token != null) }
    Box(Modifier.fillMaxSize().background(brand), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Rounded.Storefront, null, tint = Color.White, modifier = Modifier.size(72.dp))
            // The name comes from the manifest label, so the splash follows whatever the app is called.
            Text(ctx.applicationInfo.loadLabel(ctx.packageManager).toString(), Modifier.padding(top = 14.dp),
                color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        }
    }
}

// The welcome slides, in the order they are swiped.
private val Slides = listOf(
    Slide(Icons.Rounded.WorkOutline, "Track every work", "Log each customer's work, its status and payment in one place.", indigo, violet, listOf("Works", "Status", "Payments")),
    Slide(Icons.Rounded.Receipt, "Invoices with UPI QR", "Make invoices, print them or share them with a payment QR code.", sky, cyan, listOf("Invoices", "Print", "UPI QR")),
    Slide(Icons.Rounded.AccountBalanceWallet, "Khata and expenses", "See who owes you, what you spent and what you earned each month.", emerald, cyan, listOf("Khata", "Expenses", "Reports")),
    Slide(Icons.Rounded.Alarm, "Never miss a follow-up", "Tasks and follow-ups remind you at the right time.", amber, rose, listOf("Tasks", "Follow-ups", "Reminders")),
)

/**
 * One welcome page: a rounded tile filled with a gradient from the slide's startColor to its
 * endColor, then the title, the subtitle and a row of chips tinted with startColor at 12% alpha.
 */
@Composable
private fun SlidePage(s: Slide) {
    Column(Modifier.fillMaxSize().padding(horizontal = 8.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Box(
            Modifier.size(150.dp).clip(RoundedCornerShape(44.dp)).background(Brush.linearGradient(listOf(s.startColor, s.endColor))),
            contentAlignment = Alignment.Center
        ) { Icon(s.icon, null, tint = Color.White, modifier = Modifier.size(68.dp)) }
        Text(s.title, Modifier.padding(top = 32.dp), fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall)
        Text(s.sub, Modifier.padding(top = 10.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Row(Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            s.chips.forEach { c ->
                Text(c, Modifier.clip(CircleShape).background(s.startColor.copy(alpha = 0.12f)).padding(horizontal = 12.dp, vertical = 6.dp),
                    color = s.startColor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** Swipeable intro slides with page dots, then the two ways in. */
@Composable
fun WelcomeScreen(onLogin: () -> Unit, onCreate: () -> Unit) {
    // The page count comes from Slides, so the four slides above give four pages and four dots
    // with no other change.
    val pager = rememberPagerState { Slides.size }
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // weight(1f) gives the pager whatever height the dots and the two buttons leave over.
        HorizontalPager(pager, Modifier.weight(1f)) { i -> SlidePage(Slides[i]) }
        // The current page's dot is drawn wider and in that slide's colour.
        Row(Modifier.align(Alignment.CenterHorizontally).padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Slides.forEachIndexed { i, s ->
                val on = pager.currentPage == i
                // With the pager on index 1, the second box is 22 dp wide in Slides[1].startColor
                // and the other three are 8 dp wide in outlineVariant.
                Box(Modifier.height(8.dp).width(if (on) 22.dp else 8.dp).clip(CircleShape)
                    .background(if (on) s.startColor else MaterialTheme.colorScheme.outlineVariant))
            }
        }
        // Passes false where the login and signup screens pass their loading flag, since this
        // button only calls onCreate and starts no request.
        BigButton("Create account", false, onCreate)
        OutlinedButton(onClick = onLogin, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp)) { Text("Log in") }
    }
}

// Icon, title and one line of help at the top of login and signup.
@Composable
private fun AuthHeader(icon: ImageVector, title: String, sub: String) {
    // No wrapper is emitted: the tile and both texts land directly in the caller's Column and take
    // its 14 dp spacing.
    Box(Modifier.size(64.dp).clip(RoundedCornerShape(20.dp)).background(brand), contentAlignment = Alignment.Center) {
        Icon(icon, null, tint = Color.White, modifier = Modifier.size(32.dp))
    }
    Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
    Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Opens the system fingerprint sheet on the activity. Only a recognised finger runs onOk; errors
 * and "Use password" just close the sheet.
 */
private fun bioPrompt(act: FragmentActivity, onOk: () -> Unit) {
    // Only success is overridden; the callback's other methods keep their empty defaults, so a
    // failed or cancelled scan changes nothing on screen.
    val cb = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onOk()
    }
    // BIOMETRIC_WEAK without device credential requires a negative button, and build() throws
    // without one; here that button is the "Use password" way back to the form.
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle("Fingerprint login").setSubtitle("Touch the sensor to log in")
        .setNegativeButtonText("Use password").setAllowedAuthenticators(BIOMETRIC_WEAK).build()
    // The main executor makes onOk run on the main thread, where the navigation and Compose state
    // it touches can be changed.
    BiometricPrompt(act, ContextCompat.getMainExecutor(act), cb).authenticate(info)
}

/**
 * Login form: the two fields write into state through their input handlers, and LoginClick
 * receives every state holder plus canBio and onHome, so it can read the typed values and set err,
 * loading and bio; this screen sends no request itself. The fingerprint button is a second way in
 * that goes through bioPrompt and LoginBioComplete instead.
 */
@Composable
fun LoginScreen(act: FragmentActivity, onHome: () -> Unit, onSignup: () -> Unit) {
    val scope = rememberCoroutineScope()
    // These use remember, not rememberSaveable, so typed text and the opt-in switch start over if
    // the activity is recreated.
    val mobile = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val err = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // The opt-in switch starts off on every visit; Prefs.bio, not this value, decides whether the
    // fingerprint button shows.
    val bio = remember { mutableStateOf(false) }
    // Asked once per visit. Without an enrolled fingerprint neither the opt-in switch nor the
    // fingerprint button is shown.
    val canBio = remember { BiometricManager.from(act).canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS }

    // imePadding together with verticalScroll keeps the lower fields and the button reachable
    // above the keyboard.
    Column(
        Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Spacer(Modifier.height(24.dp))
        AuthHeader(Icons.Rounded.Lock, "Welcome back", "Log in with your mobile number and password")
        // The handler object gets the state holder itself, so it decides what goes into mobile;
        // AppField only shows mobile.value.
        AppField(mobile.value, LoginMobileInput(mobile), "Mobile Number", Icons.Rounded.Phone)
        AppField(pass.value, LoginPassInput(pass), "Password", Icons.Rounded.Lock, isPassword = true)
        if (canBio) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Fingerprint, null)
                Text("Enable fingerprint login", Modifier.weight(1f).padding(start = 12.dp))
                Switch(checked = bio.value, onCheckedChange = LoginBioToggle(bio))
            }
        }
        // null means no error; the text stays until something sets err again.
        err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // A new LoginClick is built on each recomposition, but it holds the state objects rather
        // than their values, so a click sees what is typed at that moment.
        BigButton("Log in", loading.value, LoginClick(scope, mobile, pass, err, canBio, onHome, loading, bio))
        // Offered only when an earlier login stored a token for fingerprint use.
        if (canBio && Prefs.bio && Prefs.bt != null) {
            // A recognised finger runs LoginBioComplete(onHome) rather than LoginClick, so this
            // path needs no typed mobile or password.
            OutlinedButton(
                onClick = { bioPrompt(act, LoginBioComplete(onHome)) },
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp)
            ) { Icon(Icons.Rounded.Fingerprint, null); Spacer(Modifier.width(8.dp)); Text("Log in with fingerprint") }
        }
        TextButton(onClick = onSignup, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("New here? Create an account") }
    }
}

/**
 * Sends the signup OTP to the email held in state. On success it moves to the code step, clears
 * any old code and counts the 30-second resend cooldown down once a second; on failure it shows
 * the server message. err uses "" for no error.
 */
internal fun sendSignupOtp(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    err: MutableState<String>,
    email: MutableState<String>,
    step: MutableIntState,
    cooldown: MutableIntState,
    otp: MutableState<String>
) {
    // The email check runs before anything launches, so an invalid address only sets err; loading
    // and step stay as they were.
    if (!Patterns.EMAIL_ADDRESS.matcher(email.value).matches()) { err.value = "Enter a valid email address"; return }
    scope.launch {
        // err is cleared as the request starts, so a message from an earlier attempt does not sit
        // next to a new result.
        loading.value = true; err.value = ""
        val r = safe { sendOtpRequest(email) }
        loading.value = false
        // Without a server message a fixed text is shown; step is left unchanged, so a failed
        // resend keeps the user on the code step.
        if (!r.success) { err.value = r.message ?: "Could not send the OTP"; return@launch }
        // The old code is cleared because it belonged to the earlier send; calling this again from
        // the code step keeps step at 1 and restarts the count at 30.
        step.intValue = 1; otp.value = ""; cooldown.intValue = 30
        // The count goes 30, 29 … 0, one step per second, reaching 0 about 30 seconds later, which
        // enables resend; it runs in the screen's scope, so leaving signup cancels it.
        while (cooldown.intValue > 0) { delay(1000); cooldown.intValue-- }
    }
}

/** Email, then the emailed code, then name, mobile and password; each step slides in. */
@Composable
fun SignupScreen(onHome: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // 0 email, 1 OTP, 2 details.
    val step = remember { mutableIntStateOf(0) }
    val cooldown = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // One handler object serves both the "Send OTP" button and the resend button, so both act the
    // same way.
    val sendOtp = SignupSendOtpClick(scope, loading, err, email, step, cooldown, otp)

    Column(
        Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
        // step counts from 0, so the header reads Step 1 of 3 through Step 3 of 3.
        AuthHeader(Icons.Rounded.Person, "Create account", "Step ${step.intValue + 1} of 3")
        AnimatedContent(step.intValue, transitionSpec = SignupContentTransform, label = "signup") { s ->
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The when reads s, the value AnimatedContent passes in, not step.intValue, so
                // during a slide the outgoing copy keeps drawing its own step while the incoming
                // one draws the new step.
                when (s) {
                    0 -> {
                        AppField(email.value, SignupEmailInput(email), "Email", Icons.Rounded.Email)
                        BigButton("Send OTP", loading.value, sendOtp)
                    }
                    1 -> {
                        Text("Enter the code sent to ${email.value}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        AppField(otp.value, SignupOtpInput(otp), "OTP", Icons.Rounded.Password)
                        // The code is sent as typed, with no check here; only a server success
                        // moves on to the details step.
                        BigButton("Verify", loading.value) {
                            scope.launch {
                                loading.value = true; err.value = ""
                                val r = safe { verifyOtpRequest(email, otp) }
                                loading.value = false
                                if (r.success) step.intValue = 2 else err.value = r.message ?: "Could not verify the OTP"
                            }
                        }
                        // Resending stays off while the cooldown runs.
                        TextButton(onClick = sendOtp, enabled = cooldown.intValue <= 0 && !loading.value) {
                            // Calls the label object's invoke inside the button's content scope;
                            // the object is built from the cooldown state.
                            with(SignupResendLabel(cooldown)) { invoke() }
                        }
                    }
                    else -> {
                        AppField(name.value, SignupNameInput(name), "Full Name", Icons.Rounded.Person)
                        AppField(mobile.value, SignupMobileInput(mobile), "Mobile Number", Icons.Rounded.Phone)
                        AppField(pass.value, SignupPassLambda(pass), "Password", Icons.Rounded.Lock, isPassword = true)
                        AppField(confirm.value, SignupConfirmLambda(confirm), "Confirm Password", Icons.Rounded.LockReset, isPassword = true)
                        BigButton("Create account", loading.value) {
                            // The checks run in this order, so a five-character password reports
                            // only the length error even when the confirmation differs; name,
                            // mobile and email get no check here.
                            when {
                                // return@BigButton leaves the click handler before scope.launch,
                                // so no request is sent.
                                pass.value.length < 6 -> { err.value = "Password must be at least 6 characters"; return@BigButton }
                                pass.value != confirm.value -> { err.value = "Passwords do not match"; return@BigButton }
                            }
                            scope.launch {
                                loading.value = true; err.value = ""
                                val r = safe { registerRequest(name, mobile, email, pass) }
                                loading.value = false
                                // Copied to a local so the null check also covers the saveUser
                                // call as a smart cast.
                                val data = r.data
                                // Saved like a login without the fingerprint opt-in.
                                if (r.success && data != null) { Prefs.saveUser(data, false); syncFcm(); onHome() }
                                else err.value = r.message ?: "Signup failed"
                            }
                        }
                    }
                }
            }
        }
        // Shown below whichever step is active, since all three steps share err; "" means no
        // error.
        if (err.value.isNotEmpty()) Text(err.value, color = MaterialTheme.colorScheme.error)
    }
}
