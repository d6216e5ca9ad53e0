/*
 * Shows a read-only preview of a lab result report (LHU) for one LPP number, loaded from
 * Firestore, and lets staff move the report's status forward. LhuPreviewScreen decodes the route
 * argument and fetches one document from the "LAB" or "LabOc" collection. It keeps that document
 * in Compose state and passes the map to LhuInfoRow rows and to TableLayoutMobile, which lists
 * test entries through TableCell and sums their fees. The top-bar check icon sets the checked
 * status and clears the revision note, while the revision dialog sets the revision status with the
 * typed note. Both writes go back to the same document and navigate back only after Firestore
 * reports success.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.R
import com.google.firebase.Timestamp
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Screen entry point. lpp is the document id as it came from the route, possibly URL-encoded, and
 * isOc picks "LabOc" over "LAB" for every read and write. A spinner shows until the single fetch
 * finishes, whether it succeeds or fails, and then the report is drawn. The header action and the
 * dialog write to the same document and return to the previous screen on success.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LhuPreviewScreen(navController: NavController, lpp: String, isOc: Boolean = false) {
    // Captured during composition so the Toasts shown later from Firestore callbacks have a
    // context to use.
    val context = LocalContext.current
    val db = Firebase.firestore

    // Decode LPP; falls back to the raw value if decoding fails
    val decodedLpp = remember(lpp) {
        try {
            // remember(lpp) reruns decoding only when the argument changes. For example "A%2F01"
            // becomes "A/01" and a '+' becomes a space. A malformed escape such as a lone '%'
            // throws, and the raw string is then kept.
            URLDecoder.decode(lpp, StandardCharsets.UTF_8.toString())
        } catch (e: Exception) {
            lpp
        }
    }

    // Null until the fetch succeeds, and still null after success when the document does not
    // exist, because the snapshot's data is then null. Every field read below falls back to "-" in
    // that case.
    var labData by remember { mutableStateOf<Map<String, Any>?>(null) }
    // Starts true so the first frame shows the spinner. Both the success and failure callbacks
    // clear it, so a failed load ends on the report with placeholders rather than on the spinner.
    var isLoading by remember { mutableStateOf(true) }

    // Variables related to Re-check
    val currentStatus = labData?.get("status") as? String ?: ""
    // Recomputed on every recomposition from the loaded status. While loading, or when the status
    // field is missing, it is the empty string, so the confirm icon stays hidden until a document
    // with one of these two exact statuses has arrived.
    val canEdit = currentStatus == "LHU telah terbit cek dahulu sebelum mengambil LHU fisiknya" ||
            currentStatus == "LHU Butuh Revisi"

    var showRevisionDialog by remember { mutableStateOf(false) }
    // Keyed on labData so the text resets to the stored note once the fetch replaces the null map.
    // Text typed afterwards lives only in this state until the dialog's confirm writes it.
    var revisionNote by remember(labData) { mutableStateOf(labData?.get("revisionNote") as? String ?: "") }

    // Keyed on decodedLpp, so the get runs once per document id and not on every recomposition.
    // Its listeners write labData and isLoading, which drive the rest of the screen.
    LaunchedEffect(decodedLpp) {
        // The same choice is repeated at each write below, so reads and writes always target the
        // same collection.
        val collectionName = if (isOc) "LabOc" else "LAB"
        // The document id is the decoded LPP, the same id both updates use.
        db.collection(collectionName).document(decodedLpp)
            .get()
            .addOnSuccessListener { document ->
                labData = document.data
                isLoading = false
            }
            .addOnFailureListener {
                isLoading = false
                // labData stays null here, so after the toast the report renders with "-"
                // placeholders.
                Toast.makeText(context, "Gagal memuat data", Toast.LENGTH_SHORT).show()
            }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "LHU Preview",
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        color = Color.Black
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "Back",
                            tint = Color.Black
                        )
                    }
                },
                actions = {
                    if (canEdit) {
                        // One update call sets both fields, so the new status and the cleared
                        // revision note are written as a single change. On failure only a toast
                        // appears and the screen stays open with its old data.
                        IconButton(onClick = {
                            val collectionName = if (isOc) "LabOc" else "LAB"
                            db.collection(collectionName).document(decodedLpp)
                                .update(
                                    "status",
                                    "LHU Sudah Dicek dan bisa diambil lhu fisiknya",
                                    "revisionNote",
                                    ""
                                )
                                .addOnSuccessListener {
                                    Toast.makeText(
                                        context,
                                        "Status LHU berhasil diperbarui",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Leaves only after the write is confirmed, so the previous
                                    // screen is reached with the new status already stored.
                                    navController.navigateUp()
                                }
                                .addOnFailureListener {
                                    Toast.makeText(
                                        context,
                                        "Gagal memperbarui status",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                        }) {
                            Icon(
                                Icons.Default.VerifiedUser,
                                contentDescription = "Confirm",
                                tint = Color(0xFF4CAF50)
                            ) // Green
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        }
    ) { padding ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF1A237E))
            }
        } else {
            // The white Card on a dark background is laid out as a sheet of paper. verticalScroll
            // lets content taller than the screen scroll as one piece.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(Color(0xFF323639))
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                // Paper Container
                Card(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    shape = RoundedCornerShape(2.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // Reads the delegated state once, so the whole card body works from a single
                    // local reference to the map.
                    val data = labData
                    Column(modifier = Modifier.padding(16.dp)) {

                        // --- Header Section ---
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Logo
                            Image(
                                painter = painterResource(id = R.drawable.logo_kkp),
                                contentDescription = "Logo KKP",
                                modifier = Modifier.size(60.dp),
                                contentScale = ContentScale.Fit
                            )

                            Spacer(modifier = Modifier.width(12.dp))

                            // Address Text
                            Column {
                                Text(
                                    "KEMENTERIAN KELAUTAN DAN PERIKANAN",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    style = TextStyle(lineHeight = 14.sp)
                                )
                                Text(
                                    "BALAI LABORATORIUM CONTOH",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    style = TextStyle(lineHeight = 14.sp)
                                )
                                Text(
                                    "Gedung Contoh,\nJl. Contoh No 1\nKota Contoh",
                                    fontSize = 10.sp,
                                    color = Color.DarkGray,
                                    lineHeight = 12.sp
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // --- Border over Important Info ---
                        Column(
                            modifier = Modifier
                                .border(1.dp, Color.Black)
                                .padding(8.dp)
                        ) {
                            Row(modifier = Modifier.fillMaxWidth()) {
                                // The two weight(1f) columns split the bordered box evenly. Each
                                // LhuInfoRow uses the same 70.dp label width, so values line up
                                // within a column.
                                Column(modifier = Modifier.weight(1f)) {
                                    LhuInfoRow(
                                        "User Ticket",
                                        data?.get("UserTicket")?.toString() ?: "-",
                                        70.dp
                                    )
                                    LhuInfoRow(
                                        "No Ticket",
                                        data?.get("kodeantrian")?.toString() ?: "-",
                                        70.dp
                                    )
                                    // Shows the decoded id rather than a document field, so this
                                    // row is filled even when the fetch returned nothing.
                                    LhuInfoRow("No LPP", decodedLpp, 70.dp)
                                    LhuInfoRow("No bukti Bayar", "MIN", 70.dp)
                                }
                                Column(modifier = Modifier.weight(1f)) {
                                    // When jenisLab is absent, the collection name stands in, for
                                    // example "LabOc" when isOc is true.
                                    LhuInfoRow(
                                        "Laboratorium",
                                        data?.get("jenisLab")?.toString() ?: if (isOc) "LabOc" else "LAB",
                                        70.dp
                                    )
                                    LhuInfoRow("Prioritas", "Reguler", 70.dp)
                                    LhuInfoRow("Pelaku Usaha", "Contoh Usaha", 70.dp)
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // --- Centered Title ---
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "HASIL UJI",
                                fontWeight = FontWeight.Bold,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                            Text("SLII / 02.05.CONTOH")

                            Spacer(modifier = Modifier.height(16.dp))

                            Text("UNTUK PENGIRIMAN", fontSize = 12.sp)
                            // Each part falls back on its own, so a document with only negara
                            // renders as "<negara> / - / -".
                            Text(
                                "${data?.get("negara") ?: "-"} / ${data?.get("provinsi") ?: "-"} / ${
                                    data?.get("kota") ?: "-"
                                }",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // --- Product Table Logic ---
                        TableLayoutMobile(labData = data)

                        Spacer(modifier = Modifier.height(16.dp))

                        // --- Footer Grid ---
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                "HASIL UJI:",
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp,
                                textDecoration = TextDecoration.Underline,
                                modifier = Modifier.padding(bottom = 4.dp)
                            )

                            // Compares the raw value against the exact checked-status string. Only
                            // that status shows the fixed label; any other status, including the
                            // revision status, shows the namalab field or "-".
                            val statusText = if (data?.get("status") == "LHU Sudah Dicek dan bisa diambil lhu fisiknya") {
                                "DAPAT DIMANFAATKAN"
                            } else {
                                (data?.get("namalab") as? String) ?: "-"
                            }

                            // Service (Kecil)
                            Column {
                                Text(
                                    text = statusText,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 10.sp,
                                    lineHeight = 12.sp
                                )

                                // The date line below is formatted only when timestamp is a
                                // Firestore Timestamp, as day, full month name and year in the
                                // Indonesian locale. A missing field or any other type prints "-".
                                Spacer(modifier = Modifier.height(8.dp))

                                // Centered Date
                                Text(
                                    text = data?.get("timestamp")?.let { ts ->
                                        if (ts is Timestamp) SimpleDateFormat(
                                            "dd MMMM yyyy",
                                            Locale("id", "ID")
                                        ).format(ts.toDate()) else "-"
                                    } ?: "-",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 10.sp,
                                    lineHeight = 12.sp,
                                    textDecoration = TextDecoration.Underline,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )

                                // Leaves an empty vertical gap above the signature caption.
                                Spacer(modifier = Modifier.height(60.dp))

                                // Centered Signature
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        "TTD J. Kasubbag UMUM",
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 10.sp,
                                        lineHeight = 12.sp
                                    )
                                    Text(
                                        "OPERASIONAL DAN PENGOLAHAN DATA",
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 10.sp,
                                        lineHeight = 12.sp
                                    )
                                }
                            }


                            Spacer(modifier = Modifier.height(24.dp))

                            Text("CATATAN:", fontWeight = FontWeight.Bold, fontSize = 10.sp)
                            Text(
                                "1. LHU ini hanya untuk satu kali pemanfaatan.",
                                fontSize = 9.sp,
                                lineHeight = 12.sp
                            )
                            Text(
                                "2. No MIN menjelaskan berdasarkan No Bukti Bayar. Bukan berdasarkan LPP",
                                fontSize = 9.sp,
                                lineHeight = 12.sp
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))
            }
        }

        // Composed inside the scaffold content, so it overlays the page only while
        // showRevisionDialog is true. Dismissing it or pressing "Batal" hides it but keeps
        // revisionNote, so reopening shows the earlier text.
        if (showRevisionDialog) {
            AlertDialog(
                onDismissRequest = { showRevisionDialog = false },
                title = { Text("Catatan Revisi") },
                text = {
                    OutlinedTextField(
                        value = revisionNote,
                        onValueChange = { revisionNote = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(150.dp),
                        placeholder = { Text("Tulis catatan revisi...") }
                    )
                },
                confirmButton = {
                    Button(
                        onClick = {
                            val collectionName = if (isOc) "LabOc" else "LAB"
                            db.collection(collectionName).document(decodedLpp)
                                .update(
                                    "status",
                                    "LHU Butuh Revisi",
                                    "revisionNote",
                                    revisionNote
                                )
                                .addOnSuccessListener {
                                    // The update writes the status and the note together. The
                                    // dialog closes and the screen returns only after Firestore
                                    // accepts the update.
                                    Toast.makeText(context, "Revisi berhasil dikirim", Toast.LENGTH_SHORT).show()
                                    showRevisionDialog = false
                                    navController.navigateUp()
                                }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00C853))
                    ) {
                        Text("Konfirmasi")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showRevisionDialog = false }) {
                        Text("Batal")
                    }
                }
            )
        }
    }
}

/**
 * Puts the label in a fixed-width slot and the value in the space that remains. A label longer
 * than labelWidth wraps inside its slot, and a long value wraps within the remaining width.
 */
