/*
 * Draws the body of the service info card: a header, a description, a capacity progress bar with a
 * count line, and a full-width close button, with a small close icon overlaid in the top-right
 * corner. Both the icon and the button write false into the caller's isInfoCardVisible state, so
 * the card only disappears if the caller reads that state to decide whether to show it. isBusy
 * switches every accent color between an orange set and a teal set. The progress fraction, the
 * queue count and the capacity come in separately, so the bar and the count text are not tied to
 * each other here.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ColumnScope receiver means this can only be called inside a Column-like scope, such as a
 * Card's content.
 */
@Composable
internal fun ColumnScope.DashboardInfoCardContent(
    isInfoCardVisible: MutableState<Boolean>,
    isBusy: Boolean,
    infoHeader: String,
    infoDescription: String,
    currentProgress: Float,
    progressBarColor: Color,
    maxCapacity: Int,
    activeQueueCount: State<Int>
) {
    // The Box lets the close icon sit over the column's top-right corner without adding a row of
    // its own, so the header starts at the top padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Close button in the top-right corner hides the info card
        IconButton(
            onClick = { isInfoCardVisible.value = false },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
                .size(32.dp)
        ) {
            // The icon tint follows isBusy with the same colors as the header, so the icon matches
            // the header text.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Tutup Panel Layanan",
                tint = if (isBusy) Color(0xFFBF360C) else Color(0xFF004D40),
                modifier = Modifier.size(20.dp)
            )
        }
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = infoHeader,
                color = if (isBusy) Color(0xFFBF360C) else Color(0xFF004D40),
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(Modifier.height(6.dp))
            // The description uses the same pair of hues at lower alpha: 0.9 for busy and 0.8
            // otherwise.
            Text(
                text = infoDescription,
                color = if (isBusy) Color(0xFFD84315).copy(alpha = 0.9f) else Color(0xFF004D40).copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp
            )
            // The bar's progress lambda clamps the fraction with coerceIn, so a value of 1.3 draws
            // a full bar and a value of -0.2 draws an empty one.
            Spacer(modifier = Modifier.height(20.dp))

            // Progress Bar Kapasitas Layanan
            LinearProgressIndicator(
                progress = { currentProgress.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp)),
                color = progressBarColor,
                trackColor = Color.White.copy(
                    alpha = 0.4f
                )
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Reading activeQueueCount.value here makes the text recompose when the count changes.
            // The count is not clamped, so a count of 12 with capacity 10 shows "12 dari 10" while
            // the bar is only full.
            Text(
                text = "${activeQueueCount.value} dari $maxCapacity Maksimal Kapasitas Penerimaan Layanan",
                color = if (isBusy) Color(0xFFBF360C) else Color(0xFF004D40),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(modifier = Modifier.height(20.dp))

            // This button dismisses the card the same way the top-right icon does.
            Button(
                onClick = { isInfoCardVisible.value = false },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isBusy) Color(0xFFD84315) else Color(0xFF00695C),
                    contentColor = Color.White
                ),
                shape = RoundedCornerShape(14.dp),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
            ) {
                Text(text = "Tutup")
            }
        }
    }
}
