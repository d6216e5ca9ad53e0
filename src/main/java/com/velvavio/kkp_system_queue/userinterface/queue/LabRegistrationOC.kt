/*
 * Renders the Official Control laboratory sample-test registration form, validates it against the
 * signed-in trader profile, and either saves it as a draft or hands it to the booking confirmation
 * screen. Form fields live in remembered Compose state, and an opened draft token refills them
 * from its stored JSON details. The submit button runs checks in a fixed order (NPWP present,
 * trader name and address present, form complete) and shows one dialog or toast per outcome. Only
 * when every check passes does the confirm dialog appear. Saving a draft goes through
 * QueueViewModel, whose queueState is watched by an effect that shows the result and navigates.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import java.util.Calendar
import org.json.JSONObject

/**
 * The view models default to Compose-scoped instances, so callers normally pass only the
 * NavController and, when reopening a saved draft, its token.
 */
@Composable
fun LabRegistrationOCScreen(
    navController: NavController,
    draftToken: String? = null,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    // All text fields are plain strings, so an untouched field is "" and counts as blank in the
    // validity check.
    var nip by remember { mutableStateOf("") }
    var namaSampel by remember { mutableStateOf("") }
    var jumlahKg by remember { mutableStateOf("") }
    var tanggalPengajuan by remember { mutableStateOf("") }
    // A snapshot list so checkbox changes recompose the screen; entries appear in the order they
    // were ticked, which is the order they are later joined in.
    val selectedTests = remember { mutableStateListOf<String>() }

    // These three flags are mutually exclusive in practice because the submit handler sets at most
    // one per click.
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showWarningDialog by remember { mutableStateOf(false) }
    var showFillDataDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Read at composition time and used only to open the date picker on today's year, month and
    // day.
    val calendar = Calendar.getInstance()

    val queueState by queueViewModel.queueState
    val userProfile by authViewModel.userProfile

    // Fixed list that defines the checkbox order; entries stored or restored for a draft are
    // matched against these strings exactly.
    val testOptions = listOf(
        "Angka Lempeng Total (ALT)", "Coliform", "Coliform Produk Kerang",
        "Escherichia Coli", "Escherichia Coli Produk Kerang", "Salmonella",
        "Sensori", "Formalin"
    )

    // Keyed on Unit, so it runs once when the screen enters composition and fetches the profile
    // only if none is loaded yet.
    LaunchedEffect(Unit) {
        if (userProfile == null) {
            authViewModel.fetchUserProfile()
        }
    }
    // Runs again whenever the token changes; a null or empty token leaves the form blank.
    LaunchedEffect(draftToken) {
        if (!draftToken.isNullOrEmpty()) {
            val draft = queueViewModel.getDraftByToken(draftToken)
            if (draft != null) {
                try {
                    // optString returns an empty string for a missing key, so an absent field
                    // clears the matching input rather than failing.
                    val json = JSONObject(draft.detailsJson)
                    nip = json.optString("nip")
                    namaSampel = json.optString("namaSampel")
                    jumlahKg = json.optString("jumlahKg")
                    tanggalPengajuan = json.optString("tanggal")

                    // Tests are stored as one string; for example "Coliform, Salmonella" splits
                    // into two entries, and an empty string splits into a single blank entry that
                    // the filter drops.
                    val testsString = json.optString("selectedTests")
                    val testsList = testsString.split(", ")
                    selectedTests.clear()
                    selectedTests.addAll(testsList.filter { it.isNotBlank() })

                } catch (e: Exception) {
                    // Any JSON parse failure is reported with a short toast and leaves the fields
                    // as they were.
                    Toast.makeText(context, "Gagal memuat draf", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // True when the profile is still null, because the safe call yields null; until the profile
    // loads, submitting opens the fill-profile dialog.
    val isNpwpEmpty = userProfile?.npwp.isNullOrBlank()
    // Only evaluated as invalid once an NPWP exists and the profile is loaded, which is what makes
    // the non-null assertions hold.
    val isNpwpInvalid = !isNpwpEmpty && userProfile != null &&
            (userProfile!!.namaTrader.isBlank() || userProfile!!.alamatTrader.isBlank())

    // Cek validitas form
    val isFormValid =  nip.isNotBlank() && namaSampel.isNotBlank() && jumlahKg.isNotBlank() && tanggalPengajuan.isNotBlank() && selectedTests.isNotEmpty()

    // Keyed on the state value, so each new result from the view model triggers exactly one pass
    // of this block.
    LaunchedEffect(queueState) {
        when (val state = queueState) {
            is QueueState.Success -> {
                // Resetting first returns the view model to a neutral state, so a later save that
                // produces an equal result is still seen as a change.
                queueViewModel.resetState()
                if (state.isDraft) {
                    Toast.makeText(context, "Draft berhasil disimpan", Toast.LENGTH_SHORT).show()
                    // After a draft save, the back stack is popped up to and including the
                    // lab_registration_oc destination before showing the draft list.
                    navController.navigate(Screen.Draft.route) { popUpTo(Screen.LabRegistrationOC.route) { inclusive = true } }
                }
            }
            is QueueState.Error -> {
                // Errors use the long toast with the view model's message, then reset so the same
                // error is not shown again.
                Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
                queueViewModel.resetState()
            }
            else -> {}
        }
    }

    // Reached only after the submit handler has passed every check, so all fields here are
    // non-blank and at least one test is selected.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Reuses the opened draft's token; otherwise it builds a new one from the NIP
                    // and the current time in milliseconds, and the form is sent with isDraft set
                    // to true.
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            val token = draftToken ?: "DRAFT-LABOC-$nip-${System.currentTimeMillis()}"
                            queueViewModel.saveQueueToken(
                                token = token, category = "LabOc",
                                details = mapOf("nip" to nip, "namaSampel" to namaSampel, "jumlahKg" to jumlahKg, "selectedTests" to selectedTests.joinToString(", "), "tanggal" to tanggalPengajuan, "role" to "Official Control"),
                                userProfile = userProfile, isDraft = true
                            )
                        },
                        modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                    ) { Text("Save as Draft") }

                    // The confirmation route receives the tests joined with a bare comma, e.g.
                    // "Coliform,Salmonella", unlike the ", " used for draft data and display.
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            navController.navigate(
                                Screen.LabUjiSampelConfirmation.createRoute(
                                    namaSampel,
                                    jumlahKg,
                                    selectedTests.joinToString(","),
                                    tanggalPengajuan,
                                    nip
                                )
                            )
                        },
                        modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
                    ) { Text("Booking Now") }
                }
            },
            title = { Text("Apakah data sudah sesuai?") },
            text = {
                Column {
                    // Each row repeats the form values exactly as typed; the amount is shown with
                    // " kg" appended.
                    InfoRow("NIP", nip)
                    InfoRow("Nama Sampel", namaSampel)
                    InfoRow("Jumlah", "$jumlahKg kg")
                    InfoRow("Jenis Uji", selectedTests.joinToString(", "))
                    InfoRow("Tanggal", tanggalPengajuan)
                }
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = Color.White
        )
    }
    // Dialog Untuk Fill Profile
    if (showFillDataDialog) {
        // Shown when the profile has no NPWP; the confirm action sends the user to account
        // settings to fill it in.
        AlertDialog(
            onDismissRequest = { showFillDataDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showFillDataDialog = false
                    navController.navigate(Screen.AccountSettings.route)
                }) { Text("Isi Sekarang") }
            },
            dismissButton = { TextButton(onClick = { showFillDataDialog = false }) { Text("Nanti Saja") } },
            title = { Text("NPWP Belum Diisi") },
            text = { Text("Untuk melakukan penjadwalan, NPWP wajib diisi di menu Edit Profil.") },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }
    // Dialog Peringatan
    if (showWarningDialog) {
        // Shown when an NPWP exists but the trader name or address is blank; "Ubah Data" opens the
        // CS registration route built with default arguments.
        AlertDialog(
            onDismissRequest = { showWarningDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showWarningDialog = false
                    navController.navigate(Screen.CsRegistration.createRoute())
                }) { Text("Ubah Data") }
            },
            dismissButton = { TextButton(onClick = { showWarningDialog = false }) { Text("Batal") } },
            title = { Text("Data Trader Belum Valid") },
            text = { Text("Data Nama dan Alamat di profil akun dan NPWP tidak sesuai.") },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    // The header and bottom navigation are separate composables that both receive the same
    // NavController.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, tonalElevation = 4.dp) {
                LabRegistrationOCScreenLogoRow(navController = navController)
            }
        },
        bottomBar = {
            LabBottomNavigation(navController = navController)
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "LABORATORIUM",
                color = Color.Black,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )
            Text("Official Control (OC)", color = Color.Gray, fontSize = 18.sp)

            Spacer(modifier = Modifier.height(24.dp))

            // Info akun
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFBE9E7))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Informasi Akun", fontWeight = FontWeight.Bold)
                    // Falls back to "-" while the profile is null or the field itself is null.
                    Text("Nama Trader: ${userProfile?.namaTrader ?: "-"}")
                    Text("NPWP: ${userProfile?.npwp ?: "-"}")
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Although the placeholder says optional, the validity check still requires a
            // non-blank NIP before the confirm dialog opens.
            OutlinedTextField(
                value = nip,
                onValueChange = { nip = it },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                label = { Text("NIP Pemohon") },
                placeholder = { Text("Masukan NIP Anda (Opsional)") },
                leadingIcon = { Icon(Icons.Default.Badge, null) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            OutlinedTextField(
                value = namaSampel,
                onValueChange = { namaSampel = it },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                label = { Text("Nama Sampel") },
                placeholder = { Text("Masukan nama sampel") },
                leadingIcon = { Icon(Icons.Default.Inventory2, null) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The number keyboard is only an input hint; the field stores whatever text is
            // entered, decimal separators included.
            OutlinedTextField(
                value = jumlahKg,
                onValueChange = { jumlahKg = it },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                label = { Text("Jumlah (kg)") },
                placeholder = { Text("Masukan jumlah kg") },
                leadingIcon = { Icon(Icons.Default.Scale, null) }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Kartu Pilihan Uji
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF0F0F0))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Pilih Jenis Uji", fontWeight = FontWeight.Bold)
                    testOptions.forEach { test ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The checked state is derived from list membership, so ticking adds
                            // the test once and unticking removes it.
                            Checkbox(
                                checked = test in selectedTests,
                                onCheckedChange = { checked ->
                                    if (checked) selectedTests.add(test) else selectedTests.remove(test)
                                }
                            )
                            Text(test)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Input Tanggal
            val dateSetListener = remember {
                // Remembered so the same listener is kept across recompositions; Calendar months
                // are zero-based, so month index 2 on day 5 is stored as "5/3/" followed by the
                // year.
                DatePickerDialog.OnDateSetListener { _, year, month, day -> tanggalPengajuan = "$day/${month + 1}/$year" }
            }
            // Built on every recomposition and opened at the current date, not at a date already
            // chosen.
            val datePickerDialog = DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // Read-only with an empty change handler, so the date can only be set through the
            // picker dialog.
            OutlinedTextField(
                value = tanggalPengajuan,
                onValueChange = { },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                shape = RoundedCornerShape(12.dp),
                label = { Text("Tanggal Pengajuan Uji") },
                leadingIcon = { Icon(Icons.Default.CalendarMonth, null) },
                trailingIcon = {
                    IconButton(onClick = { datePickerDialog.show() }) { Icon(Icons.Default.DateRange, null, tint = Color(0xFF1565C0)) }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Tombol Submit
            Button(
                onClick = {
                    // Urutan Pengecekan Penting!
                    if (isNpwpEmpty) {
                        // NPWP is checked first, so a profile lacking it never reaches the
                        // trader-data or form checks.
                        showFillDataDialog = true // 1. Cek NPWP dulu
                    } else if (isNpwpInvalid) {
                        showWarningDialog = true // 2. Cek Validitas Data
                    } else if (!isFormValid) {
                        // 3. (Opsional) Cek Form Kosong
                        Toast.makeText(context, "Harap lengkapi semua data", Toast.LENGTH_SHORT).show()
                    } else {
                        // Only this branch leads to saving or booking; every earlier branch ends
                        // in a dialog or toast.
                        showConfirmDialog = true // 4. Lanjut ke konfirmasi
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(65.dp)
                    .padding(end = 15.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) {
                Text("Ajukan Pengujian Sampel", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

// Komponen untuk menampilkan baris data di dialog
@Composable
internal fun InfoRow(label: String, value: String, labelWidth: Dp = 100.dp) {
    // Lays out one label, colon and value row for the confirm dialog.
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 100dp label width makes the colons line up across every row, whatever the
        // label length.
        Text(
            text = label,
            modifier = Modifier.width(labelWidth), // Lebar tetap untuk label
            fontWeight = FontWeight.SemiBold
        )
        Text(":", modifier = Modifier.padding(horizontal = 8.dp))
        Text(
            text = value,
            color = Color.DarkGray
        )
    }
}
