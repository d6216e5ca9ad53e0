/*
 * One-off WorkManager job scheduled by QueueViewModel.scheduleAppointmentReminder 30 minutes
 * before an appointment: it reads the ticket's category, time and token from its input and posts
 * a reminder through NotificationHelper.
 */
package com.velvavio.kkp_system_queue.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class AppointmentReminderWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val category = inputData.getString("KEY_CATEGORY") ?: ""
        val jam = inputData.getString("KEY_JAM") ?: ""
        val token = inputData.getString("KEY_TOKEN") ?: return Result.failure()

        NotificationHelper.showNotification(
            applicationContext,
            "Pengingat Jadwal Antrian",
            "Antrian $token ($category) jam $jam, 30 menit lagi.",
            token.hashCode() + 5000000
        )
        return Result.success()
    }
}
