/*
 * Seeds, for one signed-in user, an active SMKHP ticket, lab tests in several states, an OC lab
 * test, a finished lab history entry and a locally stored draft. It then opens the draft screen
 * from MainActivity and checks which cards each filter shows. The filter helper clicks a
 * radio-button option by its label. The assertions after each click count cards by their title
 * text, so the seeded data fixes every expected count.
 */
package com.velvavio.kkp_system_queue.draft

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.data.local.AppDatabase
import com.velvavio.kkp_system_queue.data.local.DraftEntity
import com.velvavio.kkp_system_queue.settings.SignedInUser
import com.velvavio.kkp_system_queue.settings.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class DraftScreenTest {
    private val user = SignedInUser()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * user wraps composeRule, so the account is set up before the activity launches and torn down
     * after it closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(user).around(composeRule)

    /**
     * Matching the RadioButton role as well as the text keeps the filter apart from card titles
     * and badges that share a word, such as Draft. performScrollTo brings the option into view
     * before the click.
     */
    private fun filter(label: String) =
        composeRule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).performScrollTo().performClick()

    @Test
    fun listsTicketsDraftsAndLabTestsByFilter() {
        val db = FirebaseFirestore.getInstance()
        // One shared timestamp for the seeded documents. The history entry is set 1000 ms earlier.
        val stamp = System.currentTimeMillis()
        db.collection("SMKHP").document("S-${user.nik}").set(mapOf("uid" to user.uid, "type" to "SMKHP", "status" to "active", "timestamp" to stamp))
        db.collection("LAB").document("L-${user.nik}").set(
            mapOf("uid" to user.uid, "type" to "Laboratorium", "status" to "Menunggu Verifikasi", "timestamp" to stamp, "details" to mapOf("namaSampel" to "Udang"))
        )
        // Lab tests at a per-test step and under revision, with their sample at the top level as
        // LabUjiSampelConfirmationScreen stores it.
        for ((id, status) in listOf("P" to "Pengujian Escherichia Coli", "R" to "LHU Butuh Revisi")) {
            // The P and R documents put namaSampel and selectedTests at the top level, not inside
            // details, and their ids include the nik so they belong to this run's user.
            db.collection("LAB").document("$id-${user.nik}").set(
                mapOf("uid" to user.uid, "lpp" to "$id-${user.nik}", "status" to status, "timestamp" to stamp, "namaSampel" to "Kakap $id", "selectedTests" to "Escherichia Coli")
            )
        }
        db.collection("LabOc").document("OC-${user.nik}").set(
            mapOf("uid" to user.uid, "lpp" to "OC-${user.nik}", "status" to "Menunggu Persetujuan", "timestamp" to stamp, "namaSampel" to "Udang Vaname Beku", "selectedTests" to "Coliform, Salmonella")
        )
        // A finished lab test reaches the history cache typed "Laboratorium".
        db.collection("historyLab").document("H-${user.nik}").set(
            mapOf("uid" to user.uid, "status" to "Selesai", "timestamp" to stamp - 1000, "namaSampel" to "Bandeng")
        )
        // The draft goes straight into the local database through the DAO, without Firestore.
        // runBlocking makes sure the insert has finished before the screen is opened.
        runBlocking {
            AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).draftDao().insertDraft(
                DraftEntity(
                    token = "D-${user.nik}", uid = user.uid, type = "SMKHP", timestamp = stamp, status = "draft", subStatus = "Draft",
                    userNama = "Budi Santoso", userUpi = "", userEmail = user.email, detailsJson = "{\"noSmkhp\":\"123\"}"
                )
            )
        }

        // Several nodes can read Draft, so the first one is clicked as the way in, and the screen
        // title is awaited next.
        composeRule.waitForText("Draft")
        composeRule.onAllNodesWithText("Draft")[0].performClick()
        composeRule.waitForText("Daftar & Draft")
        composeRule.waitForText("Draft SMKHP")
        // SELESAI is expected from the historyLab entry whose status is Selesai.
        composeRule.waitForText("SELESAI")

        // Fisik should keep only the SMKHP ticket, with no lab card and no draft.
        filter("Fisik")
        composeRule.onNodeWithText("Antrian SMKHP").assertExists()
        composeRule.onAllNodesWithText("Antrian Laboratorium").assertCountEquals(0)
        composeRule.onAllNodesWithText("Draft SMKHP").assertCountEquals(0)

        filter("Draft")
        composeRule.onNodeWithText("Draft SMKHP").assertExists()
        composeRule.onAllNodesWithText("Antrian SMKHP").assertCountEquals(0)

        filter("Lab")
        // Four general lab cards are expected: the LAB documents L, P and R plus the historyLab
        // entry. The LabOc document is counted separately under its OC title.
        composeRule.onAllNodesWithText("Uji Sampel Umum").assertCountEquals(4)
        composeRule.onNodeWithText("Uji Sampel OC").assertExists()
        // Each status badge is scrolled to and clicked before the sample and test-type lines below
        // are asserted.
        for (status in listOf("MENUNGGU VERIFIKASI", "PENGUJIAN ESCHERICHIA COLI", "LHU BUTUH REVISI", "MENUNGGU PERSETUJUAN")) {
            composeRule.onNodeWithText(status).performScrollTo().performClick()
        }
        listOf("Sampel: Udang", "Sampel: Kakap P", "Sampel: Kakap R", "Sampel: Udang Vaname Beku", "Jenis Uji: Coliform, Salmonella").forEach { composeRule.onNodeWithText(it).assertExists() }
        // Two cards carry this line: P and R, whose selectedTests is that single test.
        composeRule.onAllNodesWithText("Jenis Uji: Escherichia Coli").assertCountEquals(2)
        composeRule.onNodeWithText("SELESAI").assertExists()
        composeRule.onAllNodesWithText("Draft SMKHP").assertCountEquals(0)

        filter("Online")
        // No seeded document is an online request, so the empty-state text is expected.
        composeRule.onNodeWithText("Tidak ada data untuk kategori ini.").assertExists()
    }
}
