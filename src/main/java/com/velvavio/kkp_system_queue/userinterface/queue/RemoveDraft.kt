/*
 * Deletes the stored draft with the matching token through draftDao, suspending until done.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

suspend fun QueueViewModel.removeDraft(draftToken: String) {
    draftDao.deleteDraftByToken(draftToken)
}
