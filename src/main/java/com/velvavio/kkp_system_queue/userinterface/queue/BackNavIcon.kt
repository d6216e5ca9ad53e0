/*
 * Shows a back-arrow icon button that pops the back stack of the NavController passed in.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class BackNavIcon(private val navController: NavController) {
    @Composable
    fun Content() {
        // The click lambda is remembered with navController as its key, so recompositions reuse it
        // until a different controller is supplied.
        IconButton(onClick = remember(navController) { { navController.popBackStack() } }) {
            Icon(Icons.Default.ArrowBack, contentDescription = null)
        }
    }
}
