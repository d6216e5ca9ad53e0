/*
 * Renders the profile tab as a scrollable screen. It shows the signed-in user's initials, name,
 * email, NPWP and account status, NPWP warning banners, the user's SMKHP and Customer Service
 * counter queues, their waiting or active PPL requests, and buttons to change the aju number or
 * log out. ProfileScreen reads the profile and the offline flag from AuthViewModel and the queue
 * list from QueueViewModel. A refresh on first composition and on pull-to-refresh reloads both,
 * and a separate effect queries Firestore's PPL collection whenever the profile object changes.
 * Three boolean states drive the offline, logout and change-aju dialogs, and helper composables
 * draw PPL cards, an aju card coloured by parseAjuDate's expiry result, label/value rows and the
 * bottom navigation bar.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ChangeCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.data.model.PplRequest
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.auth.NoAjuItem
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

// Helper untuk parsing tanggal
fun parseAjuDate(dateString: String): Date? {
    // Format tanpa detik jika hanya ada satu ':' (HH:mm), selain itu HH:mm:ss
    val sdf = if (dateString.count { it == ':' } == 1) {
        // The colon count picks the pattern: a string with exactly one colon holds hours and
        // minutes only, and any other count is read with seconds, so a date-only string with no
        // colon fails to parse and yields null.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
    } else {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    }
    // Any parse failure, such as a ParseException on a malformed string, becomes null, so callers
    // treat an unreadable expiry as having no date rather than crashing.
    return try {
        // DateFormat.parse reads from the start of the string and stops once the pattern is
        // matched, so trailing characters after the seconds, such as fractional seconds or a zone
        // suffix, are ignored rather than rejected.
        sdf.parse(dateString)
    } catch (e: Exception) {
        null
    }
}

/**
 * PullToRefreshBox is an experimental Material 3 API, which is why this composable opts in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavController,
    authViewModel: AuthViewModel = viewModel(),
    queueViewModel: QueueViewModel = viewModel()
) {
    // Remembered across recompositions, so the scroll position survives every refresh of profile
    // or queue data.
    val scrollState = rememberScrollState()
    // Each dialog below is composed only while its flag is true, and every confirm, cancel or
    // dismiss path sets the flag back to false.
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showChangeAjuDialog = remember { mutableStateOf(false) }

    // State untuk dialog offline
    val showOfflineDialog = remember { mutableStateOf(false) }

    // Delegated reads of view-model state, so this composable recomposes whenever the profile, the
    // offline flag or the queue list changes.
    val userProfile by authViewModel.userProfile
    val isOfflineMode by authViewModel.isOfflineMode
    // Mengambil userQueues dari queueViewModel
    val userQueues by queueViewModel.userQueues

    // Filter spesifik untuk SMKHP dan CS (mengecualikan online)
    val activeQueue = userQueues.find {
        // The first match wins. Only a counter queue (SMKHP or Customer Service) whose details map
        // lacks a "typeOnline" key counts, so if several are active, the earliest one in
        // userQueues is shown.
        it.status == "active" &&
                (it.type == "SMKHP" || it.type == "Customer Service") &&
                !it.details.containsKey("typeOnline")
    }
    // Uses the same filter as activeQueue but with status "inactive". It fills the Customer
    // Service section below, so a queue with status "active" never appears there.
    val standbyQueue = userQueues.find {
        it.status == "inactive" &&
                (it.type == "SMKHP" || it.type == "Customer Service") &&
                !it.details.containsKey("typeOnline")
    }

    // Set only by the Firestore success callback below. It stays empty until that query returns,
    // so the PPL placeholder card shows in the meantime.
    var activePpls by remember { mutableStateOf<List<PplRequest>>(emptyList()) }

    // Drives the pull-to-refresh indicator and is written only inside refreshData's coroutine.
    val isRefreshing = remember { mutableStateOf(false) }
    // The scope is tied to this composable's lifetime, so a refresh still running when the screen
    // leaves composition is cancelled.
    val scope = rememberCoroutineScope()

    // A local function shared by the first-open effect and the pull-to-refresh callback, so both
    // follow the same offline check.
    fun refreshData() {
        // Cek koneksi, jika offline, tampilkan dialog
        if (isOfflineMode) {
            // When offline, no fetch is started and isRefreshing never turns true, so no spinner
            // appears; the dialog tells the user the shown data may be stale.
            showOfflineDialog.value = true
            return
        }
        scope.launch {
            isRefreshing.value = true
            // The finally block clears the indicator even if a fetch throws or the coroutine is
            // cancelled; without it, the spinner could stay on screen.
            try {
                // Profile first, then queues, in one coroutine. Both calls update the view-model
                // state read above, and that state is what recomposes the screen.
                authViewModel.fetchUserProfile()
                queueViewModel.refreshUserQueues()
            } finally {
                isRefreshing.value = false
            }
        }
    }

    // Refresh data sekali saat layar dibuka
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time the screen enters composition, not on every
        // recomposition.
        refreshData()
    }

    // Mengambil data PPL dari Firestore berdasarkan email user
    LaunchedEffect(userProfile) {
        // Keyed on the profile object, so the query runs again each time a new profile value
        // arrives, for example after refreshData fetches it. A null profile or a blank email skips
        // the query and leaves activePpls as it was.
        userProfile?.email?.let { email ->
            if (email.isNotBlank()) {
                // A one-time get rather than a live listener. Documents that convert to null are
                // dropped, only "menunggu" and "active" requests are kept, and sortedByDescending
                // puts the newest timestamp first, with a null timestamp at the end.
                Firebase.firestore.collection("PPL")
                    .whereEqualTo("email", email)
                    .get()
                    .addOnSuccessListener { documents ->
                        val allPpls = documents.mapNotNull { it.toObject(PplRequest::class.java) }
                        // Filter untuk menyertakan status 'menunggu' dan 'active', lalu urutkan
                        activePpls = allPpls
                            .filter { it.status == "menunggu" || it.status == "active" }
                            .sortedWith(TimestampDescendingComparator())
                    }
            }
        }
    }


    // Recomputed only when the name changes. It splits on single spaces, drops the blank pieces
    // left by repeated spaces, and joins the upper-cased first letter of up to two words: "ab cd
    // ef" gives "AC", a one-word name gives one letter, and a null or blank name gives "??".
    val initials = remember(userProfile?.nama) {
        val names = userProfile?.nama?.split(" ")
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        if (names.isEmpty()) {
            "??"
        } else {
            names.take(2).joinToString("") { it.first().toString().uppercase() }
        }
    }

    // A missing or blank NPWP counts as empty. The next line marks NPWP data invalid only when an
    // NPWP is present but the trader name or trader address is blank.
    val isNpwpEmpty = userProfile?.npwp.isNullOrBlank()
    // Logika untuk notifikasi NPWP tidak valid
    val isNpwpInvalid = !isNpwpEmpty && userProfile != null && (userProfile?.namaTrader.isNullOrBlank() || userProfile?.alamatTrader.isNullOrBlank())


    // --- Dialog untuk mode offline ---
    if (showOfflineDialog.value) {
        // Informational only: both OK and dismissing just clear the flag, and no retry is
        // attempted.
        AlertDialog(
            onDismissRequest = { showOfflineDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showOfflineDialog.value = false }) {
                    Text("OK")
                }
            },
            title = { Text("Mode Offline") },
            text = { Text("Saat ini Anda tidak terhubung ke internet. Informasi profil Anda mungkin tidak terbaru. Coba lagi saat Anda kembali online.") }
        )
    }

    if (showLogoutDialog.value) {
        // Confirm clears the flag, logs out, then navigates to Login with popUpTo(0) inclusive.
        // This empties the whole back stack, so Back cannot return to the profile after logout.
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog.value = false
                    authViewModel.logout()
                    // Navigasi ke Screen.Login, bersihkan seluruh back stack
                    navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                }) { Text("Ya, Logout") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog.value = false }) { Text("Batal") }
            },
            title = { Text("Konfirmasi Logout") },
            text = { Text("Apakah Anda yakin ingin keluar dari akun ini?") },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    if (showChangeAjuDialog.value) {
        // Confirm closes the dialog and navigates to the Customer Service registration route built
        // by createRoute() with no arguments; this composable itself changes no queue state.
        AlertDialog(
            onDismissRequest = { showChangeAjuDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showChangeAjuDialog.value = false
                    navController.navigate(Screen.CsRegistration.createRoute())
                }) {
                    Text("Ya, Lanjutkan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showChangeAjuDialog.value = false }) {
                    Text("Batal")
                }
            },
            title = { Text("Konfirmasi Ganti Nomor Aju") },
            text = { Text("Antrean pendaftaran Customer Service yang ada saat ini akan ditutup dan Anda akan diarahkan ke halaman pendaftaran ulang. Lanjutkan?") },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }

    // The top bar is wrapped in a white elevated surface, and the Scaffold's padding is passed to
    // the refresh box so content is not drawn under either bar.
    Scaffold(
        topBar = { Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, tonalElevation = 4.dp) { ProfileTopBar(navController) } },
        bottomBar = { ProfileBottomNavigation(navController) }
    ) { paddingValues ->
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = { refreshData() },
            modifier = Modifier.padding(paddingValues)) {
            // The column must scroll for the pull gesture to work: PullToRefreshBox reacts to
            // nested-scroll events, so pulling down starts a refresh only when the column is
            // already at its top.
            Column(
                // Padding samping 16.dp
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).verticalScroll(scrollState),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                // Avatar
                Surface(
                    modifier = Modifier.size(100.dp).border(4.dp, SegmentedColor, CircleShape).clip(CircleShape),
                    color = SegmentedColor,
                    contentColor = ActiveBlue
                ) {
                    // The initials are centred inside the 100.dp circular avatar, whose border and
                    // fill share one colour.
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = initials,
                            fontFamily = Poppins,
                            fontWeight = FontWeight.Bold,
                            fontSize = 40.sp
                        )
                    }
                }
                // The name and email below fall back to placeholder text while userProfile is
                // null, for example before the first fetch completes.
                Spacer(modifier = Modifier.height(16.dp))
                // Nama & Email
                Text(
                    text = userProfile?.nama ?: "Nama Pengguna",
                    fontFamily = Poppins,
                    fontWeight = FontWeight.Bold,
                    fontSize = 24.sp,
                    color = Color.Black
                )
                Text(
                    text = userProfile?.email ?: "email@gmail.com",
                    fontFamily = Poppins,
                    fontSize = 14.sp,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(32.dp))

                // --- Informasi Profil ---
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    ProfileInfoColumn(authViewModel.userProfile)(this)
                    Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
                        // A missing status value shows "-" instead of an empty line.
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 8.dp),
                            color = Color(0xFFE0E0E0)
                        )
                        ProfileInfoItem("Status Akun", userProfile?.status ?: "-")
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))

                // --- Notifikasi NPWP ---
                when {
                    // Branches are checked in order, so an empty NPWP shows only the "not
                    // completed" banner. The trader-data banner appears only when an NPWP is
                    // present; with neither condition, no banner and no extra spacer is drawn.
                    isNpwpEmpty -> {
                        NPWPStatusInfo(
                            message = "NPWP belum dilengkapi. Silakan lengkapi di halaman profil.",
                            backgroundColor = Color(0xFFFFFBEB),
                            contentColor = Color(0xFFB45309),
                            borderColor = Color(0xFFFBBF24)
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                    isNpwpInvalid -> { // Notifikasi data NPWP tidak lengkap
                        NPWPStatusInfo(
                            message = "Data Trader pada NPWP Anda tidak lengkap. Harap lengkapi di portal DJP.",
                            backgroundColor = Color(0xFFFFFBEB),
                            contentColor = Color(0xFFB45309),
                            borderColor = Color(0xFFFBBF24)
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }

                // --- Antrean Aktif ---
                Text(
                    text = "Antrean SMKHP",
                    fontFamily = Poppins,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = Color.Black,
                    modifier = Modifier.align(Alignment.Start)
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The Elvis-run pair draws the placeholder card whenever no matching active queue
                // exists. The trailing empty lambda gives QueueInfoCard a no-op action.
                activeQueue?.let {
                    QueueInfoCard(
                        queue = it,
                        navController = navController,
                    ) {}
                } ?: run {
                    // Card placeholder jika tidak ada antrean aktif
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text(
                                "Belum memiliki antrean aktif",
                                modifier = Modifier.padding(32.dp),
                                color = Color.Gray,
                                textAlign = TextAlign.Center,
                                fontFamily = Poppins
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))

                // --- Antrean Standby ---
                Text(
                    text = "Antrean Customer Service",
                    fontFamily = Poppins,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = Color.Black,
                    modifier = Modifier.align(Alignment.Start)
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Same pattern as the active section, driven by standbyQueue. Only queues with
                // status "inactive" reach this card.
                standbyQueue?.let { // Menampilkan antrean standby
                    QueueInfoCard(
                        queue = it,
                        navController = navController,
                    ) {}
                } ?: run {
                    // Card placeholder jika tidak ada antrean standby
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text(
                                "Belum memiliki antrean customer service",
                                modifier = Modifier.padding(32.dp),
                                color = Color.Gray,
                                textAlign = TextAlign.Center,
                                fontFamily = Poppins
                            )
                        }
                    }
                }


                Spacer(modifier = Modifier.height(32.dp))

                // --- Antrean PPL ---
                Text(
                    text = "Antrean PPl",
                    fontFamily = Poppins,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    color = Color.Black,
                    modifier = Modifier.align(Alignment.Start)
                )
                Spacer(modifier = Modifier.height(12.dp))
                // One card per PPL request, in the newest-first order set by the Firestore
                // callback, each followed by a 12.dp gap.
                if (activePpls.isNotEmpty()) {
                    activePpls.forEach { ppl ->
                        PplInfoCard(
                            pplRequest = ppl,
                            navController = navController
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                } else {
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Text(
                            "Belum memiliki antrean PPL",
                            modifier = Modifier.fillMaxWidth().padding(24.dp),
                            color = Color.Gray,
                            textAlign = TextAlign.Center,
                            fontFamily = Poppins
                        )
                    }
                }
                Spacer(modifier = Modifier.height(32.dp))

                // --- Tombol Aksi ---
                // Tombol Ganti Nomor Aju hanya muncul jika ada antrean SMKHP aktif atau profil berstatus Customer Service
                if (activeQueue != null || userProfile?.status == "Customer Service") {
                    // The target is fixed at 1f, so the scale stays at full size. The button
                    // appears when there is an active counter queue or when the profile status is
                    // exactly "Customer Service".
                    val buttonScale by animateFloatAsState(targetValue = 1f, label = "button_scale")
                    Button(
                        onClick = { showChangeAjuDialog.value = true },
                        modifier = Modifier.fillMaxWidth().scale(buttonScale),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ActiveBlue)
                    ) {
                        Icon(Icons.Default.ChangeCircle, contentDescription = "Ganti Aju")
                        Spacer(Modifier.width(8.dp))
                        Text("Ganti Nomor Aju", fontFamily = Poppins, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // This button only opens the confirmation dialog; the actual logout and navigation
                // happen in that dialog's confirm button.
                Button(
                    onClick = { showLogoutDialog.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) {
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout")
                    Spacer(Modifier.width(8.dp))
                    Text("Logout", fontFamily = Poppins, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
/**
 * Card for one PPL request. Status "active" gets green tones and the label "Aktif"; every other
 * status, including "menunggu", gets amber tones and "Menunggu Persetujuan". Tapping anywhere on
 * the card navigates to the PPL waiting route built from the request's ticket number.
 */
