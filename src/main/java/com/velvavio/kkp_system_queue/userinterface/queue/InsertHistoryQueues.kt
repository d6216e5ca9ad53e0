/*
 * Suspends while historyDao stores the given history entities in one insertHistory call.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.local.HistoryEntity

internal suspend fun QueueViewModel.insertHistoryQueues(
    historyEntities: List<HistoryEntity>
) = historyDao.insertHistory(historyEntities)
