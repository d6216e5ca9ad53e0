/*
 * Holds one app-wide dark-mode flag in Compose state, so composables that read isDarkMode()
 * recompose when setDarkMode changes it.
 */
package com.velvavio.kkp_system_queue

import androidx.compose.runtime.mutableStateOf

object ThemeManager {
    // Observable state for Compose
    private val isDarkModeState = mutableStateOf(false)

    fun isDarkMode(): Boolean = isDarkModeState.value

    fun setDarkMode(enabled: Boolean) {
        isDarkModeState.value = enabled
    }
}
