// staged-out: not compiling yet
/*
 * Turns stored history entities into Queue objects and publishes them to _historyQueues in the
 * same order. Each entity's detailsJson text is parsed into a string-keyed details map.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.local.HistoryEntity
import com.velvavio.kkp_system_queue.data.model.Queue
import com.google.gson.reflect.TypeToken

private fun QueueViewModel.updateHistoryQueues(
    entities: List<HistoryEntity>
) {
    _historyQueues.value = entities.map { entity ->
        val details = try {
            // The anonymous TypeToken keeps the generic Map type, so Gson builds a map; numeric
            // values come back as Double.
            gson.fromJson<Map<String, Any>>(entity.detailsJson, object : TypeToken<Map<String, Any>>() {}.type)
        } catch (e: Exception) {
            // A malformed detailsJson gives empty details for that entry instead of failing the
            // whole list.
            emptyMap<String, Any>()
        }

        // Some entity fields fill several Queue fields: userNama fills reviewer and reviewer_id,
        // nomorHp fills reviewer_phone, userEmail fills forwarded_email.
        Queue(
            token = entity.token,
            uid = entity.uid,
            type = entity.type,
            timestamp = entity.timestamp,
            status = entity.status,
            queue_status = entity.subStatus,
            user_name = entity.userNama,
            reviewer = entity.userNama,
            user_email = entity.userEmail,
            user_phone = entity.nomorHp,
            reviewer_phone = entity.nomorHp,
            niknpwp = entity.nik,
            user_upi = entity.npwp,
            block_no = entity.queueNo,
            rating = entity.rating,
            comment = entity.comment,
            reviewer_id = entity.userNama,
            forwarded_upi = entity.userUpi,
            forwarded_email = entity.userEmail,
            details = details
        )
    }
}
