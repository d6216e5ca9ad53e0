/*
 * Holds one request's applicant details and ticket number for Firestore.
 */
package com.velvavio.kkp_system_queue.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * A null timestamp is set by the Firestore server when written.
 */
data class PplRequest(
    val uid: String = "",
    val ticketNumber: String = "",
    val nama: String = "",
    val email: String = "",
    val nomorHp: String = "",
    val nik: String = "",
    val alamat: String = "",
    val npwp: String = "",
    val status: Any= "",
    @ServerTimestamp
    val timestamp: Date? = null)
