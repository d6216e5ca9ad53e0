/*
 * Wraps the info card content in a full-width Card with rounded corners and a bottom margin, and
 * passes every other argument unchanged to DashboardInfoCardContent. The AnimatedVisibilityScope
 * receiver means it can only be called from inside AnimatedVisibility content, although nothing
 * here uses that scope.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.DashboardCardContent(
    cardBgColor: State<Color>,
    isInfoCardVisible: MutableState<Boolean>,
    isBusy: Boolean,
    infoHeader: String,
    infoDescription: String,
    currentProgress: Float,
    progressBarColor: Color,
    maxCapacity: Int,
    activeQueueCount: State<Int>
) {
    val cardModifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 20.dp)
    // The card reads cardBgColor.value, so it recomposes with a new background whenever that color
    // state changes.
    Card(
        modifier = cardModifier,
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = cardBgColor.value)
    ) {
        // The Card's content lambda supplies the ColumnScope this call needs. The arguments are
        // positional, so their order must match the parameter list.
        DashboardInfoCardContent(
            isInfoCardVisible,
            isBusy,
            infoHeader,
            infoDescription,
            currentProgress,
            progressBarColor,
            maxCapacity,
            activeQueueCount
        )
    }
}
