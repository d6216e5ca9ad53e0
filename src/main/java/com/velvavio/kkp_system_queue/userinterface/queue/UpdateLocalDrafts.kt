/*
 * Publishes the drafts to _localDrafts first, then passes the same list to
 * checkAndRemoveExpiredDrafts.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.local.DraftEntity

internal fun QueueViewModel.updateLocalDrafts(
    drafts: List<DraftEntity>
) {
    _localDrafts.value = drafts
    checkAndRemoveExpiredDrafts(drafts)
}
