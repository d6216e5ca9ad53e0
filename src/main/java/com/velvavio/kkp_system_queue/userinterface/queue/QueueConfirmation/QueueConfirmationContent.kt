/*
 * Renders a collapsible QR-code card: a bold title with a toggle icon, a hint line while
 * collapsed, and an animated detail section while expanded. The single shared
 * MutableState<Boolean> drives every branch. Because it is read during composition, the content
 * recomposes whenever another holder of the state flips it; nothing here writes to it. The
 * category, NavController and optional bitmap are handed unchanged to QueueConfirmationDetail.
 */
package com.velvavio.kkp_system_queue.userinterface.queue.QueueConfirmation

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController

internal class QueueConfirmationContent(
    private val isExpanded: MutableState<Boolean>,
    private val decodedCategory: String,
    private val navController: NavController,
    private val qrBitmap: Bitmap?
) {

    /**
     * Declared as an extension on ColumnScope, so it can only be called inside a Column's content
     * lambda; the body never uses that receiver.
     */
    @Composable
    fun ColumnScope.Content() {
        // Padding jumps from 20dp to 24dp on expansion without animation, since only the
        // visibility block below is animated.
        Column(
            modifier = Modifier.padding(
                if (isExpanded.value) 24.dp else 20.dp
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "QR Codemu",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.Black
                    )
                }

                // Close is shown while expanded and Add while collapsed; a null contentDescription
                // means accessibility services skip this icon.
                Icon(
                    imageVector = if (isExpanded.value) Icons.Filled.Close else Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Black
                )
            }

            // The hint is removed instantly rather than animated, so it disappears at once while
            // the detail is still growing below it.
            if (!isExpanded.value) {
                Text(
                    text = "Ketuk untuk melihat detail QR Code...",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(0xFF004D40).copy(alpha = 0.7f),
                    fontSize = 14.sp,
                )
            }

            // The height expands and shrinks in an animation; on collapse the detail stays
            // composed until the shrink animation ends.
            AnimatedVisibility(
                visible = isExpanded.value,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                // qrBitmap may be null here; handling that case is left to
                // QueueConfirmationDetail.
                QueueConfirmationDetail(decodedCategory, navController, qrBitmap)
            }
        }

    }

}
