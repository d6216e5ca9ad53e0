/*
 * Lists the user's finished tickets from the local history cache (QueueViewModel.historyQueues,
 * newest first); each card opens its detail page.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.draft.DraftMainCard
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws one card per history entry in the list's own order; when the list is empty only the
 * placeholder text appears.
 */
@Composable
fun QueueHistoryScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel()
) {
    // A delegated State read, so the page recomposes when the view model publishes a new history
    // list.
    val historyQueues by queueViewModel.historyQueues

    Scaffold(topBar = { SettingsTopBar("Riwayat Antrian", navController) }) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            if (historyQueues.isEmpty()) {
                Text("Belum ada riwayat antrian.", color = Color.Gray)
            }
            // The title and route use queue.type and queue.token as stored. createRoute
            // URL-encodes them and the detail page decodes them, so a type with a space survives
            // the route. The status is upper-cased in the default locale. The timestamp is read as
            // epoch milliseconds and shown as dd/MM/yyyy HH:mm in the device's time zone.
            historyQueues.forEach { queue ->
                DraftMainCard(
                    title = "Antrian ${queue.type}",
                    status = queue.status.toString().uppercase(Locale.getDefault()),
                    cardColor = Color(0xFFF5F5F5),
                    statusColor = Color(0xFF757575),
                    buttonColor = Color(0xFF2057A6),
                    buttonText = "Lihat Detail",
                    items = listOf(
                        "Token: ${queue.token}",
                        "Status: ${queue.subStatus}",
                        "Waktu: ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(queue.timestamp))}"
                    ),
                    onAction = { navController.navigate(Screen.QueueHistoryDetail.createRoute(queue.token, queue.type)) }
                )
                // The spacer follows every card, the last one included.
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}