@Composable
internal fun PplInfoCard(navController: NavController, pplRequest: PplRequest) {
    val cardColor = if (pplRequest.status == "active") Color(0xFFEAFBF3) else Color(0xFFFFFBEA)
    val statusColor = if (pplRequest.status == "active") Color(0xFF3BA972) else Color(0xFFF0A500)
    val statusText = if (pplRequest.status == "active") "Aktif" else "Menunggu Persetujuan"

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { navController.navigate(Screen.PplWaiting.createRoute(pplRequest.ticketNumber)) },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("PENGAJUAN UJI LAB", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(pplRequest.ticketNumber, color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The badge background is the status colour at 15% alpha, giving a light tint of
                // the same hue as the badge text.
                Surface(shape = RoundedCornerShape(8.dp), color = statusColor.copy(alpha = 0.15f)) {
                    ProfileStatusBadge(statusText, statusColor)
                }
            }
            // The trailing arrow is decorative; the whole card is clickable, not just this icon.
            Icon(
                Icons.AutoMirrored.Filled.ArrowForwardIos,
                contentDescription = "Lihat Detail",
                modifier = Modifier.size(16.dp),
                tint = Color.Gray
            )
        }
    }
}

/**
 * Shows one aju number with its expiry. parseAjuDate's result drives three derived values that
 * pick the card colours, the header text, whether the edit button appears, and a closing warning
 * line. onChangeAjuClicked is invoked only from the edit button.
 */
