/*
 * Groups the text, colours and icon for a top chip and a status label into one immutable value
 * that is visible within this module.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class PplUiComponents(
    val topChipText: String,
    val topChipColor: Color,
    val topChipIcon: ImageVector,
    val topChipContentColor: Color,
    val statusLabelText: String,
    val statusLabelColor: Color,
    val statusLabelTextColor: Color
)
