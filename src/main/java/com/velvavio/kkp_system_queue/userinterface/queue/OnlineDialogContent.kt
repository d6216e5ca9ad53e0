/*
 * Renders the body of a dialog offering two online queue services plus a cancel button. Every
 * button writes false into the shared showOnlineDialog flag, so the caller that reads it stops
 * showing the dialog on recomposition. The two cards also navigate to their own route. The class
 * keeps no state of its own.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.R
import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * showOnlineDialog must be the same MutableState the caller reads to decide whether the dialog is
 * shown, or closing from here has no effect.
 */
class OnlineDialogContent(
    private val navController: NavController,
    private val showOnlineDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // Stacks the heading, both cards and the button from the top. It fills the width with 16
        // dp padding and centres the items horizontally.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Pelayanan Online",
                color = Color(0xFF00332C),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            // The SMKHP card clears the flag before navigating to Screen.OnlineSmkhp.route, so the
            // dialog is already closed when the new destination appears.
            Spacer(modifier = Modifier.height(24.dp))

            // SmkHp Card
            QueueCard(
                title = "SMKHP",
                description = "Ambil antrian ini jika kamu sudah punya Nomor Aju dan Ingin melakukan proses secara online",
                backgroundColor = ColorTealLight,
                onClick = {
                    showOnlineDialog.value = false
                    navController.navigate(Screen.OnlineSmkhp.route)
                }
            )
            // Same pattern for the next card, but its target is Screen.OnlineCs.route.
            Spacer(modifier = Modifier.height(16.dp))

            // Customer Service Card
            QueueCard(
                title = "Customer Service",
                description = "Ambil antrian ini jika kamu ingin menghubungi Admin secara online",
                backgroundColor = ColorLightSea,
                onClick = {
                    showOnlineDialog.value = false
                    navController.navigate(Screen.OnlineCs.route)
                }
            )
            // The cancel button only clears the flag and never navigates, leaving the user on the
            // current screen.
            Spacer(modifier = Modifier.height(24.dp))

            // Cancel Button
            Button(
                onClick = { showOnlineDialog.value = false },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2D64AD)),
                content = {
                    Text(
                        stringResource(R.string.label_14),
                        color = Color.White
                    )
                }
            )
        }
    }
}
