/*
 * Shows the progress timeline for one lab testing request, identified by its LPP. The route
 * argument is URL-decoded and handed to QueueViewModel to observe under "LabOc" or "Laboratorium".
 * Each recomposition reads the observed map and looks up its status in a fixed seven-step list.
 * Steps before that index render complete and the matching step renders current. The testing phase
 * is replaced by a card showing a state for each selected test, taken from hasilUji. When the
 * status reaches "Selesai", the record is moved to history once and Rating replaces this screen on
 * the back stack.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabUjiSampelProgressScreen(navController: NavController, lpp: String, isOc: Boolean = false, viewModel: QueueViewModel = viewModel()) {
    val context = LocalContext.current
    // Delegated read of the view model's detail map, so every change recomposes the screen. It is
    // null before data arrives; status then falls back to "" and no step is marked complete or
    // current.
    val labData by viewModel.currentDetailData
    // Keeps the completion effect from moving the record or navigating a second time if labData
    // emits "Selesai" again before the screen leaves.
    var isNavigating by remember { mutableStateOf(false) }
    
    // Keyed on lpp, so decoding reruns only when the argument changes. Example: "LPP%2F01" becomes
    // "LPP/01", and URLDecoder turns "+" into a space. If decoding throws, the raw argument is
    // used unchanged.
    val decodedLpp = remember(lpp) {
        try { URLDecoder.decode(lpp, StandardCharsets.UTF_8.toString()) } catch (e: Exception) { lpp }
    }
    
    // The order is the rule: a status's index here decides how far the timeline is filled. Index 3
    // is the testing phase and index 4 is the LHU step that carries the preview button. Entries
    // must match incoming status strings exactly.
    val mainSteps = remember {
        listOf(
            "Menunggu Persetujuan", "Permohonan Uji Diterima", "Sampel Diterima", 
            "Pengujian", "LHU telah terbit cek dahulu sebelum mengambil LHU fisiknya", "Ambil LHU fisik di BPPMHKP Semarang", "Selesai"
        )
    }

    // Restarts the observation only when the decoded LPP changes. The second argument picks the
    // same collection that the completion path later uses.
    LaunchedEffect(decodedLpp) {
        viewModel.observeQueueStatus(decodedLpp, if (isOc) "LabOc" else "Laboratorium")
    }

    // Reruns on every new labData map. The map's own id is read from "lpp", then from "token",
    // else "". A map naming a different entry is ignored, while a map with no id is accepted.
    // Example: with decodedLpp "B", a "Selesai" map whose lpp is "A" triggers nothing.
    LaunchedEffect(labData) {
        val currentLpp = labData?.get("lpp") as? String ?: labData?.get("token") as? String ?: ""
        if (labData?.get("status") == "Selesai" && !isNavigating && (currentLpp == decodedLpp || currentLpp == "")) {
            // Set before the asynchronous move starts, so recompositions during the move see the
            // flag and skip this block.
            isNavigating = true
            val target = if (isOc) "LabOc" else "Laboratorium"
            // Navigation happens only inside the completion callback, so Rating opens after
            // moveToHistory reports back. Until then the flag stays true and the screen remains.
            viewModel.moveToHistory(decodedLpp, target, labData) {
                // popUpTo with inclusive removes this progress screen, so Back from Rating does
                // not return to a finished request.
                navController.navigate(Screen.Rating.createRoute(target, decodedLpp)) { 
                    popUpTo(Screen.LabUjiSampelProgress.route) { inclusive = true } 
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle() },
                navigationIcon = { BackNavIcon(navController).Content() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        bottomBar = { LabBottomNavigation(navController) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFFF8F9FA)).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, Color(0xFFEEEEEE))
            ) {
                // Receives the raw, possibly null map together with the decoded LPP for the header
                // card.
                ProgressSummary(isOc, decodedLpp, labData)
            }
            
            Spacer(modifier = Modifier.height(24.dp))
            Text("Progress Pengujian", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))

            // A missing or non-string status becomes "", which maps to no step.
            val currentStatus = labData?.get("status") as? String ?: ""
            // The as? cast can only check at runtime that the value is a List because element
            // types are erased. Any other value gives an empty list.
            val hasilUji = labData?.get("hasilUji") as? List<Map<String, Any>> ?: emptyList()
            
            // selectedTests dikirim sebagai String yang dipisahkan koma
            val selectedTests = (labData?.get("selectedTests") as? String)?.split(",")?.map { it.trim() } ?: emptyList()

            // Example: "Sampel Diterima" gives 2, so steps 0 and 1 are complete and step 2 is
            // current.
            var currentIndex = mainSteps.indexOf(currentStatus)
            
            // Status di luar daftar utama dipetakan ke fase yang sesuai
            if (currentIndex == -1) {
                // Example: "Pengujian Kimia" maps to 3, making the test card the current phase,
                // and "LHU Butuh Revisi" maps to 4. Any other unknown status stays at -1, leaving
                // every step pending.
                when {
                    currentStatus.startsWith("Pengujian") -> currentIndex = 3
                    currentStatus == "LHU Butuh Revisi" -> currentIndex = 4
                }
            }

            // isLast is true only for "Selesai", which suppresses the connector line below the
            // final circle.
            mainSteps.forEachIndexed { index, stepName ->
                val isLast = index == mainSteps.size - 1
                val isCompleted = currentIndex != -1 && index < currentIndex
                val isCurrent = index == currentIndex

                // Matched by name rather than index; renaming this entry in mainSteps would render
                // it as a plain step.
                if (stepName == "Pengujian") {
                    TestGroupStep(selectedTests, hasilUji, currentStatus, isCompleted, isCurrent, isLast)
                } else {
                    val revisionNote = labData?.get("revisionNote") as? String ?: ""
                    // Each plain step's iteration gets its own remembered flag because mainSteps
                    // never changes length or order. One step's dialog therefore does not open
                    // another's.
                    var showNoteDialog by remember { mutableStateOf(false) }

                    // isRevisi is true only at "LHU Butuh Revisi", which adds the REVISI chip to the
                    // LHU step. Preview opens LhuPreview with the decoded LPP and the isOc flag.
                    ProgressStep(
                        stepName = stepName,
                        isLast = isLast,
                        isComplete = isCompleted,
                        isCurrent = isCurrent,
                        isRevisi = currentStatus == "LHU Butuh Revisi",
                        onPreviewClick = {
                            navController.navigate(Screen.LhuPreview.createRoute(decodedLpp, isOc))
                        },
                        onRevisiClick = {
                            showNoteDialog = true
                        }
                    )

                    // Visible while the flag is true. Both dismissing and TUTUP clear it.
                    if (showNoteDialog) {
                        AlertDialog(
                            onDismissRequest = { showNoteDialog = false },
                            confirmButton = {
                                TextButton(onClick = { showNoteDialog = false }) {
                                    Text("TUTUP")
                                }
                            },
                            title = { 
                                Text("Catatan Revisi", fontWeight = FontWeight.Bold)
                            },
                            text = {
                                Column {
                                    Text("Berikut adalah alasan mengapa LHU harus direvisi:", fontSize = 12.sp)
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Surface(
                                        modifier = Modifier.fillMaxWidth(),
                                        color = Color(0xFFFFEBEE),
                                        shape = RoundedCornerShape(8.dp),
                                        border = BorderStroke(1.dp, Color.Red)
                                    ) {
                                        // An empty or missing revisionNote shows the fallback
                                        // sentence instead of an empty box.
                                        Text(
                                            text = revisionNote.ifEmpty { "Tidak ada catatan tambahan." },
                                            modifier = Modifier.padding(12.dp),
                                            fontSize = 14.sp,
                                            color = Color.Black,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Renders a gray icon and label with a bold value below it. With isList, value is ignored and each
 * non-empty entry of listItems gets a bullet. Example: ["A", "", "B"] shows two bullets. A
 * whitespace-only entry is not filtered out.
 */
