/*
 * Schedules, runs once and cancels QueueNotificationWorker jobs per queue, passing the queue id
 * and category as input data. Periodic work is named by adding the queue id to a fixed prefix.
 * Each queue therefore has at most one periodic job, and cancelAllWork rebuilds the same name to
 * find it.
 */
package com.velvavio.kkp_system_queue.workers

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object QueueNotificationScheduler {

    private const val UNIQUE_WORK_NAME_PREFIX = "queue_notification_work_"

    /**
     * The UPDATE policy applies this request to an existing periodic job of the same name instead
     * of adding a duplicate, so calling this again for a queue refreshes its category.
     */
    fun schedulePeriodicWork(context: Context, queueId: String, category: String) {
        val inputData = Data.Builder()
            .putString(QueueNotificationWorker.KEY_QUEUE_ID, queueId)
            .putString(QueueNotificationWorker.KEY_QUEUE_CATEGORY, category)
            .build()

        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
        val periodicWorkRequest = PeriodicWorkRequest.Builder(
            QueueNotificationWorker::class.java, 15, TimeUnit.MINUTES
        )
            .setInputData(inputData)
            .build()

        val workName = "$UNIQUE_WORK_NAME_PREFIX$queueId"

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            workName,
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicWorkRequest
        )
    }

    fun testNotificationImmediately(context: Context, queueId: String, category: String) {
        val inputData = Data.Builder()
            .putString(QueueNotificationWorker.KEY_QUEUE_ID, queueId)
            .putString(QueueNotificationWorker.KEY_QUEUE_CATEGORY, category)
            .build()

        // OneTimeWorkRequest: Jalankan sekali saja, langsung sekarang
        val oneTimeWorkRequest = OneTimeWorkRequest.Builder(QueueNotificationWorker::class.java)
            .setInputData(inputData)
            .build()

        // Enqueued without a unique name, so every call adds another run, and cancelAllWork does
        // not reach these one-off requests.
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest)
    }

    /**
     * Cancels this queue's named periodic work and its appointment reminder
     * (QueueViewModel.scheduleAppointmentReminder). If no work has that name, nothing happens.
     */
    fun cancelAllWork(context: Context, queueId: String) {
        val workName = "$UNIQUE_WORK_NAME_PREFIX$queueId"
        WorkManager.getInstance(context).cancelUniqueWork(workName)
        WorkManager.getInstance(context).cancelUniqueWork("AppointmentReminderWorker_$queueId")
    }
}
