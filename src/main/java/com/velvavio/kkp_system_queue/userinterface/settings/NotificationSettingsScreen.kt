/*
 * Shows what the app has about notifications: whether the system lets it post them (with a way to
 * the system's notification and battery-optimisation settings) and the announcements currently
 * published. It stores no preference of its own.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel

/**
 * Builds the page from two sources: the system's per-app notification switch, read through
 * NotificationManagerCompat, and QueueViewModel.notifications. The default viewModel() resolves
 * the view model from the nearest ViewModelStoreOwner, so a caller can pass in an instance it
 * already holds.
 */
@Composable
fun NotificationSettingsScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel()
) {
    val context = LocalContext.current
    // A delegated read of a Compose State, so the announcement list below recomposes whenever the
    // view model publishes a new list.
    val notifications by queueViewModel.notifications
    // Queried at each composition, not observed. The label reflects the switch as it stood at the
    // last recomposition, and it is false while notifications are turned off for this app.
    val isAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled()

    // SettingsTopBar gives the back arrow that pops this page; paddingValues keeps the scrolling
    // column clear of that bar.
    Scaffold(topBar = { SettingsTopBar("Notifikasi", navController) }) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Text and colour both follow isAllowed: green for allowed, red otherwise.
            Text(
                if (isAllowed) "Notifikasi diizinkan" else "Notifikasi tidak diizinkan",
                fontWeight = FontWeight.Bold,
                color = if (isAllowed) Color(0xFF2E7D32) else Color.Red
            )
            Spacer(Modifier.height(8.dp))
            // EXTRA_APP_PACKAGE tells the system page which app to show. FLAG_ACTIVITY_NEW_TASK
            // allows starting from a Context that may not be an Activity.
            OutlinedButton(
                onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Buka Pengaturan Notifikasi") }
            // FAQ: reminders stop when battery optimisation kills the background work.
            OutlinedButton(
                onClick = {
                    context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Optimasi Baterai") }

            Spacer(Modifier.height(24.dp))
            Text("Pengumuman", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Only one of these appears: the placeholder on an empty list, and the cards from the
            // forEach below otherwise, which adds nothing for an empty list.
            if (notifications.isEmpty()) {
                Text("Belum ada pengumuman.", color = Color.Gray)
            }
            // Cards keep the order the view model gives; nothing is sorted or filtered on this
            // screen.
            notifications.forEach { notification ->
                Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(notification.heading, fontWeight = FontWeight.Bold)
                        // Keterangan holds the announcement body; DashboardScreenTest writes
                        // announcement documents with fields named heading and Keterangan.
                        Text(notification.Keterangan)
                    }
                }
            }
        }
    }
}
