/*
 * Supplies the four bottom navigation items for the queue screen. It is an extension on RowScope,
 * so it must be called inside a NavigationBar or another Row. The current route is read from
 * navController on each composition and compared with each item's route to choose the highlighted
 * item. On the queue screen itself the queue item is selected and its click does nothing; elsewhere
 * it opens the queue screen. All items share one colour set.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AppRegistration
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.R
import com.velvavio.kkp_system_queue.navigation.Screen

class QueueScreenNavBarContent(
    private val navController: NavController
) {
    @Composable
    fun RowScope.Content() {
        // currentDestination may be null; the safe call then yields null, which matches no route,
        // so all four items show unselected.
        val currentRoute = navController.currentDestination?.route

        // Selected items get blue icon and text on a light blue indicator, and unselected ones are
        // gray.
        val navItemColors = NavigationBarItemDefaults.colors(
            selectedIconColor = ColorBlueSea,
            selectedTextColor = ColorBlueSea,
            indicatorColor = Color(0xFFD1E4FF),
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray
        )

        // Each click calls navigate with default options, putting the target route on top of the
        // back stack.
        NavigationBarItem(
            selected = currentRoute == Screen.Dashboard.route,
            onClick = {
                navController.navigate(Screen.Dashboard.route)
            },
            icon = { Icon(Icons.Default.Home, stringResource(R.string.label_1)) },
            label = { Text(stringResource(R.string.label_5)) },
            colors = navItemColors
        )

        // Selected on the queue screen, where a click does nothing; elsewhere it opens that screen.
        NavigationBarItem(
            selected = currentRoute == Screen.Queue.route,
            onClick = {
                if (currentRoute != Screen.Queue.route) navController.navigate(Screen.Queue.route)
            },
            icon = { Icon(Icons.Default.AppRegistration, stringResource(R.string.label_2)) },
            label = { Text(stringResource(R.string.label_6)) },
            colors = navItemColors
        )

        NavigationBarItem(
            selected = currentRoute == Screen.Draft.route,
            onClick = {
                navController.navigate(Screen.Draft.route)
            },
            icon = { Icon(Icons.Default.Edit, stringResource(R.string.label_3)) },
            label = { Text(stringResource(R.string.label_7)) },
            colors = navItemColors
        )

        NavigationBarItem(
            selected = currentRoute == Screen.Settings.route,
            onClick = {
                navController.navigate(Screen.Settings.route)
            },
            icon = { Icon(Icons.Default.Settings, stringResource(R.string.label_4)) },
            label = { Text(stringResource(R.string.label_8)) },
            colors = navItemColors
        )
    }
}
