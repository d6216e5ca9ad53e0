/*
 * Renders the customer-service queue registration form: the user enters a complaint, a date and a
 * pickup time, and then either books a slot or saves the entry as a draft. A shared `Calendar`
 * holds the picked date and time, and the text fields mirror it as strings. Those strings are what
 * get validated, stored and sent to `QueueViewModel`. When a draft token is given, the form is
 * pre-filled from that draft, and confirming updates the draft or submits it as a ticket. A
 * `LaunchedEffect` watches `queueState` and handles navigation and the reset once the view model
 * reports a result.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

/**
 * Holds all form values as remembered state, so they survive recomposition. Submission happens in
 * two steps: the main button validates the weekday and the hour, and only then opens the confirm
 * dialog, whose buttons call the view model.
 */
@Composable
fun CsRegistrationScreen(
    navController: NavController,
    draftToken: String? = null,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val keluhanState = remember { mutableStateOf("") }
    var keluhan by keluhanState
    val tanggalUIState = remember { mutableStateOf("") }
    var tanggalUI by tanggalUIState
    // Holds the date as ddMMyyyy digits. The submit paths recompute this from `tanggalUI` and do
    // not read this state.
    var tanggalData by remember { mutableStateOf("") }
    val jamState = remember { mutableStateOf("") }
    var jam by jamState
    val showConfirmDialogState = remember { mutableStateOf(false) }
    var showConfirmDialog by showConfirmDialogState

    var showErrorDialog by remember { mutableStateOf(false) }
    var dialogErrorMessage by remember { mutableStateOf("") }

    val context = LocalContext.current
    // Remembered so that picks from the date dialog and the time dialog build up one instant.
    // `calendar.time` is later sent as the appointment time.
    val calendar = remember { Calendar.getInstance() }
    val queueState by queueViewModel.queueState
    val userProfile by authViewModel.userProfile

    val queueLimits by queueViewModel.queueLimits
    val dailyCounts by queueViewModel.dailyCounts

    // Offline quota is shared: SMKHP and CustomerService counts for the selected day are added
    // together, and a missing key counts as 0. For example, 40 + 60 = 100 against a limit of 100
    // means the quota is full.
    val totalOfflineCount = (dailyCounts["SMKHP"] ?: 0L) + (dailyCounts["CustomerService"] ?: 0L)
    // When no `LayananOffline` limit is loaded, 999 is used, so the quota only reads as full once
    // the combined count reaches that number.
    val maxLimit = queueLimits["LayananOffline"] ?: 999L
    val isQuotaFull = totalOfflineCount >= maxLimit

    // Fetches the profile once on entry if it is not loaded yet, because the submit calls pass
    // `userProfile` along.
    LaunchedEffect(Unit) { if (userProfile == null) authViewModel.fetchUserProfile() }

    // Keyed on the token, so the draft is loaded again only when the token changes. A null, empty
    // or unknown token leaves the form blank.
    LaunchedEffect(draftToken) {
        if (!draftToken.isNullOrEmpty()) {
            queueViewModel.getDraftByToken(draftToken)?.let { draft ->
                try {
                    val detailsString = draft.detailsJson
                    // Draft details come in two formats. Text starting with "{" is parsed as JSON,
                    // and anything else goes through the key=value parsing below.
                    if (detailsString.startsWith("{")) {
                        val jsonObject = JSONObject(detailsString)
                        keluhan = jsonObject.optString("keluhan", "")
                        tanggalUI = jsonObject.optString("tanggal", "")
                        jam = jsonObject.optString("jam", "")
                        // Strips the slashes from the date, so "05/03/2025" becomes "05032025".
                        tanggalData = tanggalUI.replace("/", "")
                    } else {
                        // Splits the text on ", " and then on "=". A piece that does not split
                        // into exactly two parts becomes an entry with an empty key, and a missing
                        // key reads back as an empty string.
                        val detailsMap = detailsString.removeSurrounding("{", "}").split(", ").associate {
                            val pair = it.split("="); if (pair.size == 2) pair[0].trim() to pair[1].trim() else "" to ""
                        }
                        keluhan = detailsMap["keluhan"].orEmpty(); tanggalUI = detailsMap["tanggal"].orEmpty(); jam = detailsMap["jam"].orEmpty()
                        tanggalData = tanggalUI.replace("/", "")
                    }

                    // Restores the calendar from the dd/MM/yyyy date and the HH.mm time so that the
                    // weekday check and `calendar.time` match the draft. Calendar months start at 0,
                    // so "05/03/2025" gives set(2025, 2, 5). A non-numeric date part throws, and the
                    // catch below shows the load-failure toast; a time of another form is not set.
                    val parts = tanggalUI.split("/")
                    if (parts.size == 3) { calendar.set(parts[2].toInt(), parts[1].toInt() - 1, parts[0].toInt()) }
                    Regex("(\\d{2})\\.(\\d{2})").matchEntire(jam)?.destructured?.let { (h, m) -> calendar.set(Calendar.HOUR_OF_DAY, h.toInt()); calendar.set(Calendar.MINUTE, m.toInt()) }
                } catch (e: Exception) { Toast.makeText(context, "Gagal memuat draf", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    // Runs on each new `queueState`. A non-draft success schedules the reminder before navigating
    // to the confirmation route. A draft success opens Draft and removes this screen from the back
    // stack. `resetState` runs in every handled case so that a finished result is not acted on
    // twice.
    LaunchedEffect(queueState) {
        when (val state = queueState) {
            is QueueState.Success -> {
                if (!state.isDraft) {
                    queueViewModel.scheduleAppointmentReminder(state.category, state.jam, state.token, state.appointmentTimeMillis)
                    navController.navigate(Screen.QueueConfirmation.createRoute(state.category, state.token))
                } else {
                    navController.navigate(Screen.Draft.route) { popUpTo(Screen.CsRegistration.route) { inclusive = true } }
                }
                queueViewModel.resetState()
            }
            is QueueState.Error -> { Toast.makeText(context, state.message, Toast.LENGTH_LONG).show(); queueViewModel.resetState() }
            else -> {}
        }
    }

    // Shown only after validation passes.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                // SIMPAN saves (or, with a token, updates) the local draft; KIRIM books the slot.
                CsConfirmDialogButtons(draftToken, queueViewModel, authViewModel.userProfile, context, calendar, showConfirmDialogState, keluhanState, tanggalUIState, jamState)()
            },
            title = { Text("Konfirmasi Pendaftaran", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text("Keluhan: $keluhan"); Text("Tanggal: $tanggalUI"); Text("Jam Ambil: $jam")
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Simpan sebagai antrian aktif atau masukkan ke Draft Lokal?", color = Color.Gray, fontSize = 14.sp)
                }
            },
            containerColor = Color.White, shape = RoundedCornerShape(24.dp)
        )
    }

    // Reports a failed weekday or hour check from the submit button and is closed with OK.
    if (showErrorDialog) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            confirmButton = { Button(onClick = { showErrorDialog = false }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)) { Text("OK", color = Color.White) } },
            title = { Text("Pendaftaran Gagal", fontWeight = FontWeight.Bold) },
            text = { Text(dialogErrorMessage) },
            containerColor = Color.White, shape = RoundedCornerShape(24.dp)
        )
    }

    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, tonalElevation = 4.dp) {
                Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    IconButton(onClick = {}) { Icon(Icons.Default.CalendarMonth, contentDescription = "Calendar", tint = Color.DarkGray) }
                    IconButton(onClick = {}) { Icon(Icons.Default.StickyNote2, contentDescription = "Notes", tint = Color.DarkGray) }
                    IconButton(onClick = {}) { Icon(Icons.Default.AccountCircle, contentDescription = "Profile", tint = Color.DarkGray) }
                }
            }
        },
        bottomBar = { CsBottomNavigation(navController) }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.height(20.dp))
            Text("Customer Service", color = Color.Black, fontSize = 32.sp, fontWeight = FontWeight.Bold)

            // Warns using the same sum and limit that disable the submit button.
            if (isQuotaFull) {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFFDECEA))
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(16.dp)) {
                        Icon(Icons.Default.Error, contentDescription = "Full", tint = Color(0xFFEF6C00), modifier = Modifier.size(30.dp))
                        Spacer(modifier = Modifier.width(16.dp))
                        Column {
                            Text("Kuota Layanan Offline (SMKHP & CS) Penuh", fontWeight = FontWeight.Bold, color = Color(0xFFEF6C00))
                            Text("Jumlah pendaftar hari ini $totalOfflineCount dari $maxLimit slot. Silakan coba layanan online atau pilih tanggal lain.", fontSize = 12.sp, color = Color.DarkGray)
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text("Keluhan :", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedTextField(value = keluhan, onValueChange = { keluhan = it }, modifier = Modifier.fillMaxWidth().height(180.dp), placeholder = { Text("Tuliskan keluhan Anda", color = Color.Gray) }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null, tint = Color.Gray) }, shape = RoundedCornerShape(12.dp), colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.Black, unfocusedTextColor = Color.Black, focusedBorderColor = ColorBlueSea, unfocusedBorderColor = Color.LightGray))

            Spacer(modifier = Modifier.height(16.dp))

            Text("Tanggal Registrasi :", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))

            // Rebuilt on every recomposition, starting from the calendar's current date. The
            // callback keeps the hour and minute and writes the date in three forms: for 5 March
            // 2025 these are "05/03/2025" for display, "05032025" for the date digits and
            // "20250305" for `refreshDailyCounts`. The last one reloads the quota counts for that
            // day.
            val datePickerDialog = DatePickerDialog(context, { _, year, month, day -> calendar.set(year, month, day); tanggalUI = String.format(Locale.getDefault(), "%02d/%02d/%04d", day, month + 1, year); tanggalData = String.format(Locale.getDefault(), "%02d%02d%04d", day, month + 1, year); queueViewModel.refreshDailyCounts(String.format(Locale.getDefault(), "%04d%02d%02d", year, month + 1, day)) }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // The field is disabled so that typing is impossible and the clickable modifier opens
            // the picker instead. The disabled colors keep the chosen date readable.
            OutlinedTextField(value = tanggalUI, onValueChange = {}, modifier = Modifier.fillMaxWidth().clickable { datePickerDialog.show() }, enabled = false, placeholder = { Text("Pilih tanggal", color = Color.Gray) }, leadingIcon = { Icon(Icons.Default.CalendarMonth, contentDescription = null, tint = Color.Gray) }, shape = RoundedCornerShape(10.dp), colors = OutlinedTextFieldDefaults.colors(disabledTextColor = Color.Black, disabledBorderColor = Color.LightGray, disabledLabelColor = Color.Gray))

            Spacer(modifier = Modifier.height(16.dp))

            Text("Jam Ambil :", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))

            // Uses a 24-hour picker and sets only the hour and minute on the calendar, keeping the
            // date. The displayed time uses a dot, so 9:05 becomes "09.05".
            val timePickerDialog = TimePickerDialog(context, { _, hourOfDay, minute -> calendar.set(Calendar.HOUR_OF_DAY, hourOfDay); calendar.set(Calendar.MINUTE, minute); jam = String.format(Locale.getDefault(), "%02d.%02d", hourOfDay, minute) }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            // Behaves like the date field: it is read-only and a tap opens the time picker.
            OutlinedTextField(value = jam, onValueChange = {}, modifier = Modifier.fillMaxWidth().clickable { timePickerDialog.show() }, enabled = false, placeholder = { Text("Pilih jam", color = Color.Gray) }, leadingIcon = { Icon(Icons.Default.AccessTime, contentDescription = null, tint = Color.Gray) }, shape = RoundedCornerShape(10.dp), colors = OutlinedTextFieldDefaults.colors(disabledTextColor = Color.Black, disabledBorderColor = Color.LightGray, disabledLabelColor = Color.Gray))

            Spacer(modifier = Modifier.height(32.dp))

            // While a request is in progress a spinner replaces the button, so no second
            // submission can start.
            if (queueState is QueueState.Loading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = ColorBlueSea) }
            } else {
                Button(
                    onClick = {
                        if (keluhan.isNotBlank() && tanggalUI.isNotBlank() && jam.isNotBlank()) {
                            // The weekday comes from the calendar, and the hour is the part of
                            // `jam` before the dot. The field is only ever filled in "HH.mm" form,
                            // so `toInt` gets digits.
                            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); val hour = jam.split(".")[0].toInt()
                            val isWeekend = (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)
                            // Weekends are rejected first. Then the hour must satisfy 8 ≤ hour <
                            // 16, so "15.59" passes and "16.00" is rejected; minutes are never
                            // checked.
                            if (isWeekend) { dialogErrorMessage = "Pendaftaran hanya dapat dilakukan pada hari kerja (Senin - Jumat)."; showErrorDialog = true } else if (hour < 8 || hour >= 16) { dialogErrorMessage = "Jadwal pengambilan yang valid adalah Senin-Jumat, dari jam 08:00 sampai 16:00."; showErrorDialog = true } else { showConfirmDialog = true }
                        }
                    },
                    enabled = keluhan.isNotBlank() && tanggalUI.isNotBlank() && jam.isNotBlank() && !isQuotaFull, // Cegah klik jika penuh
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(26.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea, disabledContainerColor = Color(0xFFB0BEC5))
                ) {
                    // When the quota is full the button stays disabled and its label changes, so
                    // the user sees why.
                    if (isQuotaFull) {
                        Text("Kuota Layanan Teratas Penuh", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.LightGray)
                    } else {
                        Text("Ambil Antrean Sekarang", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/**
 * Bottom bar shared by this screen. Dashboard, Draft and Settings are highlighted when their route
 * is the current destination.
 */
@Composable
fun CsBottomNavigation(navController: NavController) {
    NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
        // Read once per composition of the bar. Each tap calls `navigate` with no back-stack
        // options.
        val currentRoute = navController.currentDestination?.route
        val navItemColors = NavigationBarItemDefaults.colors(selectedIconColor = ColorBlueSea, selectedTextColor = ColorBlueSea, indicatorColor = Color(0xFFD1E4FF), unselectedIconColor = Color.Gray, unselectedTextColor = Color.Gray)

        NavigationBarItem(selected = currentRoute == Screen.Dashboard.route, onClick = { navController.navigate(Screen.Dashboard.route) }, icon = { Icon(Icons.Default.Home, "Dashboard") }, label = { Text("Dashboard") }, alwaysShowLabel = true, colors = navItemColors)
        // Always shown as selected and does nothing when tapped, marking the screen that hosts
        // this bar.
        NavigationBarItem(selected = true, onClick = {}, icon = { Icon(Icons.Default.Chat, "Context") }, label = { Text("Context") }, alwaysShowLabel = true, colors = navItemColors)
        NavigationBarItem(selected = currentRoute == Screen.Draft.route, onClick = { navController.navigate(Screen.Draft.route) }, icon = { Icon(Icons.Default.InsertDriveFile, "Draft") }, label = { Text("Draft") }, alwaysShowLabel = true, colors = navItemColors)
        NavigationBarItem(selected = currentRoute == Screen.Settings.route, onClick = { navController.navigate(Screen.Settings.route) }, icon = { Icon(Icons.Default.Settings, "Settings") }, label = { Text("Settings") }, alwaysShowLabel = true, colors = navItemColors)
    }
}
