/*
 * Shows the live progress of one online ticket, either Customer Service or SMKHP depending on
 * noAju, and moves it to history once it finishes. The view model keeps queue and detail data as
 * state; the first effect starts watching the ticket, and the second reacts to each status change.
 * When the status reads "Selesai", the second effect builds a history record from the raw detail
 * map and passes it to moveToHistory, whose callback opens the Rating screen. The body renders a
 * status card, the ticket number and date, and a button that deletes the ticket.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.R
import com.velvavio.kkp_system_queue.data.model.Queue
import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * The java.time calls used to format the ticket date need API level 26, hence this requirement.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun OnlineProcessScreen(
    navController: NavController,
    noAju: String,
    queueViewModel: QueueViewModel = viewModel()
) {
    val context = LocalContext.current
    val queueData by queueViewModel.currentQueueData
    val rawData by queueViewModel.currentDetailData
    // Remembered guard so the finish handling runs once, even when queueData keeps emitting after
    // the status turns "Selesai".
    var isNavigating by remember { mutableStateOf(false) }

    // Deteksi tipe antrean berdasarkan prefix noAju (C- = CS, selain itu SMKHP)
    val isCs = noAju.startsWith("C-")
    // category is the key for observing, archiving and rating, so all three use the same queue.
    // For example, "C-12" gives "CS Online" and any other prefix gives "SMKHP Online".
    val category = if (isCs) "CS Online" else "SMKHP Online"
    val serviceTitle = if (isCs) "Customer Service" else "SMKHP"

    // Keyed on noAju, so observation restarts only when the ticket changes, not on every
    // recomposition.
    LaunchedEffect(noAju) {
        queueViewModel.observeQueueStatus(noAju, category)
    }

    // Restarts on each new queueData value. rawData is not a key, so the effect reads whatever
    // detail map is current when the status changes.
    LaunchedEffect(queueData) {
        val data = queueData ?: return@LaunchedEffect
        // The status is compared as text, ignoring case, so "selesai" and "SELESAI" also trigger
        // the move.
        if (data.status.toString().equals("Selesai", ignoreCase = true) && !isNavigating) {
            isNavigating = true

            // Ambil data detail raw
            val dataToMove: MutableMap<String, Any> = rawData?.toMutableMap() ?: mutableMapOf()
            
            // Override with current status and timestamp for accurate history
            dataToMove["status"] = "Selesai"
            // Both status fields are forced to "Selesai" so the archived record matches the
            // finished state, whatever the raw map held.
            dataToMove["subStatus"] = "Selesai"
            dataToMove["updatedAt"] = System.currentTimeMillis()

            // Pastikan data wajib ada biar aman masuk ke Riwayat
            if (dataToMove["type"]?.toString().isNullOrBlank()) {
                // Only missing or blank values are filled in, so existing detail fields win over
                // these fallbacks.
                dataToMove["type"] = category
            }
            if (dataToMove["name"]?.toString().isNullOrBlank()) {
                // Prefers userNama and uses name only when userNama is blank. For example,
                // userNama "" and name "Budi" gives "Budi".
                dataToMove["name"] = data.userNama.ifBlank { data.name }
            }
            if (dataToMove["username"]?.toString().isNullOrBlank()) {
                dataToMove["username"] = data.userNama.ifBlank { data.name }
            }

            // Navigation happens inside the callback passed to moveToHistory, so the Rating screen
            // opens only when the view model invokes it.
            queueViewModel.moveToHistory(noAju, category, dataToMove) {
                navController.navigate(Screen.Rating.createRoute(category, noAju)) {
                    // Clears the back stack down to Dashboard but keeps Dashboard, so Back from
                    // Rating returns there rather than here.
                    popUpTo(Screen.Dashboard.route) { inclusive = false }
                }
            }
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
                with(OnlineNavigationBarContent(navController)) { Content() }
            }
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF2F5FA))) {
            // Decorative Ellipses
            Box(
                modifier = Modifier
                    .size(180.dp)
                    .offset(x = (-85).dp, y = (-70).dp)
                    .background(ColorBlueSea.copy(alpha = 0.06f), CircleShape)
            )
            // Scaffold paddingValues is applied after verticalScroll, so the scrolling content
            // stays clear of the bottom navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(paddingValues)
                    .padding(16.dp)
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                FlowStatusCard(
                    icon = if (isCs) R.drawable.ic_user else R.drawable.ic_file,
                    title = getEncryptedValue("Proses $serviceTitle"),
                    description = getEncryptedValue("Status: Sedang Diproses"),
                    accentColor = if (isCs) ColorTealLight else ColorDeepBlue,
                    animationType = FlowAnimationType.DOCUMENT,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                Card(
                    modifier = Modifier.fillMaxWidth().border(2.5.dp, ColorBlueSea, RoundedCornerShape(16.dp)),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Nomor Tiket", fontSize = 14.sp, color = Color.Gray, fontWeight = FontWeight.Medium, modifier = Modifier.alpha(0.95f))
                        Text(noAju, fontSize = 24.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.ExtraBold, color = Color(0xFF1E293B), modifier = Modifier.alpha(0.95f))
                        // Falls back to the current time while queue data has not arrived yet.
                        val tanggalData = queueData?.timestamp ?: System.currentTimeMillis()
                        val dateStr = if (tanggalData > 0L) {
                            try {
                                // Dividing milliseconds by 86,400,000 gives whole days since the
                                // epoch in UTC. For example, 172,800,000 gives epoch day 2. The
                                // local time zone is not applied.
                                java.time.LocalDate.ofEpochDay(tanggalData / 86400000).format(java.time.format.DateTimeFormatter.ofPattern("dd MMMM yyyy"))
                            } catch (e: Exception) { "Hari Ini" }
                        } else { "Hari Ini" }
                        Text(dateStr, fontSize = 14.sp, color = Color(0xFF1E293B), fontWeight = FontWeight.Medium, modifier = Modifier.alpha(0.90f))

                        Spacer(modifier = Modifier.height(4.dp))

                        Button(
                            onClick = {
                                queueViewModel.cancelQueue(noAju, category) {
                                    Toast.makeText(context, "Tiket dibatalkan", Toast.LENGTH_SHORT).show()
                                    navController.popBackStack()
                                }
                            },
                            modifier = Modifier.height(44.dp).fillMaxWidth().border(2.dp, ColorLightSea, RoundedCornerShape(12.dp)),
                            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = ColorLightSea),
                            shape = RoundedCornerShape(12.dp),
                            elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                        ) {
                            Icon(Icons.Default.Done, null, modifier = Modifier.size(18.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Batalkan Tiket", fontWeight = FontWeight.ExtraBold)
                        }
                    }
                }
            }
        }
    }
}
