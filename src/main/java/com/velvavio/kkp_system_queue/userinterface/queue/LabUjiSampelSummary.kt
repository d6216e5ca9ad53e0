/*
 * Carries lpp, namaSampel and selectedTests, each defaulting to an empty string.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

data class LabUjiSampelSummary(
    val lpp: String = "",
    val namaSampel: String = "",
    val selectedTests: String = ""
)
