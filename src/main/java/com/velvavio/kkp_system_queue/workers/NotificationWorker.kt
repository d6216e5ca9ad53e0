/*
 * Runs as a background WorkManager coroutine job for the signed-in Firebase user and only touches
 * walk-in tickets in the SMKHP and CustomerService collections whose uid matches and whose status
 * is "inactive".
 * doWork first deletes those whose details.deadline has passed and posts one summary notification.
 * It then counts those whose deadline falls tomorrow and posts a reminder. Both notification
 * helpers create the shared channel before posting. Each kind of notification uses its own fixed
 * id, so an expiry notice and a reminder can appear together, while a repeat of the same kind
 * replaces the earlier one.
 */
package com.velvavio.kkp_system_queue.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velvavio.kkp_system_queue.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Calendar

class NotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Firebase instances fetched once per worker instance and shared by both checks.
     */
    private val firestore = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    companion object {
        private const val TAG = "NotificationWorker"
        const val WORK_NAME = "InactiveQueueNotificationWorker"
        // Walk-in tickets, with status at the top level and the appointment time as details.deadline.
        private val WALK_IN_COLLECTIONS = listOf("SMKHP", "CustomerService")

        private const val CHANNEL_ID = "QUEUE_REMINDER_CHANNEL"
        private const val CHANNEL_NAME = "Queue Reminders"

        // Distinct ids keep the reminder and the expiry notice from overwriting each other.
        private const val NOTIFICATION_ID_REMINDER = 1
        private const val NOTIFICATION_ID_EXPIRED = 2
    }

    override suspend fun doWork(): Result {
        try {
            val currentUser = auth.currentUser
            // With no signed-in user there is nothing to query, so the run reports success instead
            // of asking for a retry.
            if (currentUser == null) {
                Log.d(TAG, "User not logged in")
                return Result.success()
            }
            val uid = currentUser.uid

            // --- LOGIC 1: Hapus Antrian Yang Lewat Deadline ---
            checkAndRemoveExpiredQueues(uid)

            // --- LOGIC 2: Kirim Pengingat Antrian Besok ---
            checkTomorrowReminders(uid)

            return Result.success()

        } catch (e: Exception) {
            // A failed query or batch commit in either check makes WorkManager retry the whole
            // run. Re-running does no harm because each check re-queries current state, so queues
            // that were already deleted are not found again.
            Log.e(TAG, "Error inside NotificationWorker", e)
            return Result.retry()
        }
    }


    private suspend fun checkAndRemoveExpiredQueues(uid: String) {
        // Deadlines are compared as epoch milliseconds. Because the filter is strictly less-than,
        // a deadline exactly equal to now survives until the next run.
        val now = System.currentTimeMillis()
        Log.d(TAG, "Checking for expired inactive queues (deadline < $now)")

        // Two equality filters combined with a range filter on details.deadline need a matching
        // composite index in Firestore.
        val expiredDocuments = WALK_IN_COLLECTIONS.flatMap { collectionName ->
            firestore.collection(collectionName)
                .whereEqualTo("uid", uid)
                .whereEqualTo("status", "inactive")
                .whereLessThan("details.deadline", now)
                .get()
                .await()
                .documents
        }

        if (expiredDocuments.isEmpty()) {
            Log.d(TAG, "No expired queues found.")
            return
        }

        val count = expiredDocuments.size
        Log.d(TAG, "Found $count expired queues. Deleting...")

        // Deleting through one batch makes all deletions apply together or not at all. The
        // notification follows only after a successful commit, so a failed commit never reports a
        // deletion.
        val batch = firestore.batch()
        for (document in expiredDocuments) {
            batch.delete(document.reference)
        }
        batch.commit().await()

        // Kirim notifikasi bahwa antrian hangus
        showExpiredNotification(count)
    }

    private fun showExpiredNotification(count: Int) {
        ensureChannelExists()
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // For example, a count of 1 gives "Antrian Hangus" and a count of 3 gives "3 Antrian
        // Hangus".
        val title = if (count == 1) "Antrian Hangus" else "$count Antrian Hangus"
        val message = "Antrian Anda telah otomatis dihapus karena melewati batas waktu (deadline)."

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_ic)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(NOTIFICATION_ID_EXPIRED, notification)
    }

    private suspend fun checkTomorrowReminders(uid: String) {
        // 1. Hitung range waktu untuk BESOK
        // Mulai: Besok jam 00:00
        // Akhir: Besok jam 23:59
        val calendar = Calendar.getInstance()

        // Tambah 1 hari
        calendar.add(Calendar.DAY_OF_YEAR, 1)

        // Set jam ke 00:00:00
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Works in the device's local time zone. A run at 14:30 on any day gives a window from
        // 00:00:00.000 to 23:59:59.999 on the next calendar day.
        val tomorrowStart = calendar.timeInMillis

        // Set jam ke 23:59:59
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        val tomorrowEnd = calendar.timeInMillis

        // 2. Query Firestore
        // Cari 'details.deadline' yang >= Besok Awal DAN <= Besok Akhir
        val count = WALK_IN_COLLECTIONS.sumOf { collectionName ->
            firestore.collection(collectionName)
                .whereEqualTo("uid", uid)
                .whereEqualTo("status", "inactive")
                .whereGreaterThanOrEqualTo("details.deadline", tomorrowStart)
                .whereLessThanOrEqualTo("details.deadline", tomorrowEnd)
                .get()
                .await()
                .size()
        }

        // An empty result posts nothing, so any reminder already showing is left as it is.
        if (count > 0) {
            showReminderNotification(count)
        }
    }

    private fun showReminderNotification(count: Int) {
        ensureChannelExists()
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_ic)
            .setContentTitle("Pengingat Antrian Besok")
            .setContentText("Anda memiliki $count antrian yang perlu diaktivasi besok.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(NOTIFICATION_ID_REMINDER, notification)
    }

    /**
     * Creating a channel with an id that already exists does not add a second channel, so calling
     * this before every post is harmless.
     */
    private fun ensureChannelExists() {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = "Notifikasi status dan pengingat antrian"
        notificationManager.createNotificationChannel(channel)
    }
}
