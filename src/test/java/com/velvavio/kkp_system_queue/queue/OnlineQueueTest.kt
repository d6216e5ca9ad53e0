/*
 * Runs the online SMKHP and CS request forms end to end. openAs signs in a new user whose profile
 * holds an unexpired and an expired AJU, then launches MainActivity straight at a route through a
 * deep-link intent. Each test fills the form and finds its ticket with a query by uid on
 * onlineSMKHP or onlineCS. It then checks the document, the process screen showing its id,
 * cancellation, or the move to history once staff finish it. createEmptyComposeRule is used
 * because ActivityScenario launches the activity, and use closes each scenario.
 */
package com.velvavio.kkp_system_queue.queue

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class OnlineQueueTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * One instance, taken at construction, serves both the profile write and the ticket queries.
     */
    private val db = FirebaseFirestore.getInstance()
    private lateinit var uid: String

    // Signs in a new user whose profile (users collection, as AuthViewModel reads it) holds one
    // unexpired and one expired AJU, then opens MainActivity at route through its deep link.
    private fun openAs(route: String): ActivityScenario<MainActivity> {
        val email = "online-${UUID.randomUUID()}@test.id"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1")
        // The uid names the profile document and is the field every ticket query filters on.
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        db.collection("users").document(uid).set(
            mapOf(
                "nama" to "Budi", "email" to email, "npwp" to "01.234.567", "nomorHp" to "0812",
                "noAjuList" to listOf(
                    mapOf("noAju" to "AJU-BARU", "expiredAju" to "2099-12-31T23:59"),
                    mapOf("noAju" to "AJU-LAMA", "expiredAju" to "2000-01-01T00:00")
                )
            )
        )
        // As NavDeepLinkBuilder does: the ids of the graph (no route, so 0) and of the route.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
        // Waits for Compose to settle before the caller starts clicking.
        return ActivityScenario.launch<MainActivity>(intent).also { composeRule.waitForIdle() }
    }

    private fun pickDate() {
        composeRule.onNodeWithText("Pilih tanggal pendaftaran").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the picked date to reach the form.
        composeRule.waitForIdle()
    }

    // Idles first, so the Firestore listeners queued on the main looper have run.
    private fun ticket(collection: String) = composeRule.waitForIdle().let {
        // result is read at once, and singleOrNull returns null both when there is no ticket and
        // when there are several.
        db.collection(collection).whereEqualTo("uid", uid).get().result.documents.singleOrNull()
    }

    @Test
    fun smkhpRequestFromUnexpiredAju_reachesProcess_andCancelRemovesIt() {
        openAs("online_smkhp").use {
            composeRule.onNodeWithText("Pilih nomor aju").performClick()
            // The AJU menu fills in asynchronously, so it is awaited. AJU-LAMA has an expired date
            // and must be left out.
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("AJU-BARU").fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithText("AJU-LAMA").assertDoesNotExist()
            composeRule.onNodeWithText("AJU-BARU").performClick()
            pickDate()
            composeRule.onNodeWithText("Tuliskan ajuan Anda").performTextInput("Perpanjangan")
            // Lanjut is below the fields, so it is scrolled into view first.
            composeRule.onNodeWithText("Lanjut").performScrollTo().performClick()

            composeRule.waitUntil(5_000) { ticket("onlineSMKHP") != null }
            val doc = ticket("onlineSMKHP")!!
            assertEquals("AJU-BARU", doc.getString("noAju"))
            // details.typeOnline is a dotted path into the nested details map.
            assertEquals("SMKHP", doc.getString("details.typeOnline"))
            // The process screen is expected to show the document id as the ticket token.
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(doc.id).fetchSemanticsNodes().isNotEmpty() }

            composeRule.onNodeWithText("Batalkan Tiket").performScrollTo().performClick()
            // Cancelling should delete the document, so the query comes back empty.
            composeRule.waitUntil(5_000) { ticket("onlineSMKHP") == null }
        }
    }

    @Test
    fun csRequestFinishedByStaff_movesToHistoryAndOpensRating() {
        openAs("online_cs").use {
            composeRule.onNodeWithText("Tuliskan kebutuhan Anda").performTextInput("Konsultasi ekspor")
            pickDate()
            composeRule.onNodeWithText("Lanjut").performScrollTo().performClick()

            composeRule.waitUntil(5_000) { ticket("onlineCS") != null }
            val token = ticket("onlineCS")!!.id
            assertEquals("CS", ticket("onlineCS")!!.getString("details.typeOnline"))
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText(token).fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithText("Batalkan Tiket").assertIsDisplayed()

            // Staff finish the ticket.
            db.collection("onlineCS").document(token).update("status", "Selesai")
            // Finishing should move the ticket: it leaves onlineCS and appears in historyCSOnline
            // under the same id.
            composeRule.waitUntil(5_000) { ticket("onlineCS") == null }
            assertEquals("Selesai", db.collection("historyCSOnline").document(token).get().result.getString("status"))
            // OnlineProcessScreen gave way to rating/CS+Online/<token> (an unknown route would throw).
            composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("Batalkan Tiket").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun formWithEmptyFieldCannotBeSent() {
        openAs("online_cs").use {
            // The date stays empty.
            composeRule.onNodeWithText("Tuliskan kebutuhan Anda").performTextInput("Konsultasi")
            // The disabled button is still clicked, to show that a tap on it writes no ticket.
            composeRule.onNodeWithText("Lanjut").assertIsNotEnabled().performClick()
            composeRule.waitForIdle()
            assertNull(ticket("onlineCS"))
        }
    }
}