@Composable
fun LhuInfoRow(label: String, value: String, labelWidth: Dp) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = Color.Gray,
            fontSize = 12.sp,
            modifier = Modifier.width(labelWidth)
        )
        Text(
            text = value,
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Renders hasilUji as a four-column table followed by a total row. A tarif counts only when stored
 * as Long or Int; a missing tarif or any other type adds and shows 0. For example, tarifs of 15000
 * (Long) and 20000 (Int) give rows "Rp15.000" and "Rp20.000" and a total of "Rp35.000", since the
 * Indonesian locale groups digits with dots.
 */
@Composable
fun TableLayoutMobile(labData: Map<String, Any>?) {
    // A missing field or a non-list value gives an empty list, so only the header and a "Rp0"
    // total are drawn.
    val hasilUji = labData?.get("hasilUji") as? List<*> ?: emptyList<Any>()
    // A plain local, not state. It restarts at zero on each composition and accumulates as the
    // loop emits rows, so it is complete when the total row after the loop reads it.
    var totalTarif = 0L

    Column(
        modifier = Modifier.border(1.dp, Color.LightGray),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .background(Color(0xFFF5F5F5))
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {

            // The weights 0.4 + 1.5 + 1.2 + 1.0 = 4.1 divide each row's width in proportion. Data
            // rows and the total row use the same numbers, so the columns line up.
            TableCell("No", 0.4f, true, TextAlign.Center)
            TableCell("Parameter", 1.5f, true)
            TableCell("Hasil", 1.2f, true)
            TableCell("Tarif", 1.0f, true, TextAlign.End)
        }

        HorizontalDivider(color = Color.LightGray)

        hasilUji.forEachIndexed { index, item ->
            val map = item as Map<*, *>
            val tarifVal = map["tarif"]
            val tarifLong = when (tarifVal) {
                is Long -> tarifVal
                is Int -> tarifVal.toLong()
                else -> 0L
            }
            totalTarif += tarifLong

            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // Numbering is 1-based, taken from the list index.
                TableCell("${index + 1}", 0.4f, false, TextAlign.Center)
                TableCell(map["testName"] as? String ?: "-", 1.5f)
                TableCell(map["result"] as? String ?: "-", 1.2f)
                TableCell(
                    "Rp${String.format(Locale("id", "ID"), "%,d", tarifLong)}",
                    1.0f, false, TextAlign.End
                )
            }
            // Thin dividers go only between rows. After the last row, the thicker closing divider
            // below is drawn instead, so two dividers never stack.
            if (index < hasilUji.size - 1) HorizontalDivider(
                color = Color(0xFFEEEEEE)
            )
        }

        HorizontalDivider(thickness = 1.dp, color = Color.LightGray)

        // Bagian Total
        Row(
            modifier = Modifier
                .background(Color(0xFFF5F5F5))
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,

            ) {

            // 3.1 equals 0.4 + 1.5 + 1.2, so the total amount falls exactly under the Tarif column
            // of weight 1.0.
            TableCell("TOTAL", 3.1f, true, TextAlign.End) // Spans the No, Parameter and Hasil columns
            TableCell(
                "Rp${String.format(Locale("id", "ID"), "%,d", totalTarif)}",
                1.0f, true, TextAlign.End
            )
        }
    }
}


/**
 * Declared on RowScope because weight is only available inside a Row. Each cell gets its weight's
 * share of the row's total weight; the parameter column, for example, gets 1.5 of 4.1. Text wraps
 * inside that share, after 4.dp of padding on each side.
 */
@Composable
fun RowScope.TableCell(
    text: String,
    weight: Float,
    isHeader: Boolean = false,
    textAlign: TextAlign = TextAlign.Start
) {
    Text(
        text = text, modifier = Modifier
            .weight(weight)
            .padding(horizontal = 4.dp),
        fontSize = 11.sp,
        fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal,
        color = Color.Black,
        textAlign = textAlign,
        lineHeight = 14.sp
    )
}
