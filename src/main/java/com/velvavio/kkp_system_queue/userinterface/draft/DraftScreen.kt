/*
 * Lists the user's queue entries, saved drafts and lab sample tests in four sections, and a
 * segmented filter shows or hides each section. The screen reads userQueues, historyQueues,
 * localDrafts and userProfile from QueueViewModel and AuthViewModel as Compose state, so any
 * change there recomposes it and rebuilds the derived lists. Lab-type entries become LabTestData
 * rows, and all other entries are merged with unrated history. That merged list is then split into
 * online and physical entries by whether a typeOnline detail key is present. Every entry is drawn
 * by DraftMainCard, an expandable card whose action button navigates to a route chosen from the
 * entry's status, type and draft role, and DraftBottomNavigation supplies the tab bar.
 */
package com.velvavio.kkp_system_queue.userinterface.draft

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DraftScreen(
    navController: NavController,
    viewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    // Reading these delegated properties subscribes this composable to the view models' state, so
    // every update recomposes the screen and recomputes the lists derived below.
    val userQueues by viewModel.userQueues
    val localDrafts by viewModel.localDrafts
    val userProfile by authViewModel.userProfile
    val historyQueues by viewModel.historyQueues

    // remember is keyed on both source lists, so lab rows are rebuilt only when userQueues or
    // historyQueues changes, not when the filter changes. The two sources accept different type
    // strings: active queues match LAB, LabOc or Laboratorium, while history matches LAB, LabOc,
    // Laboratorium (how historyLab rows are stored), historyLab or historyOC.
    val userLabTests = remember(userQueues, historyQueues) {
        // namaSampel and selectedTests are read from details, where QueueViewModel also puts those
        // a LAB or LabOc test keeps at its document's top level. Missing ones become empty
        // strings, so a card never receives null text; in this branch isOc is true only for the
        // LabOc type.
        val activeAndDrafted = userQueues.filter { 
            val type = it.type
            type == "LAB" || type == "LabOc" || type == "Laboratorium"
        }.map { queue ->
            LabTestData(
                lpp = queue.token,
                namaSampel = queue.details["namaSampel"]?.toString() ?: "",
                selectedTests = queue.details["selectedTests"]?.toString() ?: "",
                status = queue.status,
                timestamp = queue.timestamp,
                isOc = queue.type == "LabOc",
                rating = queue.rating
            )
        }
        
        // Peta tambahan dari riwayat yang belum dirating untuk bagian Draf/Aktif
        val unratedHistory = historyQueues.filter { 
            // Only history rows with rating 0 are kept, so a finished lab test stays listed until
            // it is rated. Both LabOc and historyOC mark a row as OC. Active rows come first in
            // the concatenation below, so when a token appears in both lists, distinctBy keeps the
            // active copy, and the merged rows are then ordered newest first by timestamp.
            val type = it.type
            (type == "LAB" || type == "LabOc" || type == "Laboratorium" || type == "historyLab" || type == "historyOC") && it.rating == 0
        }.map { queue ->
            LabTestData(
                lpp = queue.token,
                namaSampel = queue.details["namaSampel"]?.toString() ?: "",
                selectedTests = queue.details["selectedTests"]?.toString() ?: "",
                status = queue.status,
                timestamp = queue.timestamp,
                isOc = queue.type == "LabOc" || queue.type == "historyOC",
                rating = queue.rating
            )
        }
        
        // Gabungkan dan hapus duplikat berdasarkan token LPP
        (activeAndDrafted + unratedHistory)
            .distinctBy { it.lpp }
            .sortedByDescending { it.timestamp }
    }

    // These are the unrated history rows of every non-lab type, the complement of the lab history
    // filter above. For example, an SMKHP history row with rating 0 lands here, while the same row
    // with rating 4 is not shown anywhere on this screen.
    val unratedHistoryQueues = remember(historyQueues) {
        historyQueues.filter { 
            val type = it.type
            it.rating == 0 && (type != "LAB" && type != "LabOc" && type != "Laboratorium" && type != "historyLab" && type != "historyOC")
        }
    }

    LaunchedEffect(userProfile) {
    }

    // This list is not wrapped in remember, so it is recomputed on every recomposition, including
    // each filter tap. Active entries precede history in the concatenation, so if token A12 is
    // both active and in unrated history, one card is shown, carrying the active entry's status.
    val allQueues = (userQueues.filter { 
        val type = it.type
        type != "LAB" && type != "LabOc" && type != "Laboratorium"
    } + unratedHistoryQueues).distinctBy { it.token }.sortedByDescending { it.timestamp }
    
    // Online and physical entries are split only by the presence of the typeOnline key, regardless
    // of queue type, so each entry of allQueues lands in exactly one of the two sections.
    val onlineQueues = allQueues.filter { queue -> queue.details.containsKey("typeOnline") }
    
    // Filter kolom Aktif: Buang antrean Selesai yang sudah dirating
    val regularQueues = allQueues.filter { queue -> !queue.details.containsKey("typeOnline") && !(queue.status == "Selesai" && queue.rating != 0) }
    // A lab test is hidden only when it is both Selesai and already rated. A Selesai test with
    // rating 0 stays so its card can offer the rating action, and any other status is shown
    // whatever its rating.
    val activeLabTests = userLabTests.filter { !(it.status == "Selesai" && it.rating != 0) }

    // The index is positional. It must agree with the order of filterOptions, with the index
    // checks guarding each section, and with isCurrentFilterEmpty. Plain remember keeps the value
    // across recompositions but not once the screen leaves composition.
    var selectedFilterIndex by remember { mutableIntStateOf(0) } // 0: Semua, 1: Online, 2: Fisik, 3: Draf, 4: Lab
    val filterOptions = listOf("Semua", "Online", "Fisik", "Draft", "Lab")

    // Scaffold hands the bar heights in as paddingValues, and the content column applies them
    // before its own horizontal padding, so cards never sit under the bars.
    Scaffold(
        topBar = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                tonalElevation = 0.dp
            ) {
                DraftTopContent(
                    navController = navController
                )
            }
        },
        bottomBar = {
            DraftBottomNavigation(
                navController = navController
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "Daftar & Draft",
                color = Color.Black,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(20.dp))

            // One button per label. Passing index and count to itemShape rounds only the outer
            // ends of the row, and a tap only updates selectedFilterIndex, which recomposes the
            // section guards below.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                filterOptions.forEachIndexed { index, label ->
                    SegmentedButton(
                        selected = selectedFilterIndex == index,
                        onClick = { selectedFilterIndex = index },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = filterOptions.size),
                        colors = SegmentedButtonDefaults.colors(
                            activeContainerColor = Color(0xFF2057A6),
                            activeContentColor = Color.White
                        )
                    ) {
                        Text(label)
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // --- LAYANAN ONLINE ---
            if (onlineQueues.isNotEmpty() && (selectedFilterIndex == 0 || selectedFilterIndex == 1)) {
                Text(
                    text = "Pelayanan Online",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The typeOnline detail picks the card's palette and title. CS gets its own pair,
                // and every other value, including a missing key read as an empty string, gets the
                // SMKHP Online styling.
                onlineQueues.forEach { queue ->
                    val typeOnline = queue.details["typeOnline"]?.toString() ?: ""
                    val isCs = typeOnline == "CS"
                    // Only Selesai with rating 0 counts as finished here. Any other Selesai entry
                    // falls through to the status checks below and gets the progress button.
                    val isSelesai = (queue.status == "Selesai" && queue.rating == 0)
                    
                    // Warna: indigo untuk CS, hijau untuk lainnya
                    val (cardBg, badgeBg, btnBg) = if (isCs)
                        Triple(Color(0xFFE8EAF6), Color(0xFFC5CAE9), Color(0xFF3F51B5)) // Indigo
                    else
                        Triple(Color(0xFFE8F5E9), Color(0xFFC8E6C9), Color(0xFF2E7D32)) // Hijau
                    
                    // The list is mutable so the type-specific line and the date lines can be
                    // appended in display order. CS shows kebutuhan, every other type shows noAju,
                    // and an absent key prints as -.
                    val items = mutableListOf(
                        "Token: ${queue.token}",
                        "Tipe: $typeOnline"
                    )
                    if (isCs) {
                        items.add("Kebutuhan: ${queue.details["kebutuhan"]?.toString() ?: "-"}")
                    } else {
                        items.add("No. Aju: ${queue.details["noAju"]?.toString() ?: "-"}")
                    }
                    // The date falls back from tanggal to tanggalRegistrasi and then to -, so
                    // whichever of the two keys the entry carries is displayed.
                    val tanggalValue = queue.details["tanggal"]?.toString()
                        ?: queue.details["tanggalRegistrasi"]?.toString()
                        ?: "-"
                    items.add("Tanggal: $tanggalValue")
                    // The timestamp is passed to Date as epoch milliseconds and formatted with the
                    // default locale and time zone. A fresh formatter is created for each card.
                    items.add("Waktu: ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(queue.timestamp))}")

                    DraftMainCard(
                        title = if (isCs) "Customer Service Online" else "SMKHP Online",
                        status = if (isSelesai) "SELESAI" else if (queue.status == "Menunggu") "MENUNGGU" else "AKTIF",
                        cardColor = cardBg,
                        statusColor = badgeBg,
                        buttonColor = btnBg,
                        buttonText = if (isSelesai) "Beri Rating" else "Lihat Progres Online",
                        items = items,
                        onAction = {
                            if (isSelesai) {
                                // The rating route is built from the entry's own type string and
                                // token.
                                navController.navigate(Screen.Rating.createRoute(queue.type, queue.token))
                            } else {
                                // An unfinished online entry opens the online progress route keyed
                                // by token alone.
                                navController.navigate(Screen.OnlineProcess.createRoute(queue.token))
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
                Spacer(modifier = Modifier.height(8.dp))
            }


            // --- LAYANAN FISIK (QUEUES) ---
            if (regularQueues.isNotEmpty() && (selectedFilterIndex == 0 || selectedFilterIndex == 2)) {
                Text(
                    text = "Antrian Terdaftar",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The palette comes from queue.type. Types other than SMKHP and Customer Service
                // fall back to the grey triple.
                regularQueues.forEach { queue ->
                    val isInactive = queue.status == "inactive"
                    val isSelesai = (queue.status == "Selesai" && queue.rating == 0)
                    
                    val (cardBg, badgeBg, btnBg) = when (queue.type) {
                        "SMKHP" -> Triple(Color(0xFFE3F2FD), Color(0xFFBBDEFB), Color(0xFF1976D2))
                        "Customer Service" -> Triple(Color(0xFFE0F2F1), Color(0xFFB2DFDB), Color(0xFF00796B))
                        else -> Triple(Color(0xFFF5F5F5), Color(0xFFE0E0E0), Color(0xFF757575))
                    }

                    // Precedence is Selesai with rating 0, then inactive, then everything else.
                    // For example, status inactive shows MENUNGGU, grey card colors and a Lihat QR
                    // Code button, overriding the type palette. A Selesai entry with rating 0
                    // shows SELESAI and Beri Rating whatever its type.
                    DraftMainCard(
                        title = "Antrian ${queue.type}",
                        status = if (isSelesai) "SELESAI" else if (isInactive) "MENUNGGU" else "AKTIF",
                        cardColor = if (isInactive) Color(0xFFF5F5F5) else cardBg,
                        statusColor = if (isInactive) Color(0xFFE0E0E0) else badgeBg,
                        buttonColor = if (isInactive) Color(0xFF00695C) else btnBg,
                        buttonText = if (isSelesai) "Beri Rating" else if (isInactive) "Lihat QR Code" else "Lihat Status",
                        items = listOf(
                            "Token: ${queue.token}",
                            "Status: ${queue.subStatus}",
                            "Waktu: ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(queue.timestamp))}"
                        ),
                        onAction = {
                            if (isSelesai) {
                                navController.navigate(Screen.Rating.createRoute(queue.type, queue.token))
                            } else {
                                // An inactive entry goes to QueueConfirmation and any other
                                // unfinished entry goes to QueueWaiting, both with the entry's
                                // type and token.
                                if (isInactive) {
                                    navController.navigate(Screen.QueueConfirmation.createRoute(queue.type, queue.token))
                                } else {
                                    navController.navigate(Screen.QueueWaiting.createRoute(queue.type, queue.token))
                                }
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // --- DRAFT LOKAL (LOCAL DRAFTS) ---
            if (localDrafts.isNotEmpty() && (selectedFilterIndex == 0 || selectedFilterIndex == 3)) {
                Text(
                    text = "Draft Tersimpan",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Each draft stores its form fields as a JSON string in detailsJson. That string
                // is parsed again for every draft on each recomposition, both to build the summary
                // lines and to read the role that picks the resume route.
                localDrafts.forEach { draft ->
                    val draftItems = mutableListOf<String>()
                    // role stays null when parsing fails or the key is absent. A null role sends
                    // lab drafts to the general sample registration route below.
                    var role: String? = null
                    
                    // The palette is chosen by draft type, with grey for any type not listed.
                    val (cardBg, badgeBg, btnBg) = when (draft.type) {
                        "Customer Service" -> Triple(Color(0xFFFFF3E0), Color(0xFFFFE0B2), Color(0xFFE65100))
                        "SMKHP" -> Triple(Color(0xFFFFF9C4), Color(0xFFFFF176), Color(0xFFFBC02D))
                        "Laboratorium" -> Triple(Color(0xFFE0F7FA), Color(0xFFB2EBF2), Color(0xFF0097A7))
                        "LabOc" -> Triple(Color(0xFFF3E5F5), Color(0xFFE1BEE7), Color(0xFF7B1FA2))
                        else -> Triple(Color(0xFFF5F5F5), Color(0xFFE0E0E0), Color(0xFF757575))
                    }

                    // A malformed detailsJson makes the JSONObject constructor throw. The catch
                    // turns that into a single error line, and the saved-time line below is still
                    // added, so one bad draft cannot break the list.
                    try {
                        val json = JSONObject(draft.detailsJson)
                        role = json.optString("role", null)
                        // A draft type outside these branches adds no detail lines, so its card
                        // shows only the saved time.
                        when (draft.type) {
                            "Customer Service" -> {
                                // The complaint is cut to its first 20 characters and always
                                // followed by an ellipsis, even when it is shorter. For example, a
                                // 5-character keluhan prints as those 5 characters plus ...
                                draftItems.add("Keluhan: ${json.optString("keluhan", "-").take(20)}...")
                                draftItems.add("Tanggal: ${json.optString("tanggal", "-")}")
                            }
                            "SMKHP" -> {
                                draftItems.add("No. SMKHP: ${json.optString("noSmkhp", "-")}")
                                draftItems.add("Tanggal: ${json.optString("tanggal", "-")}")
                            }
                            "Laboratorium", "LabOc" -> {
                                draftItems.add("Sampel: ${json.optString("namaSampel", "-")}")
                                draftItems.add("Tanggal: ${json.optString("tanggal", "-")}")
                            }
                        }
                    } catch (e: Exception) {
                        draftItems.add("Gagal memuat detail draf")
                    }
                    
                    // The saved-time line is appended last in every case, whether parsing
                    // succeeded or failed.
                    draftItems.add("Disimpan: ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(draft.timestamp))}")

                    // Draft cards are the only cards given onDelete, so only they show the delete
                    // icon. Deleting calls deleteLocalDraft with the draft token and does not
                    // navigate.
                    DraftMainCard(
                        title = "Draft ${draft.type}",
                        status = "DRAFT",
                        cardColor = cardBg,
                        statusColor = badgeBg,
                        buttonColor = btnBg,
                        buttonText = "Lanjutkan Draft",
                        items = draftItems,
                        onDelete = { viewModel.deleteLocalDraft(draft.token) },
                        onAction = {
                            val route = when(draft.type) {
                                "Laboratorium" -> {
                                    // Both lab draft types resume by role rather than by type.
                                    // Role Official Control opens the OC registration with the
                                    // draft token, and any other role, including null, opens the
                                    // general sample registration route, which carries no token.
                                    // Types without a branch map to an empty route, which the
                                    // isNotEmpty check skips, so tapping does nothing.
                                    if (role == "Official Control") {
                                        Screen.LabRegistrationOC.createRoute(draft.token)
                                    } else {
                                        Screen.LabUjiSampelRegistration.route
                                    }
                                }
                                "Customer Service" -> Screen.CsRegistration.createRoute(draft.token)
                                "LabOc" -> {
                                    // LabOc follows the same role rule, so a LabOc draft without
                                    // the Official Control role also opens the general route.
                                    if (role == "Official Control") {
                                        Screen.LabRegistrationOC.createRoute(draft.token)
                                    } else {
                                        Screen.LabUjiSampelRegistration.route
                                    }
                                }
                                "SMKHP" -> Screen.SmkhpRegistration.createRoute(draft.token)
                                else -> ""
                            }
                            if (route.isNotEmpty()) navController.navigate(route)
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }

            // --- UJI SAMPEL AKTIF (LABORATORIUM) ---
            if (activeLabTests.isNotEmpty() && (selectedFilterIndex == 0 || selectedFilterIndex == 4)) {
                Text(
                    text = "Uji Sampel Aktif",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(8.dp))
                // While a test is unfinished, its badge shows the raw status uppercased in the
                // default locale.
                activeLabTests.forEach { labTest ->
                    val isSelesai = (labTest.status == "Selesai" && labTest.rating == 0)
                    
                    // isOc alone picks the OC or general palette and title.
                    val (cardBg, badgeBg, btnBg) = if (labTest.isOc)
                        Triple(Color(0xFFF3E5F5), Color(0xFFE1BEE7), Color(0xFF7B1FA2)) // Ungu
                    else
                        Triple(Color(0xFFF1F8E9), Color(0xFFDCEDC8), Color(0xFF689F38)) // Hijau
                    
                    DraftMainCard(
                        title = if (labTest.isOc) "Uji Sampel OC" else "Uji Sampel Umum",
                        status = if (isSelesai) "SELESAI" else labTest.status.toString().uppercase(Locale.getDefault()),
                        cardColor = cardBg,
                        statusColor = badgeBg,
                        buttonColor = btnBg,
                        buttonText = if (isSelesai) "Beri Rating" else "Lihat Progres",
                        items = listOf(
                            "ID NPP: ${labTest.lpp}",
                            "Sampel: ${labTest.namaSampel}",
                            "Jenis Uji: ${labTest.selectedTests}",
                            "Status: ${labTest.status}"
                        ),
                        onAction = {
                            if (isSelesai) {
                                // The rating route needs a type string, so it is rebuilt from
                                // isOc: LabOc for OC tests and Laboratorium otherwise, even when
                                // the row came from a history type such as historyLab.
                                val type = if (labTest.isOc) "LabOc" else "Laboratorium"
                                navController.navigate(Screen.Rating.createRoute(type, labTest.lpp))
                            } else {
                                // The progress route receives the LPP token and the OC flag
                                // instead of a type string.
                                navController.navigate(Screen.LabUjiSampelProgress.createRoute(labTest.lpp, labTest.isOc))
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // --- EMPTY STATE ---
            val isCurrentFilterEmpty = when(selectedFilterIndex) {
                // Each section draws only when its list is non-empty, so these checks mirror the
                // guards above. The all filter is empty only when all four lists are. For example,
                // with one local draft and nothing else, filter 0 shows that draft and no message,
                // while filter 1 shows the category message.
                0 -> onlineQueues.isEmpty() && regularQueues.isEmpty() && localDrafts.isEmpty() && activeLabTests.isEmpty()
                1 -> onlineQueues.isEmpty()
                2 -> regularQueues.isEmpty()
                3 -> localDrafts.isEmpty()
                4 -> activeLabTests.isEmpty()
                else -> true
            }

            // The wording depends on whether the all filter is selected or a single category is.
            if (isCurrentFilterEmpty) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (selectedFilterIndex == 0) "Belum ada draft atau antrian terdaftar." else "Tidak ada data untuk kategori ini.",
                        color = Color.Gray
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

@Composable
private fun DraftTopContent(
    navController: NavController
) {
}

/**
 * Expandable card shared by every section. A tap anywhere on it toggles isExpanded, which swaps
 * the hint line for the item lines and the action button. All texts, colors, items and callbacks
 * come from the caller, so the differences between sections live entirely in the arguments.
 * onDelete and onAction are optional, and their controls are left out when null.
 */
@Composable
fun DraftMainCard(
    title: String,
    status: String,
    cardColor: Color,
    statusColor: Color,
    buttonColor: Color,
    buttonText: String,
    items: List<String>,
    onDelete: (() -> Unit)? = null,
    onAction: (() -> Unit)? = null
) {
    // Every card starts collapsed and keeps its own state across recompositions. Nothing outside
    // the card can open or close it.
    var isExpanded by remember { mutableStateOf(false) }

    // animateContentSize animates the card's height when the hint and details swap. The clickable
    // covers the whole card, but a tap consumed by the inner delete or action button does not
    // toggle it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .clickable { isExpanded = !isExpanded },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor)
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge text is always white on statusColor, whatever color the caller passes.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = statusColor
                ) {
                    Text(
                        text = status,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
                // SpaceBetween pushes the delete icon to the far right. Without onDelete, the
                // badge sits alone at the start of the row.
                if (onDelete != null) {
                    IconButton(onClick = onDelete, modifier = Modifier.size(24.dp)) {
                        Icon(
                            Icons.Default.Delete,
                            contentDescription = null,
                            tint = Color.Gray,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )

            // The hint appears only while collapsed, so expanding replaces it with the detail
            // column.
            if (!isExpanded) {
                Text(
                    text = "Klik untuk melihat detail...",
                    fontSize = 13.sp,
                    color = Color.Gray,
                )
            }

            // expandVertically and shrinkVertically animate the detail column itself, while
            // animateContentSize on the card handles the card's overall resize.
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                Column {
                    Spacer(modifier = Modifier.height(8.dp))
                    items.forEach { item ->
                        Text(
                            text = item,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black
                        )
                    }
                    // Without onAction, neither the button nor its spacer is drawn, so buttonText
                    // and buttonColor go unused.
                    if (onAction != null) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(
                            onClick = onAction,
                            colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                text = buttonText,
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Bottom tabs for the main screens. Each tab other than Antrian calls navigate with no navigation
 * options, so every tap adds that destination to the back stack.
 */
@Composable
fun DraftBottomNavigation(navController: NavController) {
    // currentDestination is a plain property read once per composition, not observed state.
    // Highlighting therefore reflects the destination at the moment this bar was composed, and a
    // tab is selected only when its route string matches exactly.
    val currentDestination = navController.currentDestination
    NavigationBar(
        containerColor = Color.White,
        tonalElevation = 8.dp
    ) {
        NavigationBarItem(
            selected = currentDestination?.route == Screen.Dashboard.route,
            onClick = { navController.navigate(Screen.Dashboard.route) },
            icon = { Icon(Icons.Default.Home, contentDescription = "Beranda") },
            label = { Text("Beranda") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF2057A6),
                selectedTextColor = Color(0xFF2057A6),
                indicatorColor = Color(0xFFD1E4FF),
                unselectedIconColor = Color.Gray,
                unselectedTextColor = Color.Gray
            )
        )
        NavigationBarItem(
            selected = currentDestination?.route == Screen.Queue.route,
            onClick = { navController.navigate(Screen.Queue.route) },
            icon = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Layanan") },
            label = { Text("Layanan") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF2057A6),
                selectedTextColor = Color(0xFF2057A6),
                indicatorColor = Color(0xFFD1E4FF),
                unselectedIconColor = Color.Gray,
                unselectedTextColor = Color.Gray
            )
        )
        // The click handler is empty, so tapping this tab never navigates or adds an entry to the
        // back stack.
        NavigationBarItem(
            selected = true, // Always selected on this screen
            onClick = { /* Already here */ },
            icon = { Icon(Icons.Default.DateRange, contentDescription = "Antrian") },
            label = { Text("Antrian") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF2057A6),
                selectedTextColor = Color(0xFF2057A6),
                indicatorColor = Color(0xFFD1E4FF),
                unselectedIconColor = Color.Gray,
                unselectedTextColor = Color.Gray
            )
        )
        NavigationBarItem(
            selected = currentDestination?.route == Screen.Settings.route,
            onClick = { navController.navigate(Screen.Settings.route) },
            icon = { Icon(Icons.Default.Settings, contentDescription = "Setelan") },
            label = { Text("Setelan") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF2057A6),
                selectedTextColor = Color(0xFF2057A6),
                indicatorColor = Color(0xFFD1E4FF),
                unselectedIconColor = Color.Gray,
                unselectedTextColor = Color.Gray
            )
        )
    }
}
