/*
 * Reads one counter document per collection for the given date and publishes a collection-to-count
 * map to _dailyCounts.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import kotlinx.coroutines.tasks.await

internal suspend fun QueueViewModel.refreshDailyCounts(
    collections: List<String>,
    dateToQuery: String
) {
    val counts = collections.associateWith { collection ->
        val docId = "${collection}_$dateToQuery"
        try {
            // A missing document, a missing field or a failed read all count as 0.
            db.collection("counters").document(docId).get().await().getLong("count") ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    _dailyCounts.value = counts
}
