/*
 * Draws a four-item bottom navigation bar in which the queue item is always the selected one. The
 * other three items each navigate through the given NavController to a route read from Screen. All
 * four items share one color set, so they look the same apart from their selected flag.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen

@Composable
fun LabBottomNavigation(navController: NavController) {
    NavigationBar(
        containerColor = Color.White,
        tonalElevation = 8.dp
    ) {
        // Built once and passed to every item, so selected and unselected colors match across the
        // whole bar.
        val itemColors = NavigationBarItemDefaults.colors(
            selectedIconColor = ColorBlueSea,
            selectedTextColor = ColorBlueSea,
            indicatorColor = Color(0xFFD1E4FF),
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray
        )

        // selected is fixed at false, so this item never shows the indicator; a tap goes to the
        // dashboard route.
        NavigationBarItem(
            selected = false,
            onClick = { navController.navigate(Screen.Dashboard.route) },
            icon = { Icon(Icons.Default.Home, contentDescription = null) },
            label = { Text("Dashboard") },
            colors = itemColors
        )

        // The only item marked selected; its click handler is empty, so a tap leaves the current
        // screen in place.
        NavigationBarItem(
            selected = true,
            onClick = { /* Current screen is Antrian */ },
            icon = { Icon(Icons.Default.List, contentDescription = null) },
            label = { Text("Antrian") },
            colors = itemColors
        )

        // Goes to the draft route; like every item here, its icon has a null content description.
        NavigationBarItem(
            selected = false,
            onClick = { navController.navigate(Screen.Draft.route) },
            icon = { Icon(Icons.Default.Edit, contentDescription = null) },
            label = { Text("Draft") },
            colors = itemColors
        )

        // Goes to the settings route, shown with the label Pengaturan.
        NavigationBarItem(
            selected = false,
            onClick = { navController.navigate(Screen.Settings.route) },
            icon = { Icon(Icons.Default.Settings, contentDescription = null) },
            label = { Text("Pengaturan") },
            colors = itemColors
        )
    }
}
