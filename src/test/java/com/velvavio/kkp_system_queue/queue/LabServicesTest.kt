/*
 * Exercises the lab registration, NPP request, progress and LHU review screens. It navigates the
 * held controller, fills forms with the helper functions, then reads Firestore or the local draft
 * table to check what was written. start must run first in every test: it creates and signs in a
 * fresh account, writes a profile whose document id is "nik-" plus the uid, and recomposes the
 * graph until the dashboard shows. until drains the main looper inside each waitUntil poll, and
 * done builds on it to block on a Firestore Task.
 */
package com.velvavio.kkp_system_queue.queue

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.data.local.AppDatabase
import com.velvavio.kkp_system_queue.navigation.AppNavGraph
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The lab services end to end on MainActivity: AppNavGraph is composed with a controller the test
// holds, a signed-in user has a profile in the Firestore stand-in, and staff steps are written
// straight to Firestore.
@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class LabServicesTest {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each access calls getInstance().
     */
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Assigned inside setContent in start, so it is not set until the first composition runs.
     */
    private lateinit var nav: NavHostController
    private lateinit var uid: String

    /**
     * Idling the main looper on each poll lets queued callbacks run. Without it, a condition fed
     * by main-thread work could stay false until the 10 second timeout.
     */
    private fun until(condition: () -> Boolean) =
        composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Returns the result once the Task completes; reading result throws if the task failed.
     */
    private fun <T> Task<T>.done(): T { until { isComplete }; return result }

    /**
     * Returns null for a missing document, which the deletion checks rely on with assertNull.
     */
    private fun doc(collection: String, id: String) = db.collection(collection).document(id).get().done().data

    /**
     * Passing npwp = "" sets up the missing-NPWP path; the default fills the field.
     */
    private fun start(npwp: String = "0123456789012345") {
        // nanoTime makes each email unique, so a second start in one test creates a second
        // account.
        val email = "lab${System.nanoTime()}@uji.id"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia123").done()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        db.collection("users").document("nik-$uid").set(mapOf(
            "nama" to "Budi Santoso", "email" to email, "nik" to "nik-$uid", "npwp" to npwp,
            "nomorHp" to "081234", "namaTrader" to "PT Ikan Segar", "alamatTrader" to "Jl. Laut 1"
        )).done()
        // keyed on the account, so a second start in one test gets a fresh controller at the splash
        composeRule.runOnUiThread { composeRule.activity.setContent { key(email) { nav = rememberNavController().also { AppNavGraph(it) } } } }
        // ::nav.isInitialized is checked first because reading nav before the content has composed
        // would throw.
        until { ::nav.isInitialized && nav.currentDestination?.route == Screen.Dashboard.route }
    }

    /**
     * NavController calls must run on the UI thread. waitForIdle then lets the new destination
     * compose.
     */
    private fun go(route: String) { composeRule.runOnUiThread { nav.navigate(route) }; composeRule.waitForIdle() }

    private fun route() = nav.currentDestination?.route

    /**
     * Matches text as a substring, so labels with extra text around them still match. Any action
     * fails if several nodes match.
     */
    private fun text(t: String) = composeRule.onNodeWithText(t, substring = true)

    /**
     * Succeeds once at least one node holds the text, so repeated text does not break the wait.
     */
    private fun waitText(t: String) = until { composeRule.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Picks the editable field whose text contains the label and scrolls it into view before
     * typing.
     */
    private fun type(label: String, value: String) = composeRule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(value)

    // Ticks the n-th test checkbox, in the forms' fixed order of test options.
    private fun tick(n: Int) = composeRule.onAllNodes(isToggleable())[n].performScrollTo().performClick()

    // Opens the platform date picker through the given button and accepts today's date.
    private fun pickToday(button: SemanticsNodeInteraction) {
        button.performScrollTo().performClick()
        // Idling lets the click open the dialog before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the picked date to reach the form.
        composeRule.waitForIdle()
    }

    /**
     * Fills every field the OC form requires, ticks one test, picks a date and submits. The caller
     * then chooses what to do in the step that follows.
     */
    private fun fillOcForm(nip: String) {
        type("NIP Pemohon", nip)
        type("Nama Sampel", "Udang Beku")
        type("Jumlah (kg)", "5")
        tick(1) // Coliform
        // The date button is the clickable node under the "Tanggal Pengajuan Uji" label.
        pickToday(composeRule.onNode(hasClickAction() and hasAnyAncestor(hasText("Tanggal Pengajuan Uji"))))
        text("Ajukan Pengujian Sampel").performScrollTo().performClick()
    }

    @Test
    fun officialControlSampleIsBookedToLabOcAndSavedAndResumedAsDraft() {
        start()
        go(Screen.LabRegistrationOC.createRoute())
        waitText("PT Ikan Segar")
        fillOcForm("1987")
        // Saving lands on the draft screen. single() below fails unless this uid has exactly one
        // draft.
        text("Save as Draft").performClick()
        until { route() == Screen.Draft.route }
        // Takes the first value of the DAO's flow of drafts for this uid, read directly from the
        // local database.
        val draft = runBlocking { AppDatabase.getDatabase(composeRule.activity).draftDao().getAllDrafts(uid).first() }.single()
        assertEquals("LabOc", draft.type)

        // Opening the form with the draft token should refill it, which the waits on the NIP and
        // sample fields confirm.
        go(Screen.LabRegistrationOC.createRoute(draft.token))
        until { composeRule.onAllNodes(hasSetTextAction() and hasText("1987")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(hasSetTextAction() and hasText("Udang Beku")).assertExists()
        text("Ajukan Pengujian Sampel").performScrollTo().performClick()
        text("Booking Now").performClick()
        waitText("Official Control (OC)")
        text("Konfirmasi Pendaftaran").performScrollTo().performClick()
        until { route() == Screen.LabUjiSampelProgress.route }
        // Queries LabOc by uid; single() fails unless exactly one booking was written.
        val oc = db.collection("LabOc").whereEqualTo("uid", uid).get().done().documents.single()
        assertEquals("1987", oc.getString("nip"))
        assertEquals("Menunggu Persetujuan", oc.getString("status"))
        waitText("Udang Beku")
        text("Progress Uji Sampel").assertExists()
    }

    @Test
    fun incompleteFormIsRefusedAndMissingNpwpLeadsToAccountSettings() {
        start()
        go(Screen.LabRegistrationOC.createRoute())
        waitText("PT Ikan Segar")
        // Submitting the empty form must show the toast and must not open the confirmation
        // question.
        text("Ajukan Pengujian Sampel").performScrollTo().performClick()
        assertEquals("Harap lengkapi semua data", ShadowToast.getTextOfLatestToast())
        text("Apakah data sudah sesuai?").assertDoesNotExist()

        // Switches to a new account with no NPWP. The key in start gives it a fresh controller.
        start(npwp = "")
        go(Screen.LabRegistrationOC.createRoute())
        waitText("PT Ikan Segar")
        composeRule.onNodeWithContentDescription("Bantuan").assertExists()
        text("Ajukan Pengujian Sampel").performScrollTo().performClick()
        // With an empty npwp the submit opens the NPWP dialog, whose action leads to account
        // settings.
        text("NPWP Belum Diisi").assertExists()
        text("Isi Sekarang").performClick()
        until { route() == Screen.AccountSettings.route }
    }

    @Test
    fun nppRequestIsWatchedAndCancelled() {
        start()
        go(Screen.LabNppRegistration.route)
        waitText("Jl. Laut 1")
        text("Ajukan NPP").performScrollTo().performClick()
        until { route() == Screen.PplWaiting.route }
        // The ticket number comes from the waiting route's ticketNumber argument.
        val ticket = nav.currentBackStackEntry!!.arguments!!.getString("ticketNumber")!!
        // Expected shape: LAB, a dash, four digits, then -BS.
        assertTrue(ticket, ticket.matches(Regex("LAB-\\d{4}-BS")))
        waitText("MENUNGGU PERSETUJUAN")
        text(ticket).assertExists()

        // Writing active as staff would should change the badge to AKTIF and offer sample test
        // registration.
        db.collection("PPL").document(ticket).update("status", "active").done()
        waitText("AKTIF")
        text("Daftar Uji Sampel").assertExists()

        text("Batalkan Pengajuan").performScrollTo().performClick()
        // Cancelling leaves the waiting screen and should delete the PPL document.
        until { route() != Screen.PplWaiting.route }
        assertNull(doc("PPL", ticket))
    }

    @Test
    fun sampleTestWithActiveNppIsBookedToLab() {
        start()
        // Builds an NPP in the same shape from the last three characters of the uid's hash. For
        // example, a hash of 123456789 gives LAB-9789-BS.
        val npp = "LAB-9${uid.hashCode().toString().takeLast(3)}-BS"
        db.collection("PPL").document(npp).set(mapOf("uid" to uid, "ticketNumber" to npp, "status" to "active")).done()
        go(Screen.LabUjiSampelRegistration.route)
        waitText(npp)
        text("Budi Santoso").assertExists()
        type("Nama Sampel (Wajib)", "Kerang Hijau")
        type("Jumlah (Wajib) (Kg)", "2")
        tick(5) // Salmonella
        pickToday(composeRule.onNodeWithContentDescription("Pilih Tanggal Kedatangan Sampel"))
        text("Lanjutkan").performScrollTo().performClick()
        waitText("Uji Sampel Umum")
        text(npp).assertExists()
        text("Konfirmasi Pendaftaran").performScrollTo().performClick()
        until { route() == Screen.LabUjiSampelProgress.route }
        // The LAB document is expected under the NPP with the suffix -01.
        val lab = doc("LAB", "$npp-01")!!
        assertEquals("Kerang Hijau", lab["namaSampel"])
        assertEquals("Menunggu Persetujuan", lab["status"])
        waitText("Kerang Hijau")
    }

    @Test
    fun progressFollowsStaffStepsShowsRevisionNoteAndFinishesToRating() {
        start()
        val lpp = "LPP-$uid"
        val ref = db.collection("LAB").document(lpp)
        // Starts at Sampel Diterima. The updates below then step the status the way staff would.
        ref.set(mapOf("uid" to uid, "lpp" to lpp, "namaSampel" to "Tuna", "selectedTests" to "Coliform,Salmonella",
            "tanggalPengujian" to "1/7/2025", "jumlahKg" to "3", "status" to "Sampel Diterima", "timestamp" to 1L)).done()
        go(Screen.LabUjiSampelProgress.createRoute(lpp))
        waitText("Tuna")

        ref.update("status", "Pengujian").done()
        // A separate QueueViewModel checks that the lab test in Pengujian appears in the user's
        // queue list under its lpp token.
        val vm = QueueViewModel(composeRule.activity.application)
        until { vm.userQueues.value.any { it.token == lpp } }

        ref.update("status", "Pengujian Salmonella").done()
        waitText("Sedang dilakukan")

        // One update writes the status and the note together.
        ref.update("status", "LHU Butuh Revisi", "revisionNote", "Tarif salah").done()
        waitText("REVISI")
        text("REVISI").performScrollTo().performClick()
        text("Tarif salah").assertExists()
        text("TUTUP").performClick()

        // Selesai should take the user to rating, copy the document to historyLab and delete it
        // from LAB.
        ref.update("status", "Selesai").done()
        until { route() == Screen.Rating.route }
        assertEquals("Selesai", doc("historyLab", lpp)!!["status"])
        assertNull(doc("LAB", lpp))
    }

    @Test
    fun lhuIsApprovedOrSentBackForRevision() {
        start()
        val lhu = "LHU telah terbit cek dahulu sebelum mengambil LHU fisiknya"
        // Two OC documents, A and B, in the LHU-published state, each with one Coliform result.
        for (id in listOf("A", "B")) db.collection("LabOc").document("OC-$id-$uid").set(mapOf(
            "uid" to uid, "lpp" to "OC-$id-$uid", "status" to lhu, "timestamp" to 1751328000000L,
            "hasilUji" to listOf(mapOf("testName" to "Coliform", "result" to "Negatif", "tarif" to 15000L))
        )).done()

        // isOc = true points the preview at LabOc. A is approved, and B is sent back below.
        go(Screen.LhuPreview.createRoute("OC-A-$uid", isOc = true))
        waitText("Negatif")
        text("2025").assertExists()
        composeRule.onNodeWithContentDescription("Confirm").performClick()
        // Confirming A should write the pickup status.
        until { doc("LabOc", "OC-A-$uid")!!["status"] == "Ambil LHU fisik di BPPMHKP Semarang" }

        go(Screen.LhuPreview.createRoute("OC-B-$uid", isOc = true))
        waitText("Negatif")
        text("REVISI").performClick()
        // The revision note is the only editable field on screen, so hasSetTextAction alone finds
        // it.
        composeRule.onNode(hasSetTextAction()).performTextInput("Hasil kurang lengkap")
        text("Konfirmasi").performClick()
        until { doc("LabOc", "OC-B-$uid")!!["status"] == "LHU Butuh Revisi" }
        assertEquals("Hasil kurang lengkap", doc("LabOc", "OC-B-$uid")!!["revisionNote"])
    }
}
