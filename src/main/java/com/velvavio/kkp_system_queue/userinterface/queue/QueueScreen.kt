// staged-out: not compiling yet
/*
 * Builds the screen where a user picks which service queue to join: a scrollable column of service
 * cards above a bottom navigation bar, plus a bottom sheet and three dialogs that narrow the
 * choice before navigating. Four remembered boolean flags decide which overlay is visible. Each
 * card or button either flips one of those flags or calls navController.navigate with a route
 * taken from Screen. The lab card opens the sheet. Sheet options first animate the sheet closed
 * and only then navigate or open the test-type dialog, which reads the view model's active ticket
 * to choose between registering directly and showing a multi-service warning.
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
 * one place only: the "Ada 3T" branch, which checks activeQueue before allowing registration.
 */
@Composable
fun QueueScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel() // Ambil Otak UI-nya
) {
    // These flags use plain remember, not rememberSaveable, so a configuration change or leaving
    // this destination drops them and every overlay starts closed again.
    val showBottomSheet = remember { mutableStateOf(false) }
    // Set only by the LAB-NPP sheet option, and only after the sheet has finished hiding.
    val showUmumDialog = remember { mutableStateOf(false) }
    // Set only by the "Pelayanan Full Online" card.
    val showOnlineDialog = remember { mutableStateOf(false) }
    // Set only by the "Ada 3T" button, when the active ticket is still WAITING or CALLED.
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
                        navController.navigate("${Screen.LabNppRegistration.route}")
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))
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
                BottomNavItem(navController)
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
            Column(modifier = Modifier.padding(24.dp).padding(bottom = 24.dp)) {
                Text("Pilih Jenis Pelayanan LAB", fontWeight = FontWeight.Bold, fontSize = 18.sp, color = Color.Black)
                Spacer(modifier = Modifier.height(16.dp))

                RoleCard(
                    title = "LAB-PER-PL",
                    description = "Perseorangan dan Pelaku Usaha Rempah-rempah. Mendaftar menggunakan Kode Billing.",
                    backgroundColor = Color(0xFF03A9F4),
                    icon = Icons.Default.CheckCircle,
                    onClick = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // invokeOnCompletion runs once the hide coroutine ends, including when
                            // it is cancelled. The flag is cleared only if the sheet really is
                            // hidden, but navigation runs either way.
                            if (!sheetState.isVisible) showBottomSheet.value = false
                            navController.navigate(Screen.LabBillingCodeRegistration.createRoute())
                        }
                    }
                )
                Spacer(modifier = Modifier.height(16.dp))

                RoleCard(
                    title = "LAB-HP",
                    description = "Badan Usaha (Produsen Kopi/Rempah). Mendaftar menggunakan Kode Billing Lengkap.",
                    backgroundColor = Color(0xFF4CAF50),
                    icon = Icons.Default.List,
                    onClick = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // This is the same destination as LAB-PER-PL. The two cards differ
                            // only in text, color and icon.
                            if (!sheetState.isVisible) showBottomSheet.value = false
                            navController.navigate(Screen.LabBillingCodeRegistration.createRoute())
                        }
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))
                RoleCard(
                    title = "LAB-NPP",
                    description = "Rempah-rempah. Mendaftar menggunakan No. NPP dan Titik Pengambilan Sampel.",
                    backgroundColor = Color(0xFF00BCD4),
                    icon = Icons.Default.Person,
                    onClick = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // Unlike the other options, nothing happens unless the sheet is
                            // hidden. If hiding was interrupted, the sheet stays open and the
                            // dialog is not shown, so this path never shows the sheet and the
                            // dialog together.
                            if (!sheetState.isVisible) {
                                showBottomSheet.value = false
                                // Pilih jenis pengujian lewat pop-up umum
                                showUmumDialog.value = true
                            }
                        }
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))
                RoleCard(
                    title = "LAB-Petugas BKK",
                    description = "Petugas BKK. Mendaftar menggunakan Barcode Laboratorium.",
                    backgroundColor = Color(0xFF8BC34A),
                    icon = Icons.Default.QrCode,
                    onClick = {
                        scope.launch { sheetState.hide() }.invokeOnCompletion {
                            // Follows the same hide-then-navigate pattern as the first two
                            // options, but goes to the LabPetugasRegistration route.
                            if (!sheetState.isVisible) showBottomSheet.value = false
                            navController.navigate(Screen.LabPetugasRegistration.createRoute())
                        }
                    }
                )
            }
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
                Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Pilih salah satu Jenis Pengujian yang diajukan")
                    // "Bukan 3T" clears the flag and navigates to the LabUmumRegistration route
                    // with a "/simple" suffix, without looking at the active ticket.
                    Spacer(modifier = Modifier.height(24.dp))

                    // PILIHAN 1: BUKAN 3T (Bisa bareng layanan lain)
                    Button(
                        onClick = {
                            showUmumDialog.value = false
                            navController.navigate("${Screen.LabUmumRegistration.route}/simple")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3F51B5)),
                        shape = RoundedCornerShape(8.dp)
                    ) { Text("Bukan 3T") }

                    // For "Ada 3T", isBusy is true only when activeQueue holds a ticket whose
                    // status is WAITING or CALLED. A null activeQueue gives a null status, both
                    // comparisons are false, and the user goes to the "/3t" route. For example, a
                    // CALLED ticket closes this dialog and opens the warning instead; confirming
                    // there leads to LabNppRegistration, not the "/3t" route.
                    Spacer(modifier = Modifier.height(16.dp))

                    // PILIHAN 2: ADA 3T (Eksklusif)
                    Button(
                        onClick = {
                            showUmumDialog.value = false

                            // Cek apakah masih punya tiket aktif sebelum daftar 3T
                            val isBusy = queueViewModel.activeQueue.value?.status ==
                                    com.velvavio.kkp_system_queue.data.model.QueueStatus.WAITING ||
                                    queueViewModel.activeQueue.value?.status ==
                                    com.velvavio.kkp_system_queue.data.model.QueueStatus.CALLED

                            if (isBusy) {
                                showPplWarningDialog.value = true // Panggil polisi antrean!
                            } else {
                                navController.navigate("${Screen.LabUmumRegistration.route}/3t")
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3F51B5)),
                        shape = RoundedCornerShape(8.dp)
                    ) { Text("Ada 3T") }

                    // Closes the dialog without navigating.
                    Spacer(modifier = Modifier.height(24.dp))
                    Button(onClick = { showUmumDialog.value = false }, colors = ButtonDefaults.buttonColors(containerColor = Color.Black)) {
                        Text("Batalkan")
                    }
                }
            }
        }
    }
    // --- POP UP ONLINE ---
    if (showOnlineDialog.value) {
        // None of these three choices consult the view model; each one clears the flag first and
        // then navigates.
        Dialog(onDismissRequest = { showOnlineDialog.value = false }) {
            Surface(modifier = Modifier.padding(16.dp), shape = RoundedCornerShape(24.dp), color = Color(0xFFF0F0F0)) {
                Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Instansi / Pelaku Usaha/ Individu?")
                    Spacer(modifier = Modifier.height(24.dp))

                    // "Instansi" shares its destination with the Customer Service card.
                    Button(onClick = { showOnlineDialog.value = false; navController.navigate(Screen.CsRegistration.createRoute()) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3F51B5)), shape = RoundedCornerShape(8.dp)) {
                        Text("Instansi")
                    }
                    Spacer(modifier = Modifier.height(16.dp))

                    // "Pelaku Usaha" uses LabNppRegistration.createRoute(), while the warning
                    // dialog navigates with the bare .route string.
                    Button(onClick = { showOnlineDialog.value = false; navController.navigate(Screen.LabNppRegistration.createRoute()) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3F51B5)), shape = RoundedCornerShape(8.dp)) {
                        Text("Pelaku Usaha")
                    }
                    Spacer(modifier = Modifier.height(24.dp))

                    // "Individu" is the only path on this screen to LabSingleRegistration.
                    Button(onClick = { showOnlineDialog.value = false; navController.navigate(Screen.LabSingleRegistration.createRoute()) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3F51B5)), shape = RoundedCornerShape(8.dp)) {
                        Text("Individu")
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                    // Closes the online dialog without navigating.
                    Button(onClick = { showOnlineDialog.value = false }, colors = ButtonDefaults.buttonColors(containerColor = Color.Black)) {
                        Text("Batalkan")
                    }
                }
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
        val isDarkText = (backgroundColor != Color(0xFF499389)) && (backgroundColor != Color(0xFF5999D1))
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
