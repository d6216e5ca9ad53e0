/*
 * Builds the screen where a user picks which service queue to join: a scrollable column of service
 * cards above a bottom navigation bar, plus a bottom sheet and three dialogs that narrow the
 * choice before navigating. Four remembered boolean flags decide which overlay is visible. Each
 * card or button either flips one of those flags or calls navController.navigate with a route
 * taken from Screen. The lab card opens the sheet. Sheet options first animate the sheet closed
 * and only then navigate or open the service-user dialog, which reads the user's PPL request to
 * choose between the NPP screens, the sample form and a warning.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import kotlinx.coroutines.launch

/**
 * The view model defaults to the instance from viewModel() for the current owner and is read in
 * one place only: the Umum dialog's cards, which check for an existing PPL request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel() // Ambil Otak UI-nya
) {
    // These flags use plain remember, not rememberSaveable, so a configuration change or leaving
    // this destination drops them and every overlay starts closed again.
    val showBottomSheet = remember { mutableStateOf(false) }
    // Set only by the sheet's Umum option.
    val showUmumDialog = remember { mutableStateOf(false) }
    // Set only by the "Pelayanan Full Online" card.
    val showOnlineDialog = remember { mutableStateOf(false) }
    // Set only by the Umum dialog's "Uji Sampel" card, when the user has no PPL request yet.
    val showPplWarningDialog = remember { mutableStateOf(false) }

    // The sheet state is shared with the option clicks so they can run hide() and wait for it
    // before clearing showBottomSheet; dropping the flag directly would remove the sheet without
    // its slide-out.
    val sheetState = rememberModalBottomSheetState()
    // The scope is tied to this composition and is used only to launch the suspending
    // sheetState.hide() calls.
    val scope = rememberCoroutineScope()
    // ==========================================
    // POP-UP: Peringatan Multi-Layanan
    // ==========================================
    if (showPplWarningDialog.value) {
        // Dismissing the dialog and pressing "Batal" only clear the flag. Confirming clears the
        // flag and then navigates to the raw LabNppRegistration.route string rather than a
        // createRoute() result.
        AlertDialog(
            onDismissRequest = { showPplWarningDialog.value = false },
            title = { Text("Pendaftaran Layanan Baru", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "Saat ini, sistem mendeteksi Anda memiliki tiket layanan lain yang masih aktif.\n\n" +
                            "Apakah Anda ingin mendaftar layanan PPL (Laboratorium - Nomor NPP) ini sebagai layanan TAMBAHAN?",
                    color = Color.DarkGray
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showPplWarningDialog.value = false
                        navController.navigate(Screen.LabNppRegistration.route)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
                ) { Text("Daftar Tambahan") }
            },
            dismissButton = {
                TextButton(onClick = { showPplWarningDialog.value = false }) {
                    Text("Batal", color = Color.Gray)
                }
            }
        )
    }
    // The Scaffold's paddingValues are applied before the horizontal padding so the scrolling
    // column stays clear of the bottom bar, and verticalScroll keeps all four cards reachable on
    // short screens.
    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
                with(QueueScreenNavBarContent(navController)) { Content() }
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "Ambil Antrian",
                color = Color.Black,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(32.dp))

            // SMKHP navigates straight away with no overlay or queue check.
            QueueCard(
                title = "SMKHP",
                description = "Ambil antrian jika kamu sudah punya Nomor Aju",
                backgroundColor = Color(0xFFA4C639),
                onClick = {
                    navController.navigate(Screen.SmkhpRegistration.createRoute())
                }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // This card only opens the sheet. The actual navigation happens from the RoleCard
            // chosen inside it.
            QueueCard(
                title = "LABORATORIUM",
                description = "Ambil antrian LAB untuk memeriksa sampel kamu",
                backgroundColor = Color(0xFF03A9F4),
                onClick = { showBottomSheet.value = true }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // The same CsRegistration route is also reached from the online dialog's "Instansi"
            // button.
            QueueCard(
                title = "Customer Service",
                description = "Ambil antrian disini kalau kamu belum punya SMKHP",
                backgroundColor = Color(0xFF0277BD),
                onClick = {
                    // Navigate to CS Registration
                    navController.navigate(Screen.CsRegistration.createRoute())
                }
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Opens the online dialog, which offers three destinations.
            QueueCard(
                title = "Pelayanan Full Online",
                description = "Ambil antrian ini jika kamu melakukan proses secara online",
                backgroundColor = Color(0xFFD38E2C),
                onClick = { showOnlineDialog.value = true }
            )

            Spacer(modifier = Modifier.height(40.dp))
        }
    }

    // --- MODAL BOTTOM SHEET ---
    if (showBottomSheet.value) {
        // Swiping the sheet away or tapping the scrim goes through onDismissRequest, which clears
        // the flag without any navigation.
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet.value = false },
            sheetState = sheetState
        ) {
            with(QueueScreenBottomSheetContent(scope, sheetState, navController, showBottomSheet, showUmumDialog)) { Content() }
        }
    }

    // --- POP UP UMUM ---
    if (showUmumDialog.value) {
        // The dialog is its own window. Back press or an outside tap clears the flag without
        // navigating.
        Dialog(onDismissRequest = { showUmumDialog.value = false }) {
            Surface(
                modifier = Modifier.padding(16.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color(0xFFF0F0F0)
            ) {
                UmumDialogContent(queueViewModel, navController, showUmumDialog, showPplWarningDialog)()
            }
        }
    }
    // --- POP UP ONLINE ---
    if (showOnlineDialog.value) {
        // Neither choice consults the view model; each one clears the flag first and then
        // navigates.
        Dialog(onDismissRequest = { showOnlineDialog.value = false }) {
            Surface(modifier = Modifier.padding(16.dp), shape = RoundedCornerShape(24.dp), color = Color(0xFFF0F0F0)) {
                OnlineDialogContent(navController, showOnlineDialog).Content()
            }
        }
    }
}

/**
 * The whole card is the click target. Clicks are forwarded unchanged, and the text colour is
 * derived from backgroundColor.
 */
@Composable
fun QueueCard(title: String, description: String, backgroundColor: Color, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor)
    ) {
        // Text turns white only for those two exact colour values. For example, the SMKHP card
        // passes Color(0xFFA4C639), which matches neither, so isDarkText is true and the title
        // renders black. The same holds for the other three colours passed above.
        val isDarkText = (backgroundColor != ColorTealLight) && (backgroundColor != ColorLightSea)
        val textColor = if (isDarkText) Color.Black else Color.White

        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.Center) {
            Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = textColor)
            Spacer(modifier = Modifier.height(8.dp))
            // The description repeats the title's colour choice with transparency: black at 0.8
            // alpha or white at 0.9 alpha.
            Text(
                text = description, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                color = if (isDarkText) Color.Black.copy(alpha = 0.8f) else Color.White.copy(alpha = 0.9f),
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * Unlike QueueCard, text is always white whatever the background, and the icon sits in a row
 * before the title and description.
 */
@Composable
fun RoleCard(title: String, description: String, backgroundColor: Color, icon: ImageVector, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable { onClick() }, shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = backgroundColor)) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so accessibility services skip the icon and rely on the
            // title text that follows it.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = Color.White)
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                Text(text = title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = description, fontSize = 14.sp, fontWeight = FontWeight.Normal, color = Color.White.copy(alpha = 0.9f), lineHeight = 20.sp)
            }
        }
    }
}
