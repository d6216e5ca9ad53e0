/*
 * Defines a Room row in the history_cache table, keyed by token, so each token can appear only once.
 * Only nik has a default value, which is an empty string.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history_cache")
data class HistoryEntity(
    @PrimaryKey val token: String,
    val uid: String,
    val type: String,
    val timestamp: Long,
    val status: String,
    val subStatus: String,
    val userNama: String,
    val userUpi: String,
    val userEmail: String,
    val nomorHp: String,
    val nik: String = "",
    val npwp: String,
    val rating: Int,
    val comment: String,
    val queueNo: Int,
    val detailsJson: String
)
