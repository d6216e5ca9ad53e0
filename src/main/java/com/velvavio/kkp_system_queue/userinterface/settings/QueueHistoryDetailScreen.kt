/*
 * Shows one finished ticket: the ticket document followed through QueueViewModel.observeQueueStatus
 * (which falls back to the history collection), or the cached history row while offline; a lab or
 * OC test always shows its cached history row.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@Composable
fun QueueHistoryDetailScreen(
    navController: NavController,
    token: String,
    category: String,
    queueViewModel: QueueViewModel = viewModel()
) {
    // createRoute encodes with URLEncoder, so "Customer Service" arrives as "Customer+Service".
    val decodedToken = remember(token) { URLDecoder.decode(token, StandardCharsets.UTF_8.toString()) }
    val decodedCategory = remember(category) { URLDecoder.decode(category, StandardCharsets.UTF_8.toString()) }

    LaunchedEffect(decodedToken, decodedCategory) {
        queueViewModel.observeQueueStatus(decodedToken, decodedCategory)
    }
    val currentQueue by queueViewModel.currentQueueData
    val historyQueues by queueViewModel.historyQueues
    val historyQueue = historyQueues.find { it.token == decodedToken }
    // A lab or OC history document has no type or name of its own: its history row, typed and
    // named after the sample with the whole document as details, takes the card's lab branch.
    val queue = if (decodedCategory == "Laboratorium" || decodedCategory == "LabOc") historyQueue else currentQueue ?: historyQueue

    Scaffold(topBar = { SettingsTopBar("Detail Riwayat", navController) }) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
        ) {
            Text("Antrian $decodedCategory", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("Token: $decodedToken", color = Color.Gray)
            if (queue == null) {
                Text("Memuat...", color = Color.Gray)
            } else {
                Card(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                    QueueHistoryDetailCardContent(queue)
                }
            }
        }
    }
}

@Composable
fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, color = Color.Gray, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.weight(1f))
    }
}
