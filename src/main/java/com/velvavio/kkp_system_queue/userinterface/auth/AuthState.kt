package com.velvavio.kkp_system_queue.userinterface.auth

// Status untuk UI merepresentasikan hasil setiap aksi autentikasi.
sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Success(val message: String) : AuthState()
    data class Error(val message: String) : AuthState()
    // Akun perlu diverifikasi oleh Customer Service.
    object RequiresCustomerService : AuthState()
}
