/*
 * Checks one queue entry stored in Firestore and posts at most one local notification about it on
 * each run. doWork takes the queue id and category from the input data, maps the category to a
 * collection name, and loads the document into a QueueInfo. It then picks a single case: expired,
 * under two hours left, active, or more than a day since creation. A boolean under the document's
 * details map records each notice that was sent, so later runs skip it. A missing, finished or
 * expired-and-inactive queue ends with QueueNotificationScheduler.cancelAllWork for that id.
 */
package com.velvavio.kkp_system_queue.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.tasks.await

class QueueNotificationWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Shared by the read, update and delete helpers below; all three use the same collection and
     * document path.
     */
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * The caller must put both keys into the work's input data, or doWork fails at once.
     */
    companion object {
        const val KEY_QUEUE_ID = "key_queue_id"
        const val KEY_QUEUE_CATEGORY = "key_queue_category"
        private const val TAG = "QueueWorker"

        // ID unik untuk setiap jenis notifikasi
        private const val NOTIF_TYPE_EXPIRED = 1000000
        // Each offset is added to queueId.hashCode() to get the notification id, which keeps the
        // four kinds of notice for one queue apart. For example, a hash of 5 gives 2000005 for H0
        // and 3000005 for Active.
        private const val NOTIF_TYPE_H0 = 2000000
        private const val NOTIF_TYPE_ACTIVE = 3000000
        private const val NOTIF_TYPE_H1 = 4000000
    }

    /**
     * Holds one document's values after the defaults from getQueueDetailsFromDatabase have been
     * filled in. status is compared only through toString().
     */
    data class QueueInfo(
        val id: String,
        val queueNumber: String,
        val category: String,
        val status: Any,
        val createdAt: Instant,
        val qrDeadline: Instant?,
        val isActiveNotifSent: Boolean,
        val isH1NotifSent: Boolean,
        val isH0NotifSent: Boolean,
        val isEndNotifSent: Boolean
    )

    override suspend fun doWork(): Result {
        val queueId = inputData.getString(KEY_QUEUE_ID)
        // Ambil kategori langsung dari inputData
        val category = inputData.getString(KEY_QUEUE_CATEGORY)
        Log.d(TAG, "Worker dimulai. Queue ID: $queueId, Category: $category")

        /**
         * Returning failure here means the worker does not retry with the same missing input.
         */
        if (queueId == null || category == null) {
            Log.e(TAG, "Gagal: Queue ID atau Category null.")
            return Result.failure()
        }

        // Panggil fungsi untuk mengambil data dari database
        // A read error asks WorkManager for another try and keeps the schedule.
        val queueDetails = try {
            getQueueDetailsFromDatabase(queueId, category)
        } catch (e: Exception) {
            return Result.retry()
        }
        /**
         * Only a document that is really gone, or has no details map, stops the schedule.
         */
        if (queueDetails == null) {
            Log.e(TAG, "Gagal: Data antrian tidak ditemukan di Firestore untuk ID $queueId di collection yang benar")
            QueueNotificationScheduler.cancelAllWork(appContext, queueId)
            return Result.success()
        }

        Log.d(TAG, "Data ditemukan: Status=${queueDetails.status}, Deadline=${queueDetails.qrDeadline}")

        /**
         * The comparison ignores case, so "Selesai" also ends the work.
         */
        if (queueDetails.status.toString().equals("selesai", ignoreCase = true)) {
            Log.d(TAG, "Antrian sudah selesai. Menghentikan worker.")
            QueueNotificationScheduler.cancelAllWork(appContext, queueId)
            return Result.success()
        }

        val now = Instant.now()
        var notificationSent = false
        val notificationIdBase = queueId.hashCode()

        /**
         * A deadline of 10:00 counts as expired only after 10:01.
         */
        val qrDeadlineWithGracePeriod = queueDetails.qrDeadline?.plus(1, ChronoUnit.MINUTES)

        /**
         * Only the first matching branch runs, so the order matters. An active queue with 30
         * minutes left skips the H0 notice and gets the Active one. An expired queue that is active
         * matches the first branch, sends nothing and keeps its scheduled work.
         */
        when {
            qrDeadlineWithGracePeriod != null && now.isAfter(qrDeadlineWithGracePeriod) -> {
                Log.d(TAG, "Kondisi: Batas Waktu Terlewati (+1 Menit Buffer)")
                // Cek apakah antrian ACTIVE atau tidak
                if (queueDetails.status.toString().equals("active", ignoreCase = true)) {
                    // Kalau aktif dan waktu habis, antrian tidak dihapus dan tidak ada notifikasi.
                } else {
                    // Kalau belum aktif DAN waktu habis -> HANGUS
                    Log.d(TAG, "Antrian belum aktif dan expired. Menghapus antrian...")

                    // If the delete fails, the error is logged and the run is tried again later,
                    // with no notice and the schedule kept.
                    if (!deleteQueue(queueId, category)) return Result.retry()

                    NotificationHelper.showNotification(
                        appContext,
                        "Antrian Hangus",
                        "Batas waktu antrian ${queueDetails.queueNumber} telah habis. Antrian otomatis dihapus.",
                        notificationIdBase + NOTIF_TYPE_EXPIRED
                    )
                    QueueNotificationScheduler.cancelAllWork(appContext, queueId)
                    return Result.success()
                }

                // Logic lain (H-0, H-1, Active) hanya dijalankan jika TIDAK expired (masih ada waktu)
            }
            // The queue is not active and its deadline is less than two hours away, or it passed
            // by no more than the one-minute grace. For example, at 9:00 with a deadline of 10:30,
            // 11:00 is after 10:30, so this branch runs.
            !queueDetails.status.toString().equals("active", ignoreCase = true) &&
                queueDetails.qrDeadline != null && now.plus(2, ChronoUnit.HOURS).isAfter(queueDetails.qrDeadline) -> {
                Log.d(TAG, "Kondisi: H-0 (Kurang dari 2 jam)")
                if (!queueDetails.isH0NotifSent) {
                    NotificationHelper.showNotification(appContext, "Segera Hadir!", "Antrian Anda akan berakhir dalam kurang dari 2 jam.", notificationIdBase + NOTIF_TYPE_H0)
                    // The flag is written after the notice is shown. If the write fails, the next
                    // run shows the notice again.
                    updateQueueFlag(queueId, category, "isH0NotifSent")
                    notificationSent = true
                }
            }
            queueDetails.status.toString().equals("active", ignoreCase = true) -> {
                Log.d(TAG, "Kondisi: Antrian Aktif")
                if (!queueDetails.isActiveNotifSent) {
                    NotificationHelper.showNotification(appContext, "Giliran Anda!", "Antrian ${queueDetails.queueNumber} sekarang dipanggil. Silakan menuju loket.", notificationIdBase + NOTIF_TYPE_ACTIVE)
                    updateQueueFlag(queueId, category, "isActiveNotifSent")
                    notificationSent = true
                }
            }
            // This branch is reached only when more than 24 hours have passed since createdAt.
            // When the document has no Long timestamp, createdAt is the time of the read, so this
            // never fires.
            now.isAfter(queueDetails.createdAt.plus(1, ChronoUnit.DAYS)) -> {
                Log.d(TAG, "Kondisi: H-1")
                if (!queueDetails.isH1NotifSent) {
                    NotificationHelper.showNotification(appContext, "Pengingat Antrian", "Anda memiliki antrian aktif untuk besok/lusa.", notificationIdBase + NOTIF_TYPE_H1)
                    updateQueueFlag(queueId, category, "isH1NotifSent")
                    notificationSent = true
                }
            }
        }

        if (notificationSent) {
            Log.d(TAG, "Notifikasi dikirim dan status database diperbarui.")
        } else {
            Log.d(TAG, "Tidak ada kondisi notifikasi yang terpenuhi saat ini.")
        }

        return Result.success()
    }

    // Mendapatkan nama collection dari kategori
    private fun getCollectionName(category: String): String {
        // Any other category string is used as the collection name unchanged.
        return when (category) {
            "Laboratorium" -> "LAB"
            "Customer Service" -> "CustomerService"
            "SMKHP" -> "SMKHP"
            "SMKHP Online" -> "onlineSMKHP"
            "CS Online" -> "onlineCS"
            else -> category // Fallback jika ada kategori lain
        }
    }

    private suspend fun deleteQueue(queueId: String, category: String): Boolean {
        val collectionName = getCollectionName(category)
        return try {
            firestore.collection(collectionName).document(queueId).delete().await()
            Log.d(TAG, "Sukses menghapus dokumen antrian: $queueId dari $collectionName")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Gagal menghapus dokumen antrian: $queueId dari $collectionName", e)
            false
        }
    }

    private suspend fun updateQueueFlag(queueId: String, category: String, fieldName: String) {
        val collectionName = getCollectionName(category)
        try {
            // The dotted path sets one key inside the details map. A Firestore update on a missing
            // document throws, and the catch only logs that error.
            firestore.collection(collectionName).document(queueId).update("details.$fieldName", true).await()
            Log.d(TAG, "Sukses update Firestore di $collectionName: details.$fieldName = true")
        } catch (e: Exception) {
            Log.e(TAG, "Gagal update Firestore di $collectionName: details.$fieldName", e)
        }
    }

    private suspend fun getQueueDetailsFromDatabase(queueId: String, category: String): QueueInfo? {
        return try {
            val collectionName = getCollectionName(category)
            val docSnapshot = firestore.collection(collectionName).document(queueId).get().await()

            if (docSnapshot.exists()) {
                // A missing status becomes "inactive", which is neither "active" nor "selesai".
                val status = docSnapshot.getString("status") ?: "inactive"
                // A document without a details map is treated the same as a missing one.
                val details = docSnapshot.get("details") as? Map<String, Any> ?: return null

                val queueNumber = details["queueNumber"]?.toString() ?: docSnapshot.get("queueNo")?.toString() ?: "?"

                // Only a Long is accepted here; any other stored type falls back to the current
                // time.
                val timestamp = docSnapshot.get("timestamp") as? Long ?: System.currentTimeMillis()

                val deadlineRaw = details["deadline"]
                // A String that does not parse gives 0, which is the epoch, so the queue counts as
                // expired. A missing or other-typed deadline gives null, and only the active and
                // one-day branches can apply.
                val deadlineMillis = when(deadlineRaw) {
                    is Number -> deadlineRaw.toLong()
                    is String -> deadlineRaw.toLongOrNull() ?: 0L
                    is Timestamp -> deadlineRaw.toDate().time
                    else -> null
                }

                val createdAt = Instant.ofEpochMilli(timestamp)
                val qrDeadline = deadlineMillis?.let { Instant.ofEpochMilli(it) }

                QueueInfo(
                    id = queueId,
                    queueNumber = queueNumber,
                    category = category,
                    status = status,
                    createdAt = createdAt,
                    qrDeadline = qrDeadline,
                    isActiveNotifSent = details["isActiveNotifSent"] as? Boolean ?: false,
                    isH1NotifSent = details["isH1NotifSent"] as? Boolean ?: false,
                    isH0NotifSent = details["isH0NotifSent"] as? Boolean ?: false,
                    isEndNotifSent = details["isEndNotifSent"] as? Boolean ?: false
                )
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception, including a failed cast or network error, is logged and passed on
            // to doWork.
            Log.e(TAG, "Error saat fetch data queue: ${e.message}", e)
            throw e
        }
    }
}
