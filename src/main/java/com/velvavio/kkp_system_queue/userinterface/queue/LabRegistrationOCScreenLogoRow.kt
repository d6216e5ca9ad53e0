/*
 * Draws a top bar with the logo on the left and a button on the right, pushed to opposite ends by
 * SpaceBetween. Tapping the button sends the given NavController to the Screen.Questions route.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.R
import com.velvavio.kkp_system_queue.navigation.Screen

@Composable
fun  LabRegistrationOCScreenLogoRow(navController: NavController, ) {
    // statusBarsPadding comes first so the row starts below the system status bar. The 20 dp side
    // and 10 dp top and bottom padding are then added inside that inset.
    Row(
        modifier = Modifier
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo is fixed at 55 dp square, and "Logo" is the text that screen readers announce.
        Image(
            painter = painterResource(id = R.drawable.kkp),
            contentDescription = "Logo",
            modifier = Modifier.size(55.dp)
        )
        // Each tap calls navigate with default options, so repeated taps can push more than one
        // Questions entry onto the back stack.
        IconButton(
            onClick = {
                navController.navigate(Screen.Questions.route)
            }
        ) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Bantuan")
        }
    }
}
