/*
 * Stores a queue request locally as a draft instead of submitting it, then reports success with
 * the offline flag.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.local.DraftEntity
import com.google.firebase.auth.FirebaseUser

import org.json.JSONObject

internal suspend fun QueueViewModel.saveDraft(
    details: Map<String, Any?>,
    token: String,
    currentUser: FirebaseUser,
    category: String
) {
    // JSONObject serialises the details map into the text kept in detailsJson.
    val jsonDetails = JSONObject(details)
    val draftEntry = DraftEntity(
        token = token,
        uid = currentUser.uid,
        type = category,
        timestamp = System.currentTimeMillis(),
        status = "draft",
        subStatus = "Menunggu",
        userNama = "",
        userUpi = (details["upi"]?.toString() ?: ""),
        userEmail = (currentUser.email ?: ""),
        detailsJson = jsonDetails.toString()
    )
    // The insert completes before the state changes, so observers see success only after the draft
    // is stored.
    draftDao.insertDraft(draftEntry)
    // Report success with the offline flag set
    _queueState.value = QueueState.Success(token, category, true, "", 0L)
}
