/*
 * Suspends the calling coroutine until the given bottom sheet state finishes hiding.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class QueueScreenHideSheet(private val sheetState: SheetState) {
    suspend fun run() {
        sheetState.hide()
    }
}
