package com.velvavio.kkp_system_queue.userinterface.queue

// Status untuk UI merepresentasikan berbagai keadaan pengambilan nomor antrean.
sealed class QueueState {
    // Status awal.
    object Idle : QueueState()
    // Status saat nomor sedang diambil.
    object Loading : QueueState()
    // Status saat nomor berhasil diambil, menyimpan semua data yang diperlukan.
    data class Success(
        val token: String,
        val category: String,
        val isDraft: Boolean,
        val jam: String,
        val appointmentTimeMillis: Long
    ) : QueueState()
    // Status saat terjadi kesalahan.
    data class Error(val message: String) : QueueState()
}
