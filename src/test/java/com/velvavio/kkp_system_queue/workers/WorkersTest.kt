/*
 * Runs the notification workers and QueueViewModel directly against Firestore documents written by
 * the test, then checks the notifications posted and the documents left behind. ticket writes a
 * queue document whose details hold either a deadline or only a date, params builds
 * WorkerParameters by hand with same-thread executors, and notices reads every posted notification
 * back as sorted "title: text" strings. Ids carry the 8-character run value, so documents from
 * other tests and runs do not clash.
 */
package com.velvavio.kkp_system_queue.workers

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import java.time.Duration
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class WorkersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    /**
     * Used both as an id suffix and as the default uid, so tickets seeded without a uid belong to
     * no signed-in account.
     */
    private val run = UUID.randomUUID().toString().take(8)
    /**
     * One hour in milliseconds, the unit for every deadline offset below.
     */
    private val hour = 3_600_000L

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)!!

    /**
     * Sorted so that assertions do not depend on the order in which notifications were posted.
     */
    private fun notices() = shadowOf(notificationManager).allNotifications
        .map { "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }.sorted()

    /**
     * A null deadline stores only a "tanggal" date in details, like the online tickets that have
     * no appointment time.
     */
    private fun ticket(collection: String, id: String, status: String, deadline: Long?, uid: String = run, createdAt: Long = System.currentTimeMillis()) =
        db.collection(collection).document(id).set(mapOf(
            "uid" to uid, "status" to status, "queueNo" to 7, "timestamp" to createdAt,
            "details" to (deadline?.let { mapOf("deadline" to it) } ?: mapOf("tanggal" to "01/01/2030"))
        ))

    private fun exists(collection: String, id: String) = db.collection(collection).document(id).get().result.exists()

    /**
     * Every executor runs work on the calling thread, so doWork finishes before the assertions.
     * The progress and foreground updaters throw, so a worker that called either would fail the
     * test.
     */
    private fun params(vararg input: Pair<String, String>) = WorkerParameters(
        UUID.randomUUID(), workDataOf(*input), emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        Executor { it.run() }, Dispatchers.Unconfined, WorkManagerTaskExecutor(Executor { it.run() }),
        Configuration.Builder().build().workerFactory,
        { _, _, _ -> throw UnsupportedOperationException() }, { _, _, _ -> throw UnsupportedOperationException() }
    )

    private fun runQueueWorker(id: String, category: String) = runBlocking {
        QueueNotificationWorker(app, params(QueueNotificationWorker.KEY_QUEUE_ID to id, QueueNotificationWorker.KEY_QUEUE_CATEGORY to category)).doWork()
    }

    @Test
    fun queueWorkerWarnsOfNearAppointmentAndOfACallOnce() {
        // Three cases: an inactive ticket due in 1 hour, and active tickets due in 3 hours and in
        // 1 hour.
        ticket("SMKHP", "A-$run", "inactive", System.currentTimeMillis() + hour)
        ticket("CustomerService", "C-$run", "active", System.currentTimeMillis() + 3 * hour)
        ticket("CustomerService", "B-$run", "active", System.currentTimeMillis() + hour)

        runQueueWorker("A-$run", "SMKHP")
        runQueueWorker("C-$run", "Customer Service")
        runQueueWorker("B-$run", "Customer Service")

        // Both active tickets get the call notice whatever their deadline; only the inactive one
        // due in 1 hour gets the "less than 2 hours" warning.
        assertEquals(listOf(
            "Giliran Anda!: Antrian 7 sekarang dipanggil. Silakan menuju loket.",
            "Giliran Anda!: Antrian 7 sekarang dipanggil. Silakan menuju loket.",
            "Segera Hadir!: Antrian Anda akan berakhir dalam kurang dari 2 jam."
        ), notices())
        // After clearing, running the worker on C again posts nothing, so a call is announced only
        // once per ticket.
        notificationManager.cancelAll()
        runQueueWorker("C-$run", "Customer Service")
        assertEquals(emptyList<String>(), notices())
    }

    @Test
    fun queueWorkerRemovesAnExpiredWaitingTicketButNotOneBeingServed() {
        // Both tickets are an hour past their deadline; only the inactive one is deleted and
        // announced, while the active one being served stays.
        ticket("SMKHP", "A-$run", "inactive", System.currentTimeMillis() - hour)
        ticket("SMKHP", "B-$run", "active", System.currentTimeMillis() - hour)

        runQueueWorker("A-$run", "SMKHP")
        runQueueWorker("B-$run", "SMKHP")

        assertFalse(exists("SMKHP", "A-$run"))
        assertTrue(exists("SMKHP", "B-$run"))
        assertEquals(listOf("Antrian Hangus: Batas waktu antrian 7 telah habis. Antrian otomatis dihapus."), notices())
    }

    @Test
    fun queueWorkerFollowsOnlineTicketsWithoutAppointmentTime() {
        // The CS ticket was created 25 hours ago and gets the reminder; the freshly created SMKHP
        // ticket gets no notice and is not removed.
        ticket("onlineCS", "C-$run", "Menunggu", null, createdAt = System.currentTimeMillis() - 25 * hour)
        ticket("onlineSMKHP", "A-$run", "Menunggu Verifikasi", null)

        runQueueWorker("C-$run", "CS Online")
        runQueueWorker("A-$run", "SMKHP Online")

        assertEquals(listOf("Pengingat Antrian: Anda memiliki antrian aktif untuk besok/lusa."), notices())
        assertTrue(exists("onlineSMKHP", "A-$run"))
    }

    @Test
    fun dailyWorkerRemovesExpiredTicketsAndWarnsOfTomorrow() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("workers-$run@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Tomorrow at 12 with the current minutes; E below sits at exactly 00:00:00.000 tomorrow,
        // so both the middle and the very start of tomorrow count.
        val tomorrowNoon = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        ticket("SMKHP", "A-$run", "inactive", System.currentTimeMillis() - hour, uid)
        ticket("CustomerService", "C-$run", "inactive", System.currentTimeMillis() - hour, uid)
        ticket("CustomerService", "D-$run", "inactive", tomorrowNoon, uid)
        val tomorrowMidnight = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { set(it, 0) } }.timeInMillis
        ticket("SMKHP", "E-$run", "inactive", tomorrowMidnight, uid)
        // Expired, but owned by another uid, so the daily worker must leave it; only the signed-in
        // user's tickets are handled.
        ticket("SMKHP", "B-$run", "inactive", System.currentTimeMillis() - hour, uid = "someone-else-$run")

        runBlocking { NotificationWorker(app, params()).doWork() }

        assertFalse(exists("SMKHP", "A-$run") || exists("CustomerService", "C-$run"))
        assertTrue(exists("CustomerService", "D-$run") && exists("SMKHP", "B-$run"))
        // A and C are counted in one expiry notice ("2 Antrian Hangus") and D and E in one
        // reminder for tomorrow.
        assertEquals(listOf(
            "2 Antrian Hangus: Antrian Anda telah otomatis dihapus karena melewati batas waktu (deadline).",
            "Pengingat Antrian Besok: Anda memiliki 2 antrian yang perlu diaktivasi besok."
        ), notices())
    }

    @Test
    fun viewModelRemovesAnExpiredTicketButNeverALabTicket() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("expiry-$run@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        ticket("SMKHP", "A-$run", "inactive", System.currentTimeMillis() - hour, uid)
        db.collection("LAB").document("B-$run").set(mapOf("uid" to uid, "type" to "Laboratorium", "status" to "inactive",
            "details" to mapOf("deadline" to System.currentTimeMillis() - hour)))
        // Constructing the view model is enough to start its expiry handling; idleFor advances the
        // main looper by 11 simulated seconds so its posted work runs.
        QueueViewModel(app)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))

        assertFalse(exists("SMKHP", "A-$run"))
        // The lab ticket is past its deadline too, yet it must survive.
        assertTrue(exists("LAB", "B-$run"))
    }

    @Test
    fun appointmentReminderPostsTheTicketAndHour() {
        runBlocking {
            AppointmentReminderWorker(app, params("KEY_CATEGORY" to "SMKHP", "KEY_JAM" to "09.00", "KEY_TOKEN" to "A-$run")).doWork()
        }
        // The message joins token, category and hour exactly as passed in the input data.
        assertEquals(listOf("Pengingat Jadwal Antrian: Antrian A-$run (SMKHP) jam 09.00, 30 menit lagi."), notices())
    }

    @Test
    fun viewModelTellsOfACallAndCancellingDropsTheReminder() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("vm-$run@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val appointment = System.currentTimeMillis() + 3 * hour
        ticket("SMKHP", "A-$run", "inactive", appointment, uid)
        val viewModel = QueueViewModel(app)
        viewModel.scheduleAppointmentReminder("SMKHP", "10.00", "A-$run", appointment)
        // Idling lets the reminder be enqueued and the view model's listener on the ticket attach
        // before the status change.
        shadowOf(Looper.getMainLooper()).idle()

        db.collection("SMKHP").document("A-$run").update("status", "active")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Giliran Anda!: Antrian 7 sekarang dipanggil. Silakan menuju loket."), notices())

        // The empty callback ignores the result; the check is only that the reminder's unique work
        // ends up CANCELLED.
        viewModel.cancelQueue("A-$run", "SMKHP") {}
        shadowOf(Looper.getMainLooper()).idle()
        val reminder = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AppointmentReminderWorker_A-$run").get()
        assertEquals(listOf(WorkInfo.State.CANCELLED), reminder.map { it.state })
    }
}
