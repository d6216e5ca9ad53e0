/*
 * The settings tab: a menu leading to the profile, account, notification, queue history and help
 * pages, the dark-mode switch on ThemeManager (which the app's theme follows) and the sign-out.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.ThemeManager
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.queue.QueueScreenNavBarContent

/**
 * The bottom bar is the object from QueueScreenNavBarContent, whose Content() is called with that
 * object as receiver. Each menu entry pushes its page with a plain navigate, so the back arrow
 * from SettingsTopBar on those pages returns here.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    authViewModel: AuthViewModel = viewModel()
) {
    // Only a bottom bar is given; paddingValues keeps the scrolling column above the navigation
    // bar.
    Scaffold(
        bottomBar = {
            NavigationBar { with(QueueScreenNavBarContent(navController)) { Content() } }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(10.dp))
            Text("Pengaturan", fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))

            // No navigation options are set on these calls, so each one adds a new entry on top of
            // the settings tab.
            SettingsItem(Icons.Default.Person, "Profil") { navController.navigate(Screen.Profile.route) }
            SettingsItem(Icons.Default.AccountCircle, "Akun") { navController.navigate(Screen.AccountSettings.route) }
            SettingsItem(Icons.Default.Notifications, "Notifikasi") { navController.navigate(Screen.NotificationSettings.route) }
            SettingsItem(Icons.Default.History, "Riwayat Antrian") { navController.navigate(Screen.QueueHistory.route) }
            // Help leads to the Screen.Questions route.
            SettingsItem(Icons.AutoMirrored.Filled.Help, "Bantuan") { navController.navigate(Screen.Questions.route) }
            // The switch keeps no state of its own. Its checked value is read back from
            // ThemeManager.isDarkMode() on each composition, and every toggle is handed to
            // setDarkMode, so it shows whatever ThemeManager reports.
            ListItem(
                headlineContent = { Text("Mode Gelap") },
                leadingContent = { Icon(Icons.Default.DarkMode, contentDescription = null) },
                trailingContent = {
                    Switch(checked = ThemeManager.isDarkMode(), onCheckedChange = { ThemeManager.setDarkMode(it) })
                }
            )

            Spacer(Modifier.height(24.dp))
            // Logout runs before navigating. popUpTo(0) with inclusive pops every entry, so Back
            // from Login cannot return to a signed-in page.
            Button(
                onClick = {
                    authViewModel.logout()
                    navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Red, contentColor = Color.White)
            ) {
                // The icon has no content description; the Logout text beside it names the button.
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                Text("Logout", modifier = Modifier.padding(start = 8.dp), fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The whole ListItem is the tap target. The icon has a null description because the label already
 * names the entry.
 */
@Composable
private fun SettingsItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * Back arrow and title of the pages opened from the settings menu.
 */
@Composable
internal fun SettingsTopBar(title: String, navController: NavController) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Pops whichever page pushed this one. The notification, history and history-detail pages
        // all use this bar.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
        }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
