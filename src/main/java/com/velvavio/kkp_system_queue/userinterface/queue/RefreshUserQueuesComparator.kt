/*
 * Comparing b's timestamp against a's reverses the natural order, so a timestamp of 200 sorts
 * before 100.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.model.Queue

// Orders queues newest first by timestamp
class RefreshUserQueuesComparator : Comparator<Queue> {
    override fun compare(a: Queue, b: Queue): Int = compareValues(b.timestamp, a.timestamp)
}
