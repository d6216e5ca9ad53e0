/*
 * Drives the SMKHP queue registration form: the user enters a No. Aju, picks a date and a pickup
 * hour, and either saves a local draft or submits an active queue entry through QueueViewModel.
 * One remembered Calendar is shared by draft loading, the date and time pickers and both save
 * actions, and its timeInMillis becomes the details' deadline. Submitting runs in a fixed order:
 * profile checks (NPWP, then trader name and address), then a weekday and hour window check, then
 * a confirm dialog. Results come back asynchronously through queueState, and a LaunchedEffect
 * turns them into navigation or a toast before resetting the state. Quota is the sum of the SMKHP
 * and CustomerService daily counts checked against one shared offline limit.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.profile.parseAjuDate
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Picks the pattern by counting colons: a value such as "...T09:30" has one colon and uses the
 * minutes-only pattern, while any other count, including zero, uses the seconds pattern.
 */
fun parseAjuDate(dateString: String): Date? {
    val colonCount = dateString.count { it == ':' }
    val format = if (colonCount == 1) {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
    } else {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    }
    // Any parse failure returns null instead of throwing, so callers must handle null; the expiry
    // filter below treats null as not usable.
    return try {
        format.parse(dateString)
    } catch (_: Exception) {
        null
    }
}

/**
 * Builds the whole registration screen; both view models default to the Compose-scoped instances,
 * so tests or callers can pass their own.
 */
