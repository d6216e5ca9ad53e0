// staged-out: not compiling yet
/*
 * The home screen after sign-in: the service-load card (active walk-in tickets against the day's
 * capacity from queue_settings), the current announcements, the registration and lab-tariff cards,
 * and the shared bottom bar. Pulling down refreshes the active-ticket count.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.queue.QueueScreenNavBarContent
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun DashboardScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel()
) {
    val activeQueueCount = queueViewModel.activeCount
    val queueLimits by queueViewModel.queueLimits
    val notifications by queueViewModel.notifications
    // The same capacity, and the same fallback, as the SMKHP and CS forms use for their quota.
    val maxCapacity = (queueLimits["LayananOffline"] ?: 999L).toInt()
    val currentProgress = activeQueueCount.value.toFloat() / maxCapacity
    val isBusy = currentProgress >= 0.8f
    val cardBgColor = animateColorAsState(if (isBusy) Color(0xFFFFE0B2) else Color(0xFFB2DFDB), label = "cardBg")
    val isInfoCardVisible = remember { mutableStateOf(true) }
    var isRefreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) { queueViewModel.refreshActiveQueueCount() }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
                with(QueueScreenNavBarContent(navController)) { Content() }
            }
        }
    ) { paddingValues ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                scope.launch {
                    isRefreshing = true
                    queueViewModel.refreshActiveQueueCount()
                    isRefreshing = false
                }
            },
            modifier = Modifier.padding(paddingValues)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp)
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                AnimatedVisibility(isInfoCardVisible.value) {
                    DashboardCardContent(
                        cardBgColor = cardBgColor,
                        isInfoCardVisible = isInfoCardVisible,
                        isBusy = isBusy,
                        infoHeader = if (isBusy) "Layanan Sedang Padat" else "Layanan Tersedia",
                        infoDescription = "Jumlah antrian yang sedang diproses hari ini.",
                        currentProgress = currentProgress,
                        progressBarColor = if (isBusy) Color(0xFFD84315) else Color(0xFF00695C),
                        maxCapacity = maxCapacity,
                        activeQueueCount = activeQueueCount
                    )
                }
                // Announcements from the notification collection; expired ones are already
                // filtered out by the view model.
                notifications.forEach { notification ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 20.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFD1E4FF))
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(notification.heading, color = Color(0xFF2057A6), fontWeight = FontWeight.Bold)
                            Text(notification.Keterangan, color = Color.DarkGray, fontSize = 14.sp)
                        }
                    }
                }
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    DashboardScreenRegisterCard(navController)
                }
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    DashboardScreenLabTariffCard(navController)
                }
            }
        }
    }
}
