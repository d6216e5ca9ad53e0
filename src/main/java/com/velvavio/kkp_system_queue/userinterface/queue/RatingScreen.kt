/*
 * Lets the user rate a finished ticket with 1 to 5 stars and a comment. submitRating stores both
 * wherever the ticket now lives, and the user returns to the dashboard.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import java.net.URLDecoder

/**
 * queueNumber is shown and submitted exactly as received. Only the category needs decoding.
 */
@Composable
fun RatingScreen(
    navController: NavController,
    category: String,
    queueNumber: String,
    queueViewModel: QueueViewModel = viewModel()
) {
    val context = LocalContext.current
    // createRoute form-encodes the category, so a space arrives as "+".
    val decodedCategory = remember(category) { URLDecoder.decode(category, "UTF-8") }
    // Zero means no star has been picked yet, and the send button stays disabled until one is.
    var ratingValue by remember { mutableIntStateOf(0) }
    var commentText by remember { mutableStateOf("") }

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Beri Rating", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Text("Layanan $decodedCategory · $queueNumber", color = Color.DarkGray)
            Row {
                // Star n is filled when n is at most ratingValue, so a rating of 3 fills stars 1
                // to 3 and outlines 4 and 5. Tapping a star sets that exact value, and tapping it
                // again does not clear it.
                for (star in 1..5) {
                    IconButton(onClick = { ratingValue = star }) {
                        Icon(
                            if (star <= ratingValue) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "Bintang $star",
                            tint = Color(0xFFFFB300)
                        )
                    }
                }
            }
            // The comment is optional and is sent even when empty.
            OutlinedTextField(
                value = commentText,
                onValueChange = { commentText = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Tulis komentar Anda") }
            )
            // The callback runs on both outcomes. Only the toast text differs, and the user is
            // sent to the dashboard either way, so a failed rating is not offered again here.
            Button(
                onClick = {
                    queueViewModel.submitRating(queueNumber, decodedCategory, ratingValue, commentText) { ok ->
                        Toast.makeText(context, if (ok) "Terima kasih atas penilaian Anda" else "Gagal mengirim rating", Toast.LENGTH_SHORT).show()
                        // Inclusive popUpTo removes the existing dashboard entry and everything
                        // above it before pushing a new one, so back from the dashboard does not
                        // return to the rating or waiting screens.
                        navController.navigate(Screen.Dashboard.route) { popUpTo(Screen.Dashboard.route) { inclusive = true } }
                    }
                },
                enabled = ratingValue > 0,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) { Text("Kirim Rating") }
        }
    }
}
