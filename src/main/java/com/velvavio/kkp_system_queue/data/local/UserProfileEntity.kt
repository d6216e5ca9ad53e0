/*
 * Defines a Room row in the user_profile table, keyed by uid. Every other column defaults to an
 * empty string, so a profile can be built from a uid alone.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_profile")
data class UserProfileEntity(
    @PrimaryKey val uid: String,
    val nama: String = "",
    val nik: String = "",
    val email: String = "",
    val npwp: String = "",
    val noAjuList: String = "",
    val nomorHp: String = "",
    val namaTrader: String = "",
    val alamatTrader: String = ""
)
