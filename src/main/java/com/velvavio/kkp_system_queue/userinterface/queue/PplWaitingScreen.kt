/*
 * Follows one NPP (PPL) request by its ticket number: QueueViewModel.observePplRequest keeps
 * pplRequest current, and PplTicketContent draws it as a ticket. An active request leads on to
 * the sample test form; the request can be cancelled, which deletes it and leaves the screen.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * The ticket number from the route is the only input; everything else on the screen comes from
 * queueViewModel.pplRequest, which the effect below starts observing.
 */
@Composable
fun PplWaitingScreen(
    navController: NavController,
    ticketNumber: String,
    queueViewModel: QueueViewModel = viewModel()
) {
    val context = LocalContext.current
    // The holder is kept rather than its current value: PplTicketContent receives the holder
    // itself, and the status check further down reads .value while the screen is being composed.
    val pplRequest = queueViewModel.pplRequest

    // Keyed on ticketNumber, so observing starts once when the screen appears and starts again
    // only if the screen is shown for a different ticket number, not when the request data
    // changes.
    LaunchedEffect(ticketNumber) {
        queueViewModel.observePplRequest(ticketNumber)
    }

    Scaffold(
        bottomBar = { LabBottomNavigation(navController = navController) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // The header text is fixed and does not depend on the request.
            Spacer(Modifier.height(40.dp))
            Text("LABORATORIUM", color = Color.Black, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Pengajuan NPP", color = Color.Gray, fontSize = 18.sp)
            Spacer(Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The ticket content gets both the holder and the ticket number from the route,
                // not just the loaded request.
                PplTicketContent(pplRequest, ticketNumber)
            }

            Spacer(Modifier.height(24.dp))

            // The comparison is exact and case-sensitive. While pplRequest has no value yet, the
            // safe call gives null and the button stays hidden. A status such as "Active" also
            // hides it.
            if (pplRequest.value?.status == "active") {
                // Navigating pushes the sample test form on top, so this screen stays on the back
                // stack behind it.
                Button(
                    onClick = { navController.navigate(Screen.LabUjiSampelRegistration.route) },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
                ) {
                    Text("Daftar Uji Sampel", fontSize = 16.sp)
                }
                // The spacer sits inside the branch, so the extra gap only appears when the button
                // above it is shown.
                Spacer(Modifier.height(12.dp))
            }

            // Cancelling is offered whatever the status, even before the request has loaded. The
            // screen only pops in onComplete, so after an error the user stays here and sees the
            // message from onError.
            OutlinedButton(
                onClick = {
                    queueViewModel.cancelPplRequest(
                        ticketNumber,
                        onComplete = {
                            Toast.makeText(context, "Pengajuan NPP dibatalkan", Toast.LENGTH_SHORT).show()
                            navController.popBackStack()
                        },
                        onError = { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
                    )
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(28.dp)
            ) {
                Text("Batalkan Pengajuan", color = Color.Red, fontSize = 16.sp)
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}
