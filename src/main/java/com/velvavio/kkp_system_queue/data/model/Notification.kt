/*
 * Holds one notification; every field has a default, so no-argument construction works.
 */
package com.velvavio.kkp_system_queue.data.model

data class Notification(
    val id: String = "",
    val heading: String = "",
    val Keterangan: String = "",
    val type: Any = "",
    val timestop: String = "",
    val timestamp: Long = 0L,
    val status: Boolean= true
)