@Composable
fun SmkhpRegistrationScreen(
    navController: NavController,
    draftToken: String? = null,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val context = LocalContext.current
    // Remembered so the same Calendar survives recomposition. It is mutated in place and is not
    // Compose state, so changing it never triggers recomposition by itself; only the String states
    // beside it do.
    val calendar = remember { Calendar.getInstance() }
    val userProfile by authViewModel.userProfile
    val queueState by queueViewModel.queueState
    val queueLimits by queueViewModel.queueLimits
    val dailyCounts by queueViewModel.dailyCounts

    // Missing keys count as 0. For example, 30 SMKHP plus 20 CustomerService against a limit of 50
    // gives 50 >= 50, so the quota is full.
    val currentSmkhpCount = dailyCounts["SMKHP"] ?: 0L
    val currentCsCount = dailyCounts["CustomerService"] ?: 0L
    val totalOfflineCount = currentSmkhpCount+currentCsCount
    // If the limits map has no "LayananOffline" entry, 999L is used as the limit.
    val maxLimit = queueLimits["LayananOffline"] ?: 999L
    val isQuotaFull = totalOfflineCount >= maxLimit

    var selectedNoAju by remember { mutableStateOf("") }

    // Filter No. Aju yang belum expired
    val filteredAjuList = remember(userProfile) {
        // Recomputed only when userProfile changes. It keeps entries whose expiry parses and is
        // not before the current time, and an unparseable expiry drops the entry. A null profile
        // or null list yields an empty list.
        userProfile?.noAjuList?.filter { aju ->
            val expiredDate = parseAjuDate(aju.expiredAju)
            expiredDate != null && !expiredDate.before(Date())
        }?.map { it.noAju } ?: emptyList()
    }

    var isAjuDropdownExpanded by remember { mutableStateOf(false) }
    // tanggalUI holds dd/MM/yyyy for display and for the saved details, while tanggalData holds
    // the same day as ddMMyyyy without separators.
    var tanggalUI by remember { mutableStateOf("") }
    var tanggalData by remember { mutableStateOf("") }
    var jam by remember { mutableStateOf("") }

    var showConfirmDialog by remember { mutableStateOf(false) }
    var showWarningDialog by remember { mutableStateOf(false) }
    var showFillDataDialog by remember { mutableStateOf(false) }
    var showErrorDialog by remember { mutableStateOf(false) }
    var showNoAjuFoundDialog by remember { mutableStateOf(false) }
    var dialogErrorMessage by remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once each time the screen enters composition, and it fetches only
    // when no profile is cached yet.
    LaunchedEffect(Unit) {
        // Hanya panggil API jika profil belum dimuat
        if (authViewModel.userProfile.value == null) {
            authViewModel.fetchUserProfile()
        }
    }

    // Keyed on draftToken, so it reruns only when a different token is passed in. optString
    // returns an empty string for missing keys, which leaves the matching field blank.
    LaunchedEffect(draftToken) {
        if (draftToken != null) {
            val draft = queueViewModel.getDraftByToken(draftToken)
            if (draft != null) {
                try {
                    val json = JSONObject(draft.detailsJson)
                    selectedNoAju = json.optString("noAju")
                    tanggalUI = json.optString("tanggal")
                    jam = json.optString("jam")

                    // Expects dd/MM/yyyy, so the parts are day, month and year. The month is
                    // reduced by one because Calendar months are zero-based, for example "…/03/…"
                    // becomes index 2. A jam of the picker's HH.mm form sets the time as the picker
                    // does, so that the deadline sent is the draft's time.
                    val dateParts = tanggalUI.split("/")
                    if (dateParts.size == 3) {
                        calendar.set(dateParts[2].toInt(), dateParts[1].toInt() - 1, dateParts[0].toInt())
                    }
                    Regex("(\\d{2})\\.(\\d{2})").matchEntire(jam)?.destructured?.let { (h, m) ->
                        calendar.set(Calendar.HOUR_OF_DAY, h.toInt())
                        calendar.set(Calendar.MINUTE, m.toInt())
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                    }
                } catch (_: Exception) {
                    Toast.makeText(context, "Gagal memuat draf", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Reacts to each new queueState. A submitted entry gets a reminder scheduled and then opens
    // the confirmation route, while a saved draft opens the draft list and pops this screen so
    // Back does not return to the filled form. resetState runs after either branch so the same
    // Success or Error is not handled again if the effect relaunches.
    LaunchedEffect(queueState) {
        val state = queueState
        if (state is QueueState.Success) {
            if (!state.isDraft) {
                queueViewModel.scheduleAppointmentReminder(
                    state.category,
                    state.jam,
                    state.token,
                    state.appointmentTimeMillis
                )
                navController.navigate(Screen.QueueConfirmation.createRoute(state.category, state.token))
            } else {
                navController.navigate(Screen.Draft.route) {
                    popUpTo(Screen.SmkhpRegistration.route) { inclusive = true }
                }
            }
            queueViewModel.resetState()
        } else if (state is QueueState.Error) {
            Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
            queueViewModel.resetState()
        }
    }

    // Shown only after validation passes. It offers two save paths, and neither one navigates
    // directly; navigation waits for queueState.
    if (showConfirmDialog) {
        val dialogShape = RoundedCornerShape(24.dp)
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            title = { Text("Konfirmasi Antrian", fontWeight = FontWeight.Bold) },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    Text("No. Aju: $selectedNoAju")
                    Text("Tanggal: $tanggalUI")
                    Text("Jam Ambil: $jam")
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Simpan sebagai antrian aktif atau masukkan ke Draft Lokal?", color = Color.Gray, fontSize = 14.sp)
                }
            },
            confirmButton = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            val token = draftToken ?: "DRAFT-SMKHP-$selectedNoAju-${System.currentTimeMillis()}"
                            queueViewModel.saveQueueToken(
                                token = token,
                                category = "SMKHP",
                                details = mapOf(
                                    "noAju" to selectedNoAju,
                                    "noSmkhp" to selectedNoAju,
                                    "tanggal" to tanggalUI,
                                    "jam" to jam,
                                    "deadline" to calendar.timeInMillis
                                ),
                                userProfile = userProfile,
                                isDraft = true
                            )
                            Toast.makeText(context, if (draftToken != null) "Draft diperbarui" else "Draft disimpan", Toast.LENGTH_SHORT).show()
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                    ) {
                        Text("Draft Lokal", textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                    }
                    // Submits with an empty token, the status "inactive" and the edited draft's
                    // token as originalDraftToken. calendar.timeInMillis is read at click time, so it
                    // reflects the last date and time picked.
                    Button(
                        onClick = {
                            showConfirmDialog = false
                            val appointmentTime = calendar.timeInMillis
                            queueViewModel.saveQueueToken(
                                token = "",
                                category = "SMKHP",
                                details = mapOf(
                                    "noAju" to selectedNoAju,
                                    "noSmkhp" to selectedNoAju,
                                    "tanggal" to tanggalUI,
                                    "jam" to jam,
                                    "status" to "inactive",
                                    "deadline" to appointmentTime
                                ),
                                userProfile = userProfile,
                                isDraft = false,
                                originalDraftToken = draftToken
                            )
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
                    ) {
                        Text("Lanjutkan", textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                    }
                }
            },
            dismissButton = null,
            shape = dialogShape,
            containerColor = Color.White
        )
    }

    // Offers to jump to the CS registration route when the user accepts.
    if (showNoAjuFoundDialog) {
        AlertDialog(
            onDismissRequest = { showNoAjuFoundDialog = false },
            title = { Text("Pendaftaran SMKHP Perlu Dibuat") },
            text = { Text("Sepertinya Anda belum memiliki SMKHP untuk No. Aju ini. Apakah Anda ingin membuat pendaftaran SMKHP terlebih dahulu?") },
            confirmButton = {
                TextButton(onClick = { showNoAjuFoundDialog = false; navController.navigate(Screen.CsRegistration.createRoute()) }) { Text("Buat SMKHP", color = ColorBlueSea) }
            },
            dismissButton = { TextButton(onClick = { showNoAjuFoundDialog = false }) { Text("Batal", color = Color.Gray) } },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    // Raised first in the submit checks whenever the profile's NPWP is null or blank, and it can
    // send the user to account settings.
    if (showFillDataDialog) {
        AlertDialog(
            onDismissRequest = { showFillDataDialog = false },
            title = { Text("Data Diperlukan") },
            text = { Text("Lengkapi data NPWP di profil Anda untuk melanjutkan.") },
            confirmButton = {
                TextButton(onClick = { showFillDataDialog = false; navController.navigate(Screen.AccountSettings.route) }) { Text("Ke Pengaturan", color = ColorBlueSea) }
            },
            dismissButton = { TextButton(onClick = { showFillDataDialog = false }) { Text("Nanti", color = Color.Gray) } },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    // Raised when NPWP is present but the trader name or address is blank, and it routes to CS
    // registration.
    if (showWarningDialog) {
        AlertDialog(
            onDismissRequest = { showWarningDialog = false },
            title = { Text("Perlu Pendaftaran CS") },
            text = { Text("Untuk registrasi eksportir kopi, Anda wajib memiliki NPWP dan Custom Service terlebih dahulu.") },
            confirmButton = {
                TextButton(onClick = { showWarningDialog = false; navController.navigate(Screen.CsRegistration.createRoute()) }) { Text("Lanjutkan", color = ColorBlueSea) }
            },
            dismissButton = { TextButton(onClick = { showWarningDialog = false }) { Text("Kembali", color = Color.Gray) } },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    // Shows whichever message the time validation last wrote to dialogErrorMessage; closing it
    // simply returns to the form.
    if (showErrorDialog) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            title = { Text(text = "Input Tidak Valid", fontWeight = FontWeight.Bold) },
            text = { Text(dialogErrorMessage) },
            confirmButton = {
                Button(
                    onClick = { showErrorDialog = false },
                    colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Pilih Ulang Jam") }
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = Color.White
        )
    }

    // The top bar's back button pops the back stack, and the bottom bar is the SMKHP-specific
    // navigation defined below.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, tonalElevation = 4.dp) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
                    }
                    Text("Registrasi SMKHP", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        },
        bottomBar = { SmkhpBottomNavigation(navController) }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.height(20.dp))

            Text(
                "SMKHP",
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )

            // The banner shows the live count and limit, for example "(50/50)", and appears
            // whenever isQuotaFull is true for the counts currently loaded.
            if (isQuotaFull) {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFDEBEA)),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Warning, null, tint = Color(0xFFE65100), modifier = Modifier.size(20.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Informasi Antrian", fontWeight = FontWeight.Bold, color = Color(0xFFE65100))
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text("Maaf, kuota antrian hari ini sudah penuh ($totalOfflineCount/$maxLimit). Silakan kembali besok.", color = Color(0xFF795548), fontSize = 12.sp)
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text("No. Aju :", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Spacer(modifier = Modifier.height(8.dp))

            // A free-text field: the value is whatever the user types and is not restricted to
            // filteredAjuList.
            OutlinedTextField(
                value = selectedNoAju,
                onValueChange = { selectedNoAju = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Pilih nomor aju") },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = ColorBlueSea,
                    unfocusedBorderColor = Color.LightGray
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text("Tanggal Registrasi :", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Spacer(modifier = Modifier.height(8.dp))
            // The picker opens at the calendar's current day. Picking sets only year, month and
            // day, so any hour and minute chosen earlier are kept. With d = 5 and m = 2, tanggalUI
            // starts "05/03/".
            val datePickerDialog = DatePickerDialog(context, { _, y, m, d ->
                calendar.set(y, m, d)
                val locale = Locale.getDefault()
                tanggalUI = String.format(locale, "%02d/%02d/%04d", d, m + 1, y)
                tanggalData = String.format(locale, "%02d%02d%04d", d, m + 1, y)
                // yyyyMMdd key for the chosen day, so the daily counts and therefore the quota
                // banner follow the selected date rather than today.
                val refreshDate = String.format(locale, "%04d%02d%02d", y, m + 1, d)
                queueViewModel.refreshDailyCounts(refreshDate)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            OutlinedTextField(
                value = tanggalUI,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().clickable { datePickerDialog.show() },
                enabled = false,
                placeholder = { Text("Pilih tanggal pendaftaran") },
                leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    disabledTextColor = Color.Black,
                    disabledBorderColor = Color.LightGray,
                    disabledLabelColor = Color.Gray
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text("Jam Ambil :", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            Spacer(modifier = Modifier.height(8.dp))
            // A 24-hour picker. Seconds and milliseconds are zeroed so the appointment time lands
            // exactly on the chosen minute.
            val timePickerDialog = TimePickerDialog(context, { _, h, m ->
                calendar.set(Calendar.HOUR_OF_DAY, h)
                calendar.set(Calendar.MINUTE, m)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // Uses a dot separator, for example 9:30 becomes "09.30"; the validation below
                // splits on "." and relies on this format.
                jam = String.format(Locale.getDefault(), "%02d.%02d", h, m)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
            OutlinedTextField(
                value = jam,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().clickable { timePickerDialog.show() },
                enabled = false,
                placeholder = { Text("--.--") },
                leadingIcon = { Icon(Icons.Default.AccessTime, contentDescription = null) },
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    disabledTextColor = Color.Black,
                    disabledBorderColor = Color.LightGray,
                    disabledLabelColor = Color.Gray
                )
            )

            Spacer(modifier = Modifier.height(32.dp))

            // While a save is in flight, the spinner replaces the button so the form cannot be
            // submitted twice.
            if (queueState is QueueState.Loading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ColorBlueSea)
                }
            } else {
                // All three fields must be non-blank and the quota must not be full; otherwise the
                // button is disabled and its label switches when quota is the reason.
                val isButtonEnabled = selectedNoAju.isNotBlank() && tanggalUI.isNotBlank() && jam.isNotBlank() && !isQuotaFull
                Button(
                    onClick = {
                        if (userProfile?.npwp.isNullOrBlank()) {
                            showFillDataDialog = true
                        } else if (userProfile?.namaTrader.isNullOrBlank() || userProfile?.alamatTrader.isNullOrBlank()) {
                            showWarningDialog = true
                        } else {
                            if (selectedNoAju.isNotBlank() && tanggalUI.isNotBlank() && jam.isNotBlank()) {
                                // Validates against the calendar's weekday, which is the picked
                                // date, and the hour parsed from jam. Weekends are rejected before
                                // the hour is checked. Only hours 8 through 15 pass, so "15.59" is
                                // accepted while "16.00" and "07.45" are rejected; minutes are
                                // never checked.
                                val timeValidationResult = runCatching {
                                    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                                    val timeParts = jam.split(".")
                                    // A jam without exactly one dot throws here, and so does a
                                    // non-numeric hour in toInt; both are routed to the format
                                    // message below.
                                    if (timeParts.size != 2) throw NumberFormatException("Invalid time format")
                                    val hour = timeParts[0].toInt()
                                    val isWeekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY

                                    if (isWeekend) {
                                        dialogErrorMessage = "Pendaftaran hanya dapat dilakukan pada hari kerja (Senin - Jumat)."
                                        false
                                    } else if (hour < 8 || hour >= 16) {
                                        dialogErrorMessage = "Jadwal pengambilan yang valid adalah Senin-Jumat, dari jam 08:00 sampai 16:00."
                                        false
                                    } else {
                                        true
                                    }
                                }

                                // Any exception inside runCatching ends up here, so a malformed
                                // jam shows the format hint instead of crashing.
                                val isValid = timeValidationResult.getOrElse {
                                    dialogErrorMessage = "Format jam tidak valid (contoh: 09.30). Harap periksa kembali."
                                    false
                                }

                                // Passing validation only opens the confirm dialog; nothing is
                                // saved until one of its buttons is pressed.
                                if (isValid) {
                                    showConfirmDialog = true
                                } else {
                                    showErrorDialog = true
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(26.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea, disabledContainerColor = Color(0xFFB0BEC5)),
                    enabled = isButtonEnabled
                ) {
                    Text(if (isQuotaFull) "KUOTA PENUH" else "SUBMIT PENDAFTARAN", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/**
 * Shared bottom bar for this screen. Each item navigates by route, and the SMKHP item is always
 * shown as selected with a click that does nothing.
 */
@Composable
fun SmkhpBottomNavigation(navController: NavController) {
    // Read directly from the controller rather than as observed state, so highlighting updates
    // only when this composable recomposes.
    val currentRoute = navController.currentDestination?.route
    NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
        val itemColors = NavigationBarItemDefaults.colors(
            selectedIconColor = ColorBlueSea,
            selectedTextColor = ColorBlueSea,
            indicatorColor = Color(0xFFD1E4FF),
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray
        )

        NavigationBarItem(selected = currentRoute == Screen.Dashboard.route, onClick = { navController.navigate(Screen.Dashboard.route) }, icon = { Icon(Icons.Default.Home, "Daftar") }, label = { Text("Daftar") }, colors = itemColors)
        // Hard-wired to selected = true because this bar is only used on the SMKHP screen.
        NavigationBarItem(selected = true, onClick = { }, icon = { Icon(Icons.Default.Add, "SMKHP") }, label = { Text("SMKHP") }, colors = itemColors)
        NavigationBarItem(selected = currentRoute == Screen.Draft.route, onClick = { navController.navigate(Screen.Draft.route) }, icon = { Icon(Icons.Default.History, "Draft Lokal") }, label = { Text("Draft Lokal") }, colors = itemColors)
        NavigationBarItem(selected = currentRoute == Screen.Settings.route, onClick = { navController.navigate(Screen.Settings.route) }, icon = { Icon(Icons.Default.Settings, "Pengaturan") }, label = { Text("Pengaturan") }, colors = itemColors)
    }
}
