/*
 * Schedules a background job that runs NotificationWorker about once every 24 hours through
 * WorkManager. The job is enqueued on every process start, and WorkManager keeps it across
 * restarts.
 */
package com.velvavio.kkp_system_queue

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.velvavio.kkp_system_queue.workers.NotificationWorker
import java.util.concurrent.TimeUnit

open class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        setupRecurringWork()
    }

    private fun setupRecurringWork() {
        // Enqueue a work request that runs every 24 hours
        val repeatingRequest = PeriodicWorkRequestBuilder<NotificationWorker>(
            24, TimeUnit.HOURS
        ).build()

        // With a fixed unique name and KEEP, a request already queued under this name is left
        // untouched. Calling this on every launch therefore never resets the 24-hour countdown to
        // zero.
        WorkManager.getInstance(applicationContext)
            .enqueueUniquePeriodicWork(
                NotificationWorker.WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, // Prevents duplicate work from being scheduled
                repeatingRequest
            )
    }
}
