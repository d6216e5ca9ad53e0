/*
 * Draws the service-user queue screen as an object that is itself a composable function, so the
 * caller supplies the view model, the navigation controller and two dialog-visibility flags that
 * it owns. Both cards first set the general dialog flag to false. They then ask the view model for
 * an existing PPL request and choose a destination inside the callback it returns. Whether a
 * request exists and what its status is decide between the waiting screen, a registration form or
 * the warning dialog. The flags are shared with the caller, so writing them here changes whatever
 * the caller draws from them.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.navigation.Screen

// Composable yang berisi konten utama layar antrean.
class UmumDialogContent(
    private val queueViewModel: QueueViewModel,
    private val navController: NavController,
    private val showUmumDialog: MutableState<Boolean>,
    private val showPplWarningDialog: MutableState<Boolean>
) : @Composable () -> Unit {

    /**
     * Implementing the composable function type lets an instance be passed wherever a composable
     * lambda with no parameters is expected, with this method as its body.
     */
    @Composable
    override fun invoke() {

        // The column takes the full width inside 16dp padding, stacks its content from the top and
        // centres it horizontally.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Pengguna Jasa",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )

            // In the first card below, any existing request, whatever its status, leads to the
            // waiting screen for its ticket number. Only when there is none does it open the NPP
            // registration form.
            Spacer(modifier = Modifier.height(24.dp))

            // --- KARTU 1: PENDAFTARAN LAYANAN ---
            QueueCard(
                title = "Nomor Pengajuan Pendaftaran",
                description = "Ambil Nomor Pengajuan Pendaftaran (NPP) jika kamu belum mempunyai sampel di BPPMHKP",
                backgroundColor = Color(0xFF03A9F4),
                onClick = {
                    showUmumDialog.setShowUmumDialog(false)
                    // Panggil ViewModel untuk memeriksa data.
                    queueViewModel.checkForExistingPplRequest { pplRequest ->
                        if (pplRequest != null) {
                            // Jika permintaan ada, navigasi langsung ke layar tunggu.
                            navController.navigate(Screen.PplWaiting.createRoute(pplRequest.ticketNumber))
                        } else {
                            // Jika tidak ada, navigasi langsung ke formulir pendaftaran.
                            navController.navigate(Screen.LabNppRegistration.route)
                        }
                    }
                }
            )

            // In the second card below, a missing request shows the PPL warning dialog. A status
            // exactly equal to "active" opens the sample test form, and any other value, including
            // "Active", goes to the waiting screen for that ticket.
            Spacer(modifier = Modifier.height(16.dp))

            // --- KARTU 2: UJI SAMPEL ---
            QueueCard(
                title = "Uji Sampel",
                description = "Ambil antrian ini jika kamu sudah memiliki NPP sebagai syarat pengujian sampel kamu",
                backgroundColor = Color(0xFF4DB6AC),
                onClick = {
                    showUmumDialog.setShowUmumDialog(false)
                    // Panggil ViewModel untuk memeriksa status terakhir pengguna.
                    queueViewModel.checkForExistingPplRequest { pplRequest ->
                        if (pplRequest != null) {
                            // Pengguna memiliki PPL, sekarang periksa statusnya.
                            if (pplRequest.status == "active") {
                                // Jika status aktif, navigasi langsung ke formulir uji sampel.
                                navController.navigate(Screen.LabUjiSampelRegistration.route)
                            } else {
                                // Jika status bukan aktif, navigasi ke layar tunggu.
                                navController.navigate(Screen.PplWaiting.createRoute(pplRequest.ticketNumber))
                            }
                        } else {
                            // Pengguna belum memiliki PPL sama sekali, tampilkan dialog.
                            showPplWarningDialog.setShowPplWarningDialog(true)
                        }
                    }
                }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // This button only clears the general dialog flag and neither navigates nor calls the
            // view model.
            Button(
                onClick = { showUmumDialog.setShowUmumDialog(false) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) {
                Text("Antrean Saat Ini")
            }
        }
    }

    /**
     * Assigning the value of a Compose MutableState makes composables that read it recompose.
     * Being private, this helper is only usable inside this class.
     */
    private fun MutableState<Boolean>.setShowUmumDialog(newValue: Boolean) {
        this.value = newValue
    }
    /**
     * Its body is the same as the helper above, so it works on any Boolean state passed to it.
     */
    private fun MutableState<Boolean>.setShowPplWarningDialog(newValue: Boolean) {
        this.value = newValue
    }
}
