/*
 * Renders the inside of a submit button. While the queue state is loading it shows a 24 dp white
 * spinner; otherwise it shows the "Lanjut" text, dimmed to dark grey when the form is invalid.
 * Form validity is a fixed value given at construction, while queue state is read through State,
 * so recomposition picks up loading changes.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OnlineFormButtonLabel(
    private val isFormValid: Boolean,
    private val queueState: State<QueueState>
) {
    @Composable
    fun RowScope.Label() {
        // Only Loading shows the spinner; every other QueueState shows the text.
        if (queueState.value is QueueState.Loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White
            )
        } else {
            Text(
                text = "Lanjut",
                color = if (isFormValid) Color.White else Color.DarkGray,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
