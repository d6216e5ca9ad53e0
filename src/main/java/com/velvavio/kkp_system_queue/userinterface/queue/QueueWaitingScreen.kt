/*
 * Shows a walk-in ticket that staff have called (status "active") and follows it live. When staff
 * finish it ("Selesai"), the ticket is moved to history and the rating screen opens, as
 * OnlineProcessScreen does for online tickets.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import java.net.URLDecoder

@Composable
fun QueueWaitingScreen(
    navController: NavController,
    category: String,
    queueNumber: String,
    queueViewModel: QueueViewModel = viewModel()
) {
    // createRoute form-encodes the category, so a space arrives as "+".
    val decodedCategory = remember(category) { URLDecoder.decode(category, "UTF-8") }
    // queueData decides the status and the text shown. rawData is handed unchanged to
    // moveToHistory when the ticket is finished.
    val queueData by queueViewModel.currentQueueData
    val rawData by queueViewModel.currentDetailData
    // This flag is remembered state. It stops a second moveToHistory call if queueData changes
    // again while still finished, but it is lost if the screen leaves composition.
    var isNavigating by remember { mutableStateOf(false) }
    // Date-qualified ticket numbers ("A-20270114-001") are wider than the card at 40sp: the number
    // stays on one line and its size shrinks until it fits.
    var numberSize by remember { mutableStateOf(40.sp) }

    // Keyed on both values, so the observation restarts if either the number or the decoded
    // category changes.
    LaunchedEffect(queueNumber, decodedCategory) {
        queueViewModel.observeQueueStatus(queueNumber, decodedCategory)
    }

    // This effect re-runs each time queueData becomes a different value. Before the first data
    // arrives it is null and nothing happens.
    LaunchedEffect(queueData) {
        val data = queueData ?: return@LaunchedEffect
        // The status is turned into text before comparing, and case is ignored, so "SELESAI" and
        // "selesai" count as finished too.
        if (data.status.toString().equals("Selesai", ignoreCase = true) && !isNavigating) {
            // The flag is set before the call rather than in its callback, so a re-run of this
            // effect in the meantime already sees it as true.
            isNavigating = true
            queueViewModel.moveToHistory(queueNumber, decodedCategory, rawData) {
                navController.navigate(Screen.Rating.createRoute(decodedCategory, queueNumber)) {
                    // Popping up to the dashboard, and keeping it, removes this waiting screen
                    // from the back stack, so going back from the rating screen lands on the
                    // dashboard.
                    popUpTo(Screen.Dashboard.route) { inclusive = false }
                }
            }
        }
    }

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(decodedCategory.uppercase(), fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = ColorBlueSea)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Giliran Anda!", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // A blank or missing formattedNo falls back to the number from the route. Each
                    // overflowing layout shrinks the size by ten percent, 40sp to 36sp to 32.4sp
                    // and so on, until it fits. The size is never raised again while this screen
                    // stays.
                    Text(queueData?.formattedNo?.ifBlank { null } ?: queueNumber, color = Color.White, fontSize = numberSize, fontWeight = FontWeight.ExtraBold,
                        maxLines = 1, softWrap = false, onTextLayout = { if (it.didOverflowWidth) numberSize *= 0.9f })
                    // A missing status shows "-", and a null subStatus shows nothing after the
                    // separator.
                    Text("Status: ${queueData?.status?.toString()?.uppercase() ?: "-"} · ${queueData?.subStatus ?: ""}", color = Color.White)
                }
            }
            // The officer name falls back to "-" when it is null or blank, but the note only when
            // it is null, so a blank note shows empty.
            Text("Petugas: ${queueData?.nama_petugas?.ifBlank { "-" } ?: "-"}", color = Color.DarkGray)
            Text("Catatan: ${queueData?.catatan_petugas ?: "-"}", color = Color.DarkGray)
        }
    }
}
