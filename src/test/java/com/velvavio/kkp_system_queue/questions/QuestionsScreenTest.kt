/*
 * Checks the help flow opened from the OC lab registration screen: the short question list, the
 * full list grouped by category, an answer that expands on tap, and pressing back onto the
 * questions route. The test signs out and waits for the login screen. It then replaces the
 * activity's Compose content with AppNavGraph on a controller it keeps, so it can navigate and
 * read the current route directly.
 */
package com.velvavio.kkp_system_queue.questions

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.navigation.AppNavGraph
import com.velvavio.kkp_system_queue.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class QuestionsScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()

    @Test fun helpShowsQuestionsThenAllByCategoryAndAnAnswerExpands() {
        // Signing out first makes the app settle on login, which the wait on the Buat Akun text
        // confirms.
        FirebaseAuth.getInstance().signOut()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Buat Akun").fetchSemanticsNodes().isNotEmpty() }
        // MainActivity shows the app's graph again on a controller the test can use to open the lab form.
        lateinit var nav: NavHostController
        composeRule.runOnUiThread {
            // Assumes the first child of the content view is a ComposeView; the cast throws
            // otherwise.
            val root = composeRule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
            root.setContent { nav = rememberNavController().also { AppNavGraph(it) } }
        }
        composeRule.waitForIdle()
        // Navigating from the test is only done once the new graph has reached the login route.
        composeRule.waitUntil(10_000) { nav.currentDestination?.route == "login" }

        composeRule.runOnUiThread { nav.navigate(Screen.LabRegistrationOC.createRoute()) }
        composeRule.onNodeWithContentDescription("Bantuan").performClick()
        composeRule.onNodeWithText("Bagaimana cara membuat akun?").assertExists()
        // The link is below the visible area, so the scrollable container is scrolled to it before
        // the click.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Lihat Semua Pertanyaan"))
        composeRule.onNodeWithText("Lihat Semua Pertanyaan").performClick()

        composeRule.onNodeWithText("Daftar Pertanyaan").assertExists()
        composeRule.onNodeWithText("Akun & Profil").assertExists()
        composeRule.onNodeWithText("Antrian Fisik & Status").assertExists()
        val answer = "Klik 'Lupa Sandi' di halaman login. Masukkan email terdaftar, dan kami akan mengirimkan tautan untuk mengatur ulang kata sandi Anda."
        // The answer is absent at first, so the assertExists after the click shows the tap
        // expanded it.
        assertEquals(0, composeRule.onAllNodesWithText(answer).fetchSemanticsNodes().size)
        composeRule.onNodeWithText("Lupa kata sandi?").performClick()
        composeRule.onNodeWithText(answer).assertExists()

        // Going back from the full list is expected to land on the questions route.
        Espresso.pressBack()
        composeRule.waitUntil(5_000) { nav.currentDestination?.route == "questions" }
    }
}
