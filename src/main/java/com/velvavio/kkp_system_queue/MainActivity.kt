/*
 * Hosts the Compose UI: on creation it makes one navigation controller and passes it to
 * AppNavGraph as the activity's whole content.
 */
package com.velvavio.kkp_system_queue

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.navigation.compose.rememberNavController
import com.velvavio.kkp_system_queue.navigation.AppNavGraph

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // rememberNavController keeps the same controller across recompositions, so the back
            // stack is not lost when the content redraws.
            val navController = rememberNavController()
            // The theme follows ThemeManager's dark-mode flag (switched in Settings).
            MaterialTheme(colorScheme = if (ThemeManager.isDarkMode()) darkColorScheme() else lightColorScheme()) {
                AppNavGraph(navController = navController)
            }
        }
    }
}
