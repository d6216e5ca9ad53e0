/*
 * Supplies the four items of a bottom navigation bar as a RowScope extension, so it must be called
 * inside a row-based container such as a NavigationBar. Each item checks the controller's current
 * route, read once per composition, against a Screen route to decide whether it is highlighted.
 * Clicking an item navigates to its route. All items share one colour set.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Drafts
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.navigation.Screen

/*
 * Bottom navigation bar items for the online CS queue screen; the queue item is always selected.
 */
internal class OnlineNavigationBarContent(private val navController: NavController) {
    @Composable
    fun RowScope.Content() {
        // This is null when the controller has no current destination. In that case every
        // comparison below is false, and only the queue item stays highlighted.
        val currentRoute = navController.currentDestination?.route
        // Built once and passed to every item, so the selected and unselected states look the same
        // across the bar.
        val navColors = NavigationBarItemDefaults.colors(
            selectedIconColor = ColorBlueSea,
            selectedTextColor = ColorBlueSea,
            indicatorColor = Color(0xFFD1E4FF),
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray
        )

        NavigationBarItem(
            selected = currentRoute == Screen.Dashboard.route,
            onClick = { navController.navigate(Screen.Dashboard.route) },
            icon = { Icon(Icons.Default.Home, "Dashboard") },
            label = { Text("Dashboard") },
            colors = navColors
        )

        NavigationBarItem(
            selected = true,
            onClick = { navController.navigate(Screen.Queue.route) },
            icon = { Icon(Icons.Default.Add, "Antrian") },
            label = { Text("Antrian") },
            colors = navColors
        )

        NavigationBarItem(
            selected = currentRoute == Screen.Draft.route,
            onClick = { navController.navigate(Screen.Draft.route) },
            icon = { Icon(Icons.Default.Drafts, "Draft") },
            label = { Text("Draft") },
            colors = navColors
        )

        // Profile counts as part of settings, so this tab is also highlighted while on the Profile
        // route. Tapping it still navigates to Settings, not Profile.
        val isSettingsSelected = currentRoute == Screen.Settings.route || currentRoute == Screen.Profile.route
        NavigationBarItem(
            selected = isSettingsSelected,
            onClick = { navController.navigate(Screen.Settings.route) },
            icon = { Icon(Icons.Default.Settings, "Pengaturan") },
            label = { Text("Pengaturan") },
            colors = navColors
        )
    }
}
