package com.velvavio.kkp_system_queue.userinterface.auth

// Profil pengguna dari koleksi Firestore "users"; setiap field punya nilai default agar toObject bisa membuatnya.
data class UserProfile(
    val uid: String = "",
    val nama: String = "",
    val nik: String = "",
    val email: String = "",
    val npwp: String = "",
    val nomorHp: String = "",
    val namaTrader: String = "",
    val alamatTrader: String = "",
    val noAjuList: List<NoAjuItem> = emptyList(),
    val status: String? = null
)
