package com.velvavio.kkp_system_queue.userinterface.auth

// Satu nomor AJU dengan batas berlakunya (yyyy-MM-dd'T'HH:mm[:ss]).
data class NoAjuItem(
    val noAju: String = "",
    val expiredAju: String = ""
)
