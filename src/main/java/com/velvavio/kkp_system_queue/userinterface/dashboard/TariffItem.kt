/*
 * Holds one tariff entry, with every field, price included, kept as a String.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

data class TariffItem(
    val name: String,
    val sni: String,
    val unit: String,
    val price: String,
    val categoryCode: String
)
