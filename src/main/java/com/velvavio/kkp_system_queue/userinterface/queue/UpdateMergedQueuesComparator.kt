/*
 * Swapping the arguments to compareValues gives descending timestamps, so a timestamp of 300 comes
 * before 50.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.model.Queue

// Orders queues newest first by timestamp
class UpdateMergedQueuesComparator : Comparator<Queue> {
    override fun compare(a: Queue, b: Queue): Int = compareValues(b.timestamp, a.timestamp)
}
