/*
 * Renders one row for a queue entry that is still waiting for verification. The row shows a gray
 * rounded badge with the letter Q, the queue's type above a fixed waiting caption, and a trailing
 * QR code icon. An instance built from a Queue is run through invoke with the enclosing
 * ColumnScope. Only the queue's type is read; everything else is fixed styling.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvavio.kkp_system_queue.data.model.Queue

/**
 * Lambda untuk menampilkan one row antrian standby dengan icon QrCode
 */
class StandbyQueueRow(private val standbyQueue: Queue) {
    // A composable operator invoke, called with the enclosing column's scope; the Compose compiler
    // does not accept a class implementing a composable function type.
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        // run makes the passed scope the receiver, the same way a ColumnScope lambda would run,
        // and the Row is emitted as a child of the calling column.
        columnScope.run {
            Row(
                modifier = Modifier.padding(20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon placeholder
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Gray,
                    content = {
                        Box(
                            contentAlignment = Alignment.Center,
                            content = {
                                Text(
                                    "Q",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        )
                    }
                )

                Spacer(modifier = Modifier.width(16.dp))

                // This weight(1f) comes from the Row's scope. The text column takes all the width
                // left after the badge, the 16dp spacer and the 18dp icon, which keeps the icon at
                // the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Antrian ${standbyQueue.type}",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Menunggu verifikasi...",
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }

                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Icon(
                    Icons.Default.QrCode,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.Gray
                )
            }
        }
    }
}
