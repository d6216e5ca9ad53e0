/*
 * Robolectric UI test that starts MainActivity with nobody signed in and checks that the splash
 * logo appears before the login screen. It saves a PNG of each stage under target/screenshots and
 * prints every text shown on the login screen. The main clock is held still so the splash frame
 * can be caught before its delay runs out, then released so that navigation can go ahead.
 */
package com.velvavio.kkp_system_queue

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app as a new user starts it: the splash, then the login screen. Also the README's start command. */
@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * Runs before the rule's property below is initialised, because Kotlin runs initialisers and
     * init blocks in declaration order; the splash therefore finds no current user and routes to
     * Login.
     */
    init { FirebaseAuth.getInstance().signOut() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsSplashThenLogin() {
        // With autoAdvance off, only the single frame advanced below runs, so the splash's 1500 ms
        // delay cannot pass before the logo check.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithContentDescription("Logo").assertExists()
        screenshot("splash")
        // Letting the clock run again allows the delay to finish; waitUntil then polls for up to
        // 5000 ms until the login text shows.
        compose.mainClock.autoAdvance = true
        compose.waitUntil(5_000) { loginShown() }
        compose.onNodeWithText("Lupa Sandi", substring = true).assertExists()
        screenshot("login")
        // Lists each node that carries Text, with its parts joined by spaces; the unmerged tree
        // keeps texts inside merged nodes such as buttons as separate entries.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> println("screen text: " + node.config[SemanticsProperties.Text].joinToString(" ")) }
    }

    /**
     * Returns a Boolean instead of asserting, which waitUntil needs; a node with no Text property
     * counts as an empty list rather than throwing.
     */
    private fun loginShown() = compose.onAllNodes(
        SemanticsMatcher("Lupa Sandi") { n ->
            n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.contains("Lupa Sandi") }
        }, useUnmergedTree = true
    ).fetchSemanticsNodes().isNotEmpty()

    private fun screenshot(name: String) {
        val window = compose.activity.window
        val view = window.decorView
        // PixelCopy fills the bitmap asynchronously and reports through the main-looper Handler.
        // Idling Robolectric's main looper runs that callback before the assertion. Because result
        // starts at -1, a callback that never ran fails assertEquals.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        // The path is relative to the test's working directory; mkdirs creates the folder on first
        // use.
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