@Composable
fun InfoItem(icon: ImageVector, label: String, value: String, modifier: Modifier = Modifier, isList: Boolean = false, listItems: List<String> = emptyList()) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, modifier = Modifier.size(16.dp), tint = Color.Gray)
            Spacer(Modifier.width(4.dp))
            Text(label, color = Color.Gray, fontSize = 12.sp)
        }
        Spacer(Modifier.height(4.dp))
        if (isList) {
            listItems.filter { it.isNotEmpty() }.forEach { item ->
                Text(text = "• $item", fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp)
            }
        } else {
            Text(value, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun ProgressStep(
    stepName: String, 
    isLast: Boolean, 
    isComplete: Boolean, 
    isCurrent: Boolean, 
    isRevisi: Boolean = false,
    onPreviewClick: () -> Unit = {},
    onRevisiClick: () -> Unit = {}
) {
    // IntrinsicSize.Min sizes the row to its tallest child, so the fillMaxHeight connector on the
    // left stretches to the text column, bottom padding included, and meets the next row.
    Row(modifier = Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.width(32.dp).fillMaxHeight(), contentAlignment = Alignment.TopCenter) {
            // The connector is drawn first so the circle sits over it. It turns green only when
            // the step is complete, not when it is current.
            if (!isLast) Box(modifier = Modifier.width(2.dp).fillMaxHeight().background(if (isComplete) Color(0xFF2E7D32) else Color.LightGray))
            // Filled with the page background color so the line is hidden behind the icon.
            Surface(modifier = Modifier.size(24.dp), shape = CircleShape, color = Color(0xFFF8F9FA)) {
                Box(contentAlignment = Alignment.Center) {
                    // Current and complete steps share the same green check. Only pending steps
                    // show the hollow ring.
                    if (isComplete || isCurrent) Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(24.dp), tint = Color(0xFF2E7D32))
                    else Box(modifier = Modifier.size(20.dp).border(2.dp, Color.LightGray, CircleShape))
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.padding(bottom = 24.dp).weight(1f)) {
            Text(stepName, modifier = Modifier.fillMaxWidth(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            
            // The preview action is tied to this exact text. It must stay identical to the entry
            // in mainSteps or the button disappears.
            if (stepName == "LHU telah terbit cek dahulu sebelum mengambil LHU fisiknya") {
                // The button remains visible after later steps become current, because isComplete
                // stays true for earlier steps.
                if (isComplete || isCurrent) {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TextButton(
                            onClick = onPreviewClick,
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Visibility, null, modifier = Modifier.size(14.dp))
                                Spacer(modifier = Modifier.width(4.dp))
                                Text("PREVIEW LHU", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }

                        // The red chip appears only when isRevisi is true, and tapping it calls
                        // onRevisiClick.
                        if (isRevisi) {
                            Surface(
                                modifier = Modifier
                                    .padding(start = 8.dp)
                                    .height(20.dp)
                                    .clickable { onRevisiClick() },
                                shape = RoundedCornerShape(16.dp),
                                color = Color.Red
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        Icons.Default.Warning, 
                                        contentDescription = null, 
                                        tint = Color.White, 
                                        modifier = Modifier.size(12.dp)
                                    )
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = "REVISI",
                                        color = Color.White,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TestGroupStep(
    tests: List<String>,
    hasilUji: List<Map<String, Any>>,
    currentStatus: String,
    isPhaseComplete: Boolean,
    isPhaseCurrent: Boolean,
    isLast: Boolean
) {
    // Same intrinsic-height layout as ProgressStep, but without a status circle: the card takes
    // the place of the row's text.
    Row(modifier = Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.width(32.dp).fillMaxHeight(), contentAlignment = Alignment.TopCenter) {
            // Drawn without an isLast check and colored by phase completion.
            Box(modifier = Modifier.width(2.dp).fillMaxHeight().background(if (isPhaseComplete) Color(0xFF2E7D32) else Color.LightGray))
        }
        Spacer(Modifier.width(12.dp))
        Card(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 0.dp, bottom = 24.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, Color(0xFFEEEEEE))
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // If tests is empty, the card holds only its padding.
                tests.forEachIndexed { index, testName ->
                    val hasResult = hasilUji.any { it["testName"] == testName && (it["result"] as? String)?.isNotBlank() == true }
                    // "Done" wins over "running", and a completed phase marks every test done.
                    // Example: tests ["Kimia", "Mikro"], status "Pengujian Mikro", with a Kimia
                    // result "negatif". Kimia shows Selesai and Mikro shows Berjalan.
                    val isDone = hasResult || isPhaseComplete
                    val isRunning = !isPhaseComplete && (currentStatus == "Pengujian $testName")
                    
                    TestItem("Pengujian $testName", if (isDone) "Selesai" else if (isRunning) "Berjalan" else "Belum", 
                             if (isDone) "Pengujian telah selesai" else if (isRunning) "Sedang dilakukan" else "Menunggu antrean")
                    // Dividers go only between items, never after the last one.
                    if (index < tests.size - 1) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = Color(0xFFF8F9FA))
                    }
                }
            }
        }
    }
}

@Composable
fun TestItem(name: String, status: String, subtext: String) {
    // The status string drives both the icon and the subtext color. "Selesai" shows a check,
    // "Berjalan" a blue dot, and anything else a hollow ring.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            if (status == "Selesai") Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(24.dp), tint = Color(0xFF2E7D32))
            else if (status == "Berjalan") Surface(shape = CircleShape, color = Color(0xFFE3F2FD), modifier = Modifier.size(32.dp)) { 
                // 12dp of padding on each side inside the 32dp circle leaves the 8dp dot centered.
                Box(modifier = Modifier.padding(12.dp).size(8.dp).clip(CircleShape).background(Color(0xFF1976D2))) 
            }
            else Box(modifier = Modifier.size(20.dp).border(2.dp, Color.LightGray, CircleShape))
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtext, fontSize = 12.sp, color = if (status == "Berjalan") Color(0xFF1976D2) else Color.Gray)
        }
    }
}

@Composable
fun StatusBadge(status: String) {
    // Uses the same labels as TestItem. Any status other than "Selesai" or "Berjalan" falls back
    // to gray on light gray.
    val (bg, text) = when (status) {
        "Selesai" -> Color(0xFFE8F5E9) to Color(0xFF2E7D32)
        "Berjalan" -> Color(0xFFE3F2FD) to Color(0xFF1976D2)
        else -> Color(0xFFF5F5F5) to Color(0xFF757575)
    }
    Surface(shape = RoundedCornerShape(4.dp), color = bg) {
        Text(status, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun TopBarTitle() {
    Text("Progress Uji Sampel", fontWeight = FontWeight.Bold, fontSize = 18.sp)
}

/**
 * Header of the progress card: the LPP with a status badge ("Selesai" once finished, "Berjalan"
 * before), then the sample, its tests, the test date and the weight. A null map shows "-".
 */
@Composable
private fun ProgressSummary(isOc: Boolean, lpp: String, labData: Map<String, Any>?) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            InfoItem(Icons.Default.ConfirmationNumber, if (isOc) "No. LPP (Official Control)" else "No. LPP", lpp, Modifier.weight(1f))
            StatusBadge(if (labData?.get("status") == "Selesai") "Selesai" else "Berjalan")
        }
        Spacer(Modifier.height(12.dp))
        InfoItem(Icons.Default.Inventory2, "Nama Sampel", labData?.get("namaSampel")?.toString() ?: "-")
        Spacer(Modifier.height(12.dp))
        InfoItem(Icons.Default.Science, "Jenis Uji", "", isList = true, listItems = (labData?.get("selectedTests")?.toString() ?: "").split(",").map { it.trim() })
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            InfoItem(Icons.Default.CalendarToday, "Tanggal Pengujian", labData?.get("tanggalPengujian")?.toString() ?: "-", Modifier.weight(1f))
            InfoItem(Icons.Default.Scale, "Jumlah", "${labData?.get("jumlahKg") ?: "-"} kg", Modifier.weight(1f))
        }
    }
}
