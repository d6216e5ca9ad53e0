/*
 * Holds one queue entry as an immutable data class; since every property has a default, an empty
 * entry can be built and then changed through copy.
 */
package com.velvavio.kkp_system_queue.data.model

/**
 * Every parameter has a default, so Kotlin also gives the JVM class a no-argument constructor;
 * status is typed Any, so readers must check its runtime type rather than assume a String.
 */
data class Queue(
    val token: String = "",
    val uid: String = "",
    val type: String = "",
    val timestamp: Long = 0L,
    val updatedAt: Long = 0L,
    val status: Any = "inactive",
    val subStatus: String = "Menunggu",
    val name: String = "",
    val username: String = "",
    val email: String = "",
    val nomorHp: String = "",
    val nomerHp: String = "",
    val nik: String = "",
    val npwp: String = "",
    val queueNo: Int = 0,
    val formattedNo: String = "",
    val kebutuhan: String = "",
    val ajuan: String = "",
    val noAju: String = "",
    val tanggalRegistrasi: String = "",
    val linkmeet: String = "",
    val timemeet: String = "",

    val catatan_petugas: String = "-",
    val nama_petugas: String = "",
    val nip_petugas: String = "",
    val rating: Int = 0,
    val comment: String = "",
    val userNama: String = "",
    val userUpi: String = "",
    val userEmail: String = "",

    val details: Map<String, Any?> = emptyMap()
)
