/*
 * Robolectric tests of the dashboard against Firestore data written by the tests themselves. They
 * cover the capacity counter after pull-to-refresh, the hiding of expired announcements, and
 * navigation from the bottom tabs and the dashboard buttons. Each test creates a fresh user and
 * launches MainActivity through ActivityScenario, so the splash opens the dashboard;
 * createEmptyComposeRule exists because the test starts the activity itself. Emails, ticket ids
 * and announcement headings share a random eight-character id, so data from separate runs stays
 * apart.
 */
package com.velvavio.kkp_system_queue.dashboard

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class DashboardScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()
    /**
     * The first 8 characters of a random UUID, shared by the test's email, ticket document and
     * announcement headings.
     */
    private val id = UUID.randomUUID().toString().take(8)

    /** Signs a new user in, then starts the app: the splash opens the dashboard. */
    private fun openDashboard() {
        // The new account becomes the current user, so the splash opens Dashboard rather than
        // Login; the register card's button text then confirms the dashboard is drawn.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dash-$id@test.id", "rahasia1")
        ActivityScenario.launch(MainActivity::class.java)
        waitForText("Daftar Sekarang")
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun activeTicketsAgainstDailyCapacityUpdateOnRefresh() {
        // Daily capacity 40 is the number the expected "0 dari 40" and "1 dari 40" texts carry.
        db.collection("metadata").document("queue_settings").set(mapOf("LayananOffline" to 40L))
        // The view model keeps a positive count for five minutes, so the test starts with no ticket
        // active: staff finish any left by earlier tests.
        for (col in listOf("SMKHP", "LAB", "CustomerService", "LabOc")) {
            // Every ticket with status "active" in the four queue collections is set to "Selesai"
            // before the dashboard starts counting.
            db.collection(col).whereEqualTo("status", "active").get().result.documents.forEach {
                it.reference.update("status", "Selesai")
            }
        }
        openDashboard()
        waitForText("0 dari 40 Maksimal Kapasitas Penerimaan Layanan")

        // One active SMKHP ticket owned by another uid: after the swipe-down refresh the counter
        // must go from 0 to 1, so tickets count whoever owns them.
        db.collection("SMKHP").document("dash-$id").set(mapOf("status" to "active", "uid" to "someone"))
        composeRule.onRoot().performTouchInput { swipeDown() }
        waitForText("1 dari 40 Maksimal Kapasitas Penerimaan Layanan")
    }

    @Test
    fun showsCurrentAnnouncementButNotExpiredOne() {
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val now = System.currentTimeMillis()
        // Each announcement has status true and a timestop in the dd/MM/yyyy HH:mm pattern; the
        // document id is the heading.
        fun notice(heading: String, stop: Long) = db.collection("notification").document(heading).set(
            mapOf("heading" to heading, "Keterangan" to "Isi $heading", "timestop" to format.format(Date(stop)),
                "timestamp" to now, "status" to true)
        )
        // One stops 86,400,000 ms (a day) after now, the other stopped a day ago; both are active,
        // so only timestop separates the shown one from the hidden one.
        notice("Berlaku-$id", now + 86_400_000)
        notice("Lewat-$id", now - 86_400_000)
        openDashboard()

        waitForText("Berlaku-$id")
        composeRule.onNodeWithText("Isi Berlaku-$id").assertExists()
        composeRule.onNodeWithText("Lewat-$id").assertDoesNotExist()
    }

    @Test
    fun buttonsOpenServiceMenuAndTariffList() {
        openDashboard()
        // Matching on label plus selectability picks the bottom-bar tab, not other nodes with the
        // same text such as a screen title.
        fun tab(label: String) = composeRule.onNode(hasText(label) and isSelectable())
        tab("Dashboard").assertIsSelected()
        tab("Antrian").assertIsNotSelected().performClick()
        waitForText("Ambil Antrian")
        // Lets the navigation and the tab selection settle before the selected states are
        // asserted.
        composeRule.waitForIdle()
        tab("Antrian").assertIsSelected()
        tab("Dashboard").assertIsNotSelected()

        // Back returns to the dashboard, whose "Daftar Sekarang" button must open the same service
        // menu the tab opened.
        Espresso.pressBack()
        composeRule.onNodeWithText("Daftar Sekarang").performScrollTo().performClick()
        waitForText("Ambil Antrian")

        Espresso.pressBack()
        // Cek Tarif leads to the LAB tariff list; one known test name is checked to confirm the
        // list rows are drawn.
        composeRule.onNodeWithText("Cek Tarif").performScrollTo().performClick()
        waitForText("Tarif Pengujian LAB")
        composeRule.onNodeWithText("Angka Lempeng Total (ALT)").assertExists()
    }
}
