/*
 * Expanded part of the QR ticket card: the ticket's QR code, drawn in white modules, on a dark
 * ground so that it scans, and a way back to the dashboard.
 */
package com.velvavio.kkp_system_queue.userinterface.queue.QueueConfirmation

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * decodedCategory is put into the text as given, so the caller must pass it already URL-decoded.
 * qrBitmap may be null.
 */
@Composable
internal fun QueueConfirmationDetail(decodedCategory: String, navController: NavController, qrBitmap: Bitmap?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When there is no bitmap, a short text takes the place of the image and the rest of the
        // column stays the same.
        if (qrBitmap != null) {
            // Modifier order matters here. The rounded dark background is drawn over the whole
            // 220dp square before the 12dp padding, so the code sits inset inside a dark frame.
            Image(
                bitmap = qrBitmap.asImageBitmap(),
                contentDescription = "QR Code",
                modifier = Modifier.size(220.dp).background(Color(0xFF00332C), RoundedCornerShape(16.dp)).padding(12.dp)
            )
        } else {
            Text("QR Code tidak tersedia", color = Color.DarkGray)
        }
        Text("Tunjukkan QR ini di loket $decodedCategory", color = Color(0xFF004D40))
        // There is no popUpTo, so the dashboard is pushed on top and the current entries stay on
        // the back stack.
        TextButton(onClick = { navController.navigate(Screen.Dashboard.route) }) {
            Text("Kembali ke Dashboard", color = Color(0xFF2057A6))
        }
    }
}
