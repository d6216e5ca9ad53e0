/*
 * Orders PplRequest items newest first by passing their timestamps to compareValues in swapped
 * order.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import com.velvavio.kkp_system_queue.data.model.PplRequest

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Comparator untuk sorting berdasarkan timestamp descending (terbaru dulu)
 */
class TimestampDescendingComparator : Comparator<PplRequest> {
    /**
     * Example: with a at 5 and b at 9, compareValues(9, 5) is positive, so b sorts first.
     */
    override fun compare(a: PplRequest, b: PplRequest): Int =
        compareValues(b.timestamp, a.timestamp)
}
