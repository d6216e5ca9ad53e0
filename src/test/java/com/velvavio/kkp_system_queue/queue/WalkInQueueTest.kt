/*
 * Drives the walk-in queue screens end to end under Robolectric, with Firebase Auth, Firestore and
 * WorkManager called directly from the test thread. Each test first calls open (directly or
 * through bookCs), which signs a fresh trader in, writes that trader's "users" document and
 * replaces MainActivity's content with AppNavGraph so the test holds the NavHostController. Forms
 * are filled through fillForm, which drives the platform date and time picker dialogs via
 * ShadowDialog. Results are checked on both sides: the current route and its arguments, and the
 * Firestore documents the screens wrote.
 */
package com.velvavio.kkp_system_queue.queue

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.navigation.AppNavGraph
import com.velvavio.kkp_system_queue.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.UUID

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class, qualifiers = "w411dp-h1500dp")
class WalkInQueueTest {
    /**
     * Launches MainActivity; the fixed qualifiers on the class give a 411dp-wide, 1500dp-tall
     * screen, so the lower form buttons are composed without scrolling and the token-width check
     * has a known width.
     */
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Set only inside open's setContent block, so any use of nav or route before open throws.
     */
    private lateinit var nav: NavHostController
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Empty until a destination exists, which keeps startsWith in waitRoute from failing on null.
     */
    private val route get() = nav.currentDestination?.route.orEmpty()

