/*
 * Defines one row of the drafts Room table, with a JSON string for type-specific details.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drafts")
data class DraftEntity(
    @PrimaryKey val token: String,
    val uid: String,
    val type: String,
    val timestamp: Long,
    val status: String,
    val subStatus: String,
    val userNama: String,
    val userUpi: String,
    val userEmail: String,
    val detailsJson: String // Menyimpan variabel spesifik dalam format JSON
)
