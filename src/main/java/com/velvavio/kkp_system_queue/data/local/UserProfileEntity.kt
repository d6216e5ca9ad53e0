/*
 * Defines a Room row in the user_profile table, keyed by uid. Every other column defaults to an
 * empty string, so a profile can be built from a uid alone.
 */
/*
 * Maps a stored user profile, which keeps its list of AJU items as one JSON string, to the
 * in-memory UserProfile with a real list, and back again. Both directions use Gson, so a profile
 * saved with toEntity and read back with toUserProfile keeps the same items.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.velvavio.kkp_system_queue.userinterface.auth.NoAjuItem
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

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

fun UserProfileEntity.toUserProfile(): UserProfile {
    // The TypeToken keeps the generic element type, so Gson builds NoAjuItem objects rather than
    // generic maps.
    val ajuListType = object : TypeToken<List<NoAjuItem>>() {}.type
    // If Gson returns null, an empty list is used instead.
    val ajuList: List<NoAjuItem> = Gson().fromJson(this.noAjuList, ajuListType) ?: emptyList()

    return UserProfile(
        nama = this.nama,
        nik = this.nik,
        email = this.email,
        npwp = this.npwp,
        noAjuList = ajuList, // <--- Masukkan objek list-nya
        nomorHp = this.nomorHp,
        uid = this.uid,
        namaTrader = this.namaTrader,
        alamatTrader = this.alamatTrader
    )
}

/**
 * Serializes the item list into the JSON string that toUserProfile parses.
 */
fun UserProfile.toEntity(): UserProfileEntity {
    return UserProfileEntity(
        uid = this.uid,
        nama = this.nama,
        nik = this.nik,
        email = this.email,
        npwp = this.npwp,
        noAjuList = Gson().toJson(this.noAjuList), // <--- Ubah List ke String (JSON)
        nomorHp = this.nomorHp,
        namaTrader = this.namaTrader,
        alamatTrader = this.alamatTrader
    )
}
