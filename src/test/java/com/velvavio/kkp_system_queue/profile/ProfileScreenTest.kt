/*
 * Drives the profile screen reached through settings. It checks that the screen shows the NPWP
 * banner, the user's tickets and PPL requests, reloads after a pull-to-refresh, and signs out on
 * logout. SignedInUser comes first in the rule chain, so the account and its profile exist before
 * MainActivity starts. openProfile waits for the user's name, so every test begins with the
 * profile loaded.
 */
package com.velvavio.kkp_system_queue.profile

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.settings.SignedInUser
import com.velvavio.kkp_system_queue.settings.openSettings
import com.velvavio.kkp_system_queue.settings.waitForText
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class ProfileScreenTest {
    private val user = SignedInUser()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * user wraps composeRule, so its setup runs before the activity launches and its teardown
     * after.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(user).around(composeRule)

    /**
     * A getter, so each use calls FirebaseFirestore.getInstance() instead of holding an instance
     * from construction.
     */
    private val db get() = FirebaseFirestore.getInstance()

    private fun openProfile() {
        composeRule.openSettings()
        composeRule.onNodeWithText("Profil").performClick()
        composeRule.waitForText("Budi Santoso")
    }

    @Test
    fun showsNpwpWarningCurrentAndStandbyTicketsAndPplRequests() {
        val stamp = System.currentTimeMillis()
        db.collection("SMKHP").document("S-${user.nik}").set(mapOf("uid" to user.uid, "type" to "SMKHP", "status" to "active", "timestamp" to stamp))
        db.collection("CustomerService").document("C-${user.nik}").set(mapOf("uid" to user.uid, "type" to "Customer Service", "status" to "inactive", "timestamp" to stamp))
        // The PPL request is tied to the user by email rather than uid, and uses its ticket number
        // as the document id.
        db.collection("PPL").document("PPL-${user.nik}").set(mapOf("email" to user.email, "ticketNumber" to "PPL-${user.nik}", "status" to "menunggu"))

        openProfile()
        // Waits for the PPL ticket number first, because the assertExists checks that follow do
        // not wait.
        composeRule.waitForText("PPL-${user.nik}")
        composeRule.onNodeWithText("NPWP belum dilengkapi. Silakan lengkapi di halaman profil.").assertExists()
        composeRule.onNodeWithText("Antrian SMKHP").assertExists()
        composeRule.onNodeWithText("Token: S-${user.nik}").assertExists()
        composeRule.onNodeWithText("Antrian Customer Service").assertExists()
        composeRule.onNodeWithText("Menunggu verifikasi...").assertExists()
    }

    @Test
    fun pullToRefreshReloadsTheProfile() {
        openProfile()
        // The update runs after the profile is on screen, so the new name can only appear if the
        // refresh reads the document again.
        db.collection("users").document(user.nik).update(mapOf<String, Any>("nama" to "Budi Baru", "npwp" to "0101"))

        // Swiping from just below the top of the scrollable node to its bottom over one second
        // pulls the list down to refresh it.
        composeRule.onNode(hasScrollAction()).performTouchInput { swipeDown(startY = top + 10f, endY = bottom, durationMillis = 1000) }

        composeRule.waitForText("Budi Baru")
        // An NPWP without trader data now shows the other banner.
        composeRule.onNodeWithText("Data Trader pada NPWP Anda tidak lengkap. Harap lengkapi di portal DJP.").assertExists()
        composeRule.onAllNodesWithText("NPWP belum dilengkapi. Silakan lengkapi di halaman profil.").assertCountEquals(0)
    }

    @Test
    fun logoutSignsOutAndLandsOnLogin() {
        openProfile()
        composeRule.onNodeWithText("Logout").performScrollTo().performClick()
        composeRule.onNodeWithText("Ya, Logout").performClick()

        // Waits until the user's name is gone from the tree, then checks that the Firebase session
        // itself was cleared.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Budi Santoso").fetchSemanticsNodes().isEmpty() }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
