/*
 * Checks that QueueViewModel and AuthViewModel keep drafts, the user profile and history rows on
 * the device and expose them through their state values. Each test first signs in a fresh account,
 * then builds a view model or writes Firestore documents. It then polls with waitUntil, which
 * drains the main looper between checks so queued callbacks and flows can deliver before the next
 * assertion.
 */
package com.velvavio.kkp_system_queue.data.local

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.auth.NoAjuItem
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class LocalDatabaseTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Appending System.nanoTime() gives every call a new email, so tests never share an account.
     * The uid is read from currentUser right after the call, and the !! throws if no user is
     * signed in by then.
     */
    private fun signIn(name: String): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("$name-${System.nanoTime()}@test.id", "rahasia1")
        return auth.currentUser!!.uid
    }

    /**
     * Polls up to 500 times. It idles the main looper before each check and sleeps 10 ms after a
     * miss, so the wait ends after about 5 seconds of sleeping, and then fail stops the test.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    @Test
    fun draftIsSavedListedNewestFirstResumedAndDeleted() {
        signIn("draft")
        val vm = QueueViewModel(app)
        vm.saveQueueToken("DRAFT-A", "SMKHP", mapOf("jam" to "09.00", "upi" to "UPI Satu"), null, isDraft = true)
        waitUntil { vm.localDrafts.value.size == 1 }
        // A short pause so the two saves do not happen at the same instant, because the assertion
        // below expects DRAFT-B, saved last, to come first.
        Thread.sleep(5)
        vm.saveQueueToken("DRAFT-B", "Customer Service", mapOf("jam" to "10.00"), null, isDraft = true)
        waitUntil { vm.localDrafts.value.size == 2 }
        assertEquals(listOf("DRAFT-B", "DRAFT-A"), vm.localDrafts.value.map { it.token })

        // getDraftByToken suspends, so runBlocking waits for it. The draft is expected to keep the
        // type, the upi map entry as userUpi, and the whole map as JSON in detailsJson.
        val resumed = runBlocking { vm.getDraftByToken("DRAFT-A") }!!
        assertEquals("SMKHP", resumed.type)
        assertEquals("UPI Satu", resumed.userUpi)
        assertEquals("09.00", JSONObject(resumed.detailsJson).getString("jam"))

        vm.deleteLocalDraft("DRAFT-A")
        waitUntil { vm.localDrafts.value.map { it.token } == listOf("DRAFT-B") }
    }

    @Test
    fun profileIsCachedAndReadBackWithItsAjuList() {
        signIn("profile")
        val email = FirebaseAuth.getInstance().currentUser!!.email!!
        // The profile document id is "3201" followed by the email. Each noAjuList entry is a map
        // that must come back as a NoAjuItem.
        FirebaseFirestore.getInstance().collection("users").document("3201$email").set(mapOf(
            "nama" to "Budi", "email" to email, "namaTrader" to "CV Laut",
            "noAjuList" to listOf(mapOf("noAju" to "AJU-001", "expiredAju" to "2030-01-31T10:00"))))
        // The fetch is awaited through runBlocking, so it has finished before the second
        // AuthViewModel is built.
        runBlocking { AuthViewModel(app).fetchUserProfile() }

        // A new AuthViewModel shows the profile from the device cache alone.
        val cached = AuthViewModel(app)
        waitUntil { cached.userProfile.value != null }
        assertEquals("CV Laut", cached.userProfile.value!!.namaTrader)
        assertEquals(listOf(NoAjuItem("AJU-001", "2030-01-31T10:00")), cached.userProfile.value!!.noAjuList)
    }

    @Test
    fun historyRowIsReplacedByTokenAndReadBackWithItsRating() {
        val uid = signIn("history")
        val doc = FirebaseFirestore.getInstance().collection("history").document("A-007")
        // Only the fields the row needs are written here, and queueNo is stored as a number.
        doc.set(mapOf("uid" to uid, "type" to "SMKHP", "name" to "Budi", "queueNo" to 7, "timestamp" to 1000L))
        val vm = QueueViewModel(app)
        waitUntil { vm.historyQueues.value.size == 1 }

        // The merge adds rating and comment and keeps the first fields. single() below throws if
        // the update added a second row instead of replacing the first.
        doc.set(mapOf("rating" to mapOf("stars" to 4), "comment" to "Cepat"), SetOptions.merge())
        waitUntil { vm.historyQueues.value.single().rating == 4 }
        val row = vm.historyQueues.value.single()
        assertEquals("Cepat", row.comment)
        assertEquals(7, row.queueNo)
        assertEquals("Budi", row.name)
    }
}