@Composable
fun AjuInfoCard(ajuItem: NoAjuItem, onChangeAjuClicked: () -> Unit) {
    // Parsing runs again only when the expiry string changes.
    val expiredDate = remember(ajuItem.expiredAju) { parseAjuDate(ajuItem.expiredAju) }

    // State untuk status aju
    val (isAjuExpired, isAjuExpiringSoon, daysUntilExpiration) = remember(expiredDate) {
        // Keyed on expiredDate only, so the current time is read once. The flags keep their values
        // while the card stays composed with the same date. An unparseable expiry counts as
        // neither expired nor expiring, with -1 days.
        if (expiredDate == null) {
            Triple(false, false, -1L)
        } else {
            // Milliseconds left until expiry; zero or a negative value means the number has
            // expired.
            val diff = expiredDate.time - Date().time
            // toDays truncates toward zero: 3.5 days left gives 3, 10 hours gives 0, and 7 days 23
            // hours gives 7, which still counts as expiring soon.
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            // Expiring soon requires a positive remainder and at most 7 whole days, so an expired
            // number is never also flagged as expiring.
            Triple(diff <= 0, diff > 0 && days <= 7, days)
        }
    }

    // Expired red takes priority over expiring-soon orange, with green as the default. The icon
    // and text colours below follow the same order, falling back to transparent and black.
    val cardColor = when {
        isAjuExpired -> Color(0xFFFFCDD2)
        isAjuExpiringSoon -> Color(0xFFFFE0B2)
        else -> Color(0xFFE8F5E9)
    }

    val iconColor = when {
        isAjuExpired -> Color(0xFFC62828)
        isAjuExpiringSoon -> Color(0xFFEF6C00)
        else -> Color.Transparent
    }

    val textColor = when {
        isAjuExpired -> Color(0xFFC62828)
        isAjuExpiringSoon -> Color(0xFFEF6C00)
        else -> Color.Black
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor)
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            // Header notifikasi jika mendekati kedaluwarsa atau sudah kedaluwarsa
            if (isAjuExpired) {
                // Header for an expired number, with an error icon; the edit button below is
                // hidden in this state.
                Row(modifier = Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Error, "Error", tint = iconColor)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Nomor Aju Kedaluwarsa", fontWeight = FontWeight.Bold, color = textColor)
                }
            } else if (isAjuExpiringSoon) {
                // The label shows the truncated day count. With 3.5 days left, days is 3 and the
                // text reads "Akan berakhir dalam 3 hari"; 0 days reads "hari ini" and 1 day reads
                // "besok".
                val text = when {
                    daysUntilExpiration < 0 -> "Nomor Aju Kedaluwarsa"
                    daysUntilExpiration == 0L -> "Akan berakhir hari ini"
                    daysUntilExpiration == 1L -> "Akan berakhir besok"
                    else -> "Akan berakhir dalam $daysUntilExpiration hari"

                }
                Row(modifier = Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {


                    Icon(Icons.Default.Warning, "Warning", tint = iconColor)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text, fontWeight = FontWeight.Bold, color = textColor)

                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ProfileInfoItem("Nomor Aju", ajuItem.noAju)
                // Tampilkan tombol hanya jika belum kedaluwarsa
                if (!isAjuExpired) {
                    // The edit button is hidden once the number has expired, so onChangeAjuClicked
                    // cannot fire for an expired number.
                    IconButton(onClick = onChangeAjuClicked) { Icon(Icons.Default.Edit, "Ganti No. Aju") }
                }
            }
            // The expiry line is shown only when parsing succeeded. It is formatted with the full
            // month name in the device's default locale.
            expiredDate?.let { ProfileInfoItem("Tanggal Kadaluarsa", SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault()).format(it)) }

            // The closing warning line uses the same red as the header and appears only in the
            // expired state.
            if (isAjuExpired) {
                Text(
                    "Nomor Aju ini sudah tidak dapat digunakan untuk mendaftar antrian.",
                    fontSize = 12.sp,
                    color = textColor,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}


/**
 * Draws a bold "label :" line above its value, with 8.dp vertical padding. It is shared by the
 * profile card and AjuInfoCard.
 */
@Composable
fun ProfileInfoItem(label: String, value: String) {
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(text = "$label :", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color.Black)
        Text(
            text = value,
            fontSize = 16.sp,
            color = Color.Black
        )
    }
}

