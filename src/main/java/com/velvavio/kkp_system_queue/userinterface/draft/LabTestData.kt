/*
 * Every field has a default, so it builds with no arguments; status accepts any type.
 */
package com.velvavio.kkp_system_queue.userinterface.draft

data class LabTestData(
    val lpp: String = "",
    val namaSampel: String = "",
    val selectedTests: String = "",
    val status: Any = "",
    val timestamp: Long = 0L,
    val email: String = "",
    val isOc: Boolean = false,
    val rating: Int = 0
)
