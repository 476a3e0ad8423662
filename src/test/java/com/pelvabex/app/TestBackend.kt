/*
 * Starts the backend stand-in (php -S on a free loopback port, with its own database and outbox
 * files) once per test JVM and points Net at it through the api.base property. Test helpers that
 * sign a user up and launch MainActivity live here too.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.gson.JsonObject
import androidx.test.core.app.ActivityScenario
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.coroutines.ContinuationInterceptor
import java.lang.reflect.Proxy
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

object TestBackend {
    val dir: File = File(System.getProperty("java.io.tmpdir"), "pelvabex-stub").apply { mkdirs() }
    val outbox = File(dir, "outbox.txt")

    /**
     * Starts the server unless an earlier sandbox of this JVM already did. Robolectric starts no
     * content providers, so FirebaseApp is set up here as its init provider would.
     */
    fun start() {
        if (FirebaseApp.getApps(ctx).isEmpty()) FirebaseApp.initializeApp(ctx)
        // Each test gets a new data folder, but FileProvider keeps the paths of the first one.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        if (System.getProperty("api.base") != null) return mainThreadReplies()
        val port = ServerSocket(0).use { it.localPort }
        File(dir, "data.sqlite").delete(); outbox.delete()
        val pb = ProcessBuilder("php", "-S", "127.0.0.1:$port", "-t", "stubs")
            .redirectErrorStream(true).redirectOutput(File(dir, "server.log"))
        pb.environment()["STUB_DB"] = File(dir, "data.sqlite").path
        pb.environment()["STUB_OUTBOX"] = outbox.path
        val p = pb.start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) {
                System.setProperty("api.base", "http://127.0.0.1:$port/api/")
                return mainThreadReplies()
            }
            Thread.sleep(50)
        }
        error("backend stand-in did not start")
    }

    private var repliesOnMain = false

    /**
     * On a device the app's coroutines go on in the main thread after a reply. Compose's test rule
     * resumes them unconfined instead, so the code after a reply, and at times a Compose frame, ran
     * on OkHttp's thread beside the main thread's. Here OkHttp runs its calls from the main looper,
     * so replies come back there; a wait on anything but the screen must idle that looper.
     */
    private fun mainThreadReplies() {
        if (repliesOnMain) return
        val retrofit = Proxy.getInvocationHandler(Net.api).let { h -> h.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(h) }
        val client = retrofit.javaClass.getDeclaredField("callFactory").apply { isAccessible = true }.get(retrofit) as OkHttpClient
        val main = Handler(Looper.getMainLooper())
        client.dispatcher.javaClass.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(client.dispatcher, object : AbstractExecutorService() {
            override fun execute(r: Runnable) { main.post(r) }
            override fun shutdown() {}
            override fun shutdownNow(): List<Runnable> = emptyList()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(t: Long, u: TimeUnit) = true
        })
        repliesOnMain = true
    }

    /**
     * Makes an Api call from a test. The test thread is the main thread, where OkHttp runs its
     * calls, so it keeps the main looper going while another thread waits for the reply.
     */
    fun <T> call(block: suspend () -> T): T {
        var out: Result<T>? = null
        val t = thread { out = runCatching { runBlocking { block() } } }
        while (t.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(1) }
        return out!!.getOrThrow()
    }

    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /** Registers a new account through the app's Api and stores its session like login does. */
    fun signUp(name: String = "Test User", password: String = "secret1"): User {
        start()
        Prefs.init(ctx)
        Prefs.logout()
        val mobile = "9" + (100000000L + (Math.random() * 899999999).toLong())
        val u = call { Net.api.register(name, mobile, "$mobile@example.com", password) }.data!!
        Prefs.saveUser(u, false)
        return u
    }

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * Launches MainActivity and remembers it for closeAll: an activity left open by one test keeps
     * Compose from getting idle in the next.
     */
    fun launch(i: Intent? = null): ActivityScenario<MainActivity> {
        restartMainDispatcher()
        return (if (i == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(i)).also { launched += it }
    }

    /**
     * Compose sends state written outside a composition (a text change, a plan set by a test) on to
     * the screens from a coroutine on its main-looper dispatcher, which posts one run at a time to
     * the looper. Robolectric empties the looper after each test, dropping that post, so from the
     * second test of a sandbox on the dispatcher waited for it forever and such writes reached no
     * screen. Posting the dispatcher's run again lets it go on as on a device.
     */
    private fun restartMainDispatcher() {
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val run = d.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(d) as Runnable
        Handler(Looper.getMainLooper()).post(run)
    }

    /** Closes every activity launched through launch; each test class runs it after each test. */
    fun closeAll() {
        launched.forEach { runCatching { it.close() } }
        launched.clear()
        Paywall.title = null
    }

    /** Signs up, launches MainActivity and waits for home; returns the scenario. */
    fun launchHome(rule: ComposeTestRule, name: String = "Test User"): ActivityScenario<MainActivity> {
        signUp(name)
        val s = launch()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(name, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return s
    }

    /** Waits until c holds; replies come through the main looper, so it is idled before each check. */
    fun until(rule: ComposeTestRule, c: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); c() }

    /** Waits until home has loaded the plan. */
    fun waitPlan(rule: ComposeTestRule) = until(rule) { PlanState.loaded }

    /** Waits until some node shows [text] (substring). */
    fun waitText(rule: ComposeTestRule, text: String, ms: Long = 10_000) =
        rule.waitUntil(ms) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the menu sheet from the home top bar, scrolls to the tile named [tile] and taps it. */
    fun openMenuTile(rule: ComposeTestRule, tile: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        waitText(rule, tile)
        rule.onAllNodesWithText(tile).onLast().performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Test code only: turns the loaded plan into a paid one on the app's side, after home has
     * fetched the (always free) plan of the backend stand-in.
     */
    fun setPaidPlan(rule: ComposeTestRule) {
        waitPlan(rule)
        val m = PlanState.me.deepCopy()
        m.addProperty("plan", "pro"); m.addProperty("plan_name", "Pro")
        m.add("features", JsonObject().apply { listOf("reports", "whatsapp", "export").forEach { addProperty(it, true) } })
        rule.runOnIdle { PlanState.applyMe(m) }
    }
}