/**
 * Four fixed tabs. Each tab is highlighted when the controller's current route equals that
 * Screen's route. Each click calls navigate with default options, so every tap, including one on
 * the current tab, adds a back-stack entry.
 */
@Composable
fun ProfileBottomNavigation(navController: NavController) {
    NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
        // Read directly from the controller rather than from observed back-stack state, so the
        // highlight reflects the destination current at this bar's last composition.
        val currentRoute = navController.currentDestination?.route
        // One colour set reused by all four items, so selected and unselected tabs look the same
        // across the bar.
        val navColors = NavigationBarItemDefaults.colors(
            selectedIconColor = ActiveBlue,
            selectedTextColor = ActiveBlue,
            indicatorColor = SegmentedColor,
            unselectedIconColor = Color.Gray,
            unselectedTextColor = Color.Gray
        )

        NavigationBarItem(
            selected = currentRoute == Screen.Dashboard.route,
            onClick = { navController.navigate(Screen.Dashboard.route) },
            icon = { Icon(Icons.Default.Home, contentDescription = "Dashboard") },
            label = { Text("Dashboard", fontFamily = Poppins) },
            colors = navColors
        )
        NavigationBarItem(
            selected = currentRoute == Screen.Queue.route,
            onClick = { navController.navigate(Screen.Queue.route) },
            icon = { Icon(Icons.AutoMirrored.Filled.Assignment, contentDescription = "Antrean") },
            label = { Text("Antrean", fontFamily = Poppins) },
            colors = navColors
        )
        NavigationBarItem(
            selected = currentRoute == Screen.Draft.route,
            onClick = { navController.navigate(Screen.Draft.route) },
            icon = { Icon(Icons.Default.Save, contentDescription = "Draft") },
            label = { Text("Draft", fontFamily = Poppins) },
            colors = navColors
        )
        NavigationBarItem(
            selected = currentRoute == Screen.Profile.route,
            onClick = { navController.navigate(Screen.Profile.route) },
            icon = { Icon(Icons.Default.Person, contentDescription = "Profil") },
            label = { Text("Profil", fontFamily = Poppins) },
            colors = navColors
        )
    }
}
