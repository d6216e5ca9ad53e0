/*
 * Turns stored history entities into Queue objects and publishes them to _historyQueues in the
 * same order. Each entity's detailsJson text is parsed into a string-keyed details map.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import com.velvavio.kkp_system_queue.data.local.HistoryEntity
import com.velvavio.kkp_system_queue.data.model.Queue
import com.google.gson.reflect.TypeToken

internal fun QueueViewModel.updateHistoryQueues(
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

        // Some entity fields fill several Queue fields: userNama fills name, username and
        // userNama, nomorHp fills nomerHp, userEmail fills email and userEmail.
        Queue(
            token = entity.token,
            uid = entity.uid,
            type = entity.type,
            timestamp = entity.timestamp,
            status = entity.status,
            subStatus = entity.subStatus,
            name = entity.userNama,
            username = entity.userNama,
            email = entity.userEmail,
            nomorHp = entity.nomorHp,
            nomerHp = entity.nomorHp,
            nik = entity.nik,
            npwp = entity.npwp,
            queueNo = entity.queueNo,
            rating = entity.rating,
            comment = entity.comment,
            userNama = entity.userNama,
            userUpi = entity.userUpi,
            userEmail = entity.userEmail,
            details = details
        )
    }
}