    /** Signs a new trader in, then shows the app's graph at [start]. */
    private fun open(start: String) {
        // A random address per call, so tests never collide on an existing account.
        val email = "walkin-${UUID.randomUUID()}@test.id"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "rahasia1")
        // Reads currentUser on the very next line, so this relies on
        // createUserWithEmailAndPassword having signed the user in by the time it returns.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The profile document id is "nik-" plus the uid, which ties the NIK to this one run's
        // account.
        db.collection("users").document("nik-$uid").set(mapOf("nik" to "nik-$uid", "uid" to uid, "email" to email, "nama" to "Budi",
            "nomorHp" to "0812", "npwp" to "012345678901000", "namaTrader" to "CV Contoh Perikanan", "alamatTrader" to "Jl. Pelabuhan No. 1"))
        // setContent here discards the activity's own content, so navigation starts from
        // AppNavGraph with a controller the test can read and drive.
        composeRule.activity.setContent { nav = rememberNavController(); AppNavGraph(nav) }
        composeRule.waitForIdle()
        // NavController.navigate must run on the main thread, hence runOnUiThread instead of
        // calling it from the test thread.
        composeRule.runOnUiThread { nav.navigate(start) }
        composeRule.waitForIdle()
    }

    /**
     * Idles the main looper inside the condition so that posted callbacks, such as snapshot
     * listeners that trigger navigation, get to run; without it the route could never change while
     * waiting. It gives up after 5000 ms.
     */
    private fun waitRoute(prefix: String) = composeRule.waitUntil(5000) { ShadowLooper.idleMainLooper(); route.startsWith(prefix) }

    /**
     * Types text into the first editable field, then sets the date and a fixed 09:30 through the
     * pickers. Month m is 1-based and updateDate takes a 0-based month, so (2031, 3, 5) becomes
     * updateDate(2031, 2, 5), which is 5 March 2031.
     */
    private fun fillForm(text: String, datePlaceholder: String, timePlaceholder: String, y: Int, m: Int, d: Int) {
        composeRule.onAllNodes(hasSetTextAction())[0].performTextInput(text)
        composeRule.onNodeWithText(datePlaceholder, useUnmergedTree = true).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The time picker is found by its placeholder text before any time is chosen, so the
        // placeholder must still be showing at this point.
        composeRule.onNodeWithText(timePlaceholder, useUnmergedTree = true).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        composeRule.waitForIdle()
    }

    /**
     * Books a Customer Service ticket for the given date at 09:30 and returns the queueToken
     * argument of the confirmation route it lands on.
     */
    private fun bookCs(y: Int, m: Int, d: Int): String {
        open(Screen.CsRegistration.createRoute())
        fillForm("Sertifikat hilang", "Pilih tanggal", "Pilih jam", y, m, d)
        composeRule.onNodeWithText("Ambil Antrean Sekarang").performClick()
        // "Ambil Antrean Sekarang" only opens a dialog; "KIRIM" in that dialog is what sends the
        // booking.
        composeRule.onNodeWithText("KIRIM").performClick()
        waitRoute("queue_confirmation")
        return nav.currentBackStackEntry!!.arguments!!.getString("queueToken")!!
    }

    @Test
    fun eachServiceCardOpensARegisteredScreen() {
        open(Screen.Queue.route)
        // After each card, popBackStack returns to the queue screen so that the next card is still
        // on screen.
        composeRule.onNodeWithText("SMKHP").performClick(); waitRoute("smkhp_registration")
        composeRule.runOnUiThread { nav.popBackStack() }
        composeRule.onNodeWithText("Customer Service").performClick(); waitRoute("cs_registration")
        composeRule.runOnUiThread { nav.popBackStack() }
        // The laboratory card leads through two further choices ("Umum", then the registration
        // number option) before a route is registered.
        composeRule.onNodeWithText("LABORATORIUM").performClick()
        composeRule.onNodeWithText("Umum").performClick()
        composeRule.onNodeWithText("Nomor Pengajuan Pendaftaran").performClick(); waitRoute(Screen.LabNppRegistration.route)
        composeRule.runOnUiThread { nav.popBackStack() }
        composeRule.onNodeWithText("Pelayanan Full Online").performClick()
        composeRule.onNodeWithText("Ambil antrian ini jika kamu ingin menghubungi Admin secara online").performClick()
        waitRoute(Screen.OnlineCs.route)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the called number's layout
    fun smkhpBookingSavesTicketSchedulesTheReminderAndShowsTheCalledNumberWhole() {
        open(Screen.SmkhpRegistration.createRoute())
        // Waits for the "--.--" time placeholder to be composed, because fillForm clicks it
        // straight away.
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("--.--", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // 5 March 2031 is a Wednesday, so the working-day check passes.
        fillForm("AJU-0001", "Pilih tanggal pendaftaran", "--.--", 2031, 3, 5)
        composeRule.onNodeWithText("SUBMIT PENDAFTARAN").performClick()
        composeRule.onNodeWithText("Lanjutkan").performClick()
        waitRoute("queue_confirmation")
        val token = nav.currentBackStackEntry!!.arguments!!.getString("queueToken")!!
        val ticket = db.collection("SMKHP").document(token).get().result
        val details = ticket.get("details") as Map<*, *>
        assertEquals("AJU-0001", details["noAju"])
        // Any positive epoch value passes; the exact deadline for the chosen date and time is
        // checked in csDraftIsSavedResumedAndDeleted.
        assertTrue((details["deadline"] as Number).toLong() > 0)
        assertEquals("inactive", ticket.getString("status"))
        // The reminder is enqueued as unique work named after the token, so a non-empty list means
        // a reminder exists for this ticket.
        val work = WorkManager.getInstance(composeRule.activity).getWorkInfosForUniqueWork("AppointmentReminderWorker_$token").get()
        assertTrue(work.isNotEmpty())
        // Marking the ticket active from the test stands in for a call from the desk; the screen
        // is expected to react and move to queue_waiting.
        db.collection("SMKHP").document(token).update("status", "active")
        waitRoute("queue_waiting")
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Giliran Anda!").fetchSemanticsNodes().isNotEmpty() }
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult hands over the token's measured layout; one line with no width
        // overflow means the whole number fits within the 411dp width.
        composeRule.onNodeWithText(token).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(1, layouts[0].lineCount); assertFalse(layouts[0].didOverflowWidth)
    }

    @Test
    fun csTicketShowsQrAndLiveStatusThenWaitsWhenCalled() {
        val token = bookCs(2031, 3, 6)
        assertTrue(token.startsWith("C-"))
        composeRule.onNodeWithText("CUSTOMER SERVICE").assertExists()
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Status: INACTIVE").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("QR Codemu").performClick()
        composeRule.onNodeWithContentDescription("QR Code").assertExists()
        db.collection("CustomerService").document(token).update("status", "active")
        waitRoute("queue_waiting")
        composeRule.onNodeWithText("Giliran Anda!").assertExists()
    }

    @Test
    fun firstTicketsOfTwoDaysAreBothKept() {
        // 8 and 9 March 2032 are a Monday and a Tuesday; each is the first booking of its day.
        val first = bookCs(2032, 3, 8)
        bookCs(2032, 3, 9)
        // If the second booking had written over the first document, its "tanggal" would read
        // 09/03/2032 instead.
        assertEquals("08/03/2032", (db.collection("CustomerService").document(first).get().result.get("details") as Map<*, *>)["tanggal"])
    }

    @Test
    fun finishedTicketMovesToHistoryAndIsRated() {
        open(Screen.Queue.route)
        // A random suffix from 100 to 999 keeps this seeded ticket's id apart from tickets left by
        // other runs.
        val token = "C-9${(100..999).random()}"
        db.collection("CustomerService").document(token).set(mapOf("token" to token, "uid" to FirebaseAuth.getInstance().currentUser!!.uid,
            "type" to "Customer Service", "status" to "active", "name" to "Budi", "details" to mapOf("keluhan" to "x", "tanggal" to "06/03/2031", "jam" to "09.30")))
        // Opens the waiting screen straight on the seeded, already active ticket, skipping the
        // booking forms.
        composeRule.runOnUiThread { nav.navigate(Screen.QueueWaiting.createRoute("Customer Service", token)) }
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Giliran Anda!").fetchSemanticsNodes().isNotEmpty() }
        // Setting "Selesai" is expected to move the ticket into "history", delete it from
        // CustomerService and open the rating screen; the next three lines check each of these.
        db.collection("CustomerService").document(token).update("status", "Selesai")
        waitRoute("rating")
        assertEquals("Selesai", db.collection("history").document(token).get().result.getString("status"))
        assertFalse(db.collection("CustomerService").document(token).get().result.exists())
        composeRule.onNodeWithContentDescription("Bintang 4").performClick()
        composeRule.onAllNodes(hasSetTextAction())[0].performTextInput("Cepat")
        composeRule.onNodeWithText("Kirim Rating").performClick()
        waitRoute(Screen.Dashboard.route)
        val history = db.collection("history").document(token).get().result
        // Rating and comment are written into the same history document, so getLong("rating")
        // reads back the 4 stars as 4L.
        assertEquals(4L, history.getLong("rating")); assertEquals("Cepat", history.getString("comment"))
    }

    @Test
    fun csDraftIsSavedResumedAndDeleted() {
        // Fills the form for Friday 7 March 2031 at 09:30, saves it through "SIMPAN" in the
        // dialog, and waits until the draft list shows a Customer Service draft.
        fun saveDraft(text: String) {
            fillForm(text, "Pilih tanggal", "Pilih jam", 2031, 3, 7)
            composeRule.onNodeWithText("Ambil Antrean Sekarang").performClick()
            composeRule.onNodeWithText("SIMPAN").performClick()
            waitRoute(Screen.Draft.route)
            composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Draft Customer Service", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        open(Screen.CsRegistration.createRoute())
        saveDraft("Draf keluhan")
        composeRule.onNodeWithText("Draft Customer Service", substring = true).performClick()
        composeRule.onNodeWithText("Lanjutkan Draft").performClick()
        waitRoute("cs_registration")
        // Resuming must refill the form, so the saved complaint text reappears in the field.
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Draf keluhan").fetchSemanticsNodes().isNotEmpty() }
        // Sent, the resumed draft books its own date and time (09.30), not the moment of resuming.
        composeRule.onNodeWithText("Ambil Antrean Sekarang").performClick()
        composeRule.onNodeWithText("KIRIM").performClick()
        waitRoute("queue_confirmation")
        val token = nav.currentBackStackEntry!!.arguments!!.getString("queueToken")!!
        val deadline = Calendar.getInstance().apply {
            timeInMillis = ((db.collection("CustomerService").document(token).get().result.get("details") as Map<*, *>)["deadline"] as Number).toLong()
        }
        // Calendar.MONTH is 0-based, so 2 is March; the expected values are 7 March 2031 at 09:30,
        // the draft's own slot.
        assertEquals(listOf(2031, 2, 7, 9, 30), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE).map(deadline::get))
        // Navigating to a fresh registration route starts an empty form for the second draft.
        composeRule.runOnUiThread { nav.navigate(Screen.CsRegistration.createRoute()) }
        saveDraft("Draf kedua")
        // Matches nodes with neither text nor content description; among clickable nodes the first
        // such one is expected to be the delete control, and the wait below passes only once the
        // draft list is empty.
        val unlabelled = SemanticsMatcher("no label") { SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config }
        composeRule.onAllNodes(hasClickAction() and unlabelled)[0].performClick()
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Draft Customer Service", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun weekendIsRefusedAndAFullDayBlocksBooking() {
        // Seeds a count of 1000 in the SMKHP counter for 10 March 2031 before the screen opens, so
        // that date is already full when it is picked.
        db.collection("counters").document("SMKHP_20310310").set(mapOf("count" to 1000L, "date" to "20310310"))
        open(Screen.CsRegistration.createRoute())
        // 8 March 2031 is a Saturday, so sending is refused with the working-day message.
        fillForm("Keluhan", "Pilih tanggal", "Pilih jam", 2031, 3, 8)
        composeRule.onNodeWithText("Ambil Antrean Sekarang").performClick()
        composeRule.onNodeWithText("Pendaftaran hanya dapat dilakukan pada hari kerja (Senin - Jumat).").assertExists()
        composeRule.onNodeWithText("OK").performClick()
        // The date field now shows the chosen date instead of its placeholder, so it is found by
        // "08/03/2031".
        composeRule.onNodeWithText("08/03/2031", useUnmergedTree = true).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 2, 10); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        composeRule.waitUntil(5000) { composeRule.onAllNodesWithText("Kuota Layanan Teratas Penuh").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Kuota Layanan Teratas Penuh").assertIsNotEnabled()
    }
}
