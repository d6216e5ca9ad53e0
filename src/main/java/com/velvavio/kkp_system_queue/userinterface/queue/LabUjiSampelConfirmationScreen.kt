/*
 * Shows a summary of a lab sample-test registration built from URL-encoded navigation arguments,
 * then on confirmation writes it to Firestore and opens the progress screen. A non-blank nip
 * selects Official Control mode, which writes to the LabOc collection under a generated id.
 * Otherwise the general mode needs the PPL request's ticket number as the NPP, and it queries the
 * user's existing LAB documents to choose the next numbered suffix. The user profile and PPL
 * request are read from view-model state, and each is fetched once if it has not loaded yet. A
 * shared isSubmitting flag locks the button from the first Firestore call until a listener reports
 * back.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * The four text arguments arrive URL-encoded and are decoded once before they are shown or stored.
 * The nip argument alone decides the mode.
 */
@Composable
fun LabUjiSampelConfirmationScreen(
    navController: NavController,
    namaSampel: String,
    jumlahKg: String,
    selectedTests: String,
    tanggalPengujian: String,
    nip: String? = null,
    authViewModel: AuthViewModel = viewModel(),
    queueViewModel: QueueViewModel = viewModel()
) {
    val userProfile by authViewModel.userProfile
    val pplRequest by queueViewModel.pplRequest
    val context = LocalContext.current
    val db = Firebase.firestore
    val auth = Firebase.auth
    // A null, empty or whitespace-only nip means general mode, which cannot submit without a PPL
    // ticket number.
    val isOc = !nip.isNullOrBlank()

    // Set just before the first Firestore call and cleared in every success and failure listener,
    // so the button stays disabled while any lookup or write is pending.
    var isSubmitting by remember { mutableStateOf(false) }

    // Keyed on the raw argument so decoding reruns only when that argument changes. For example,
    // "Beras%20Merah" becomes "Beras Merah", and URLDecoder also turns "+" into a space.
    val decodedNamaSampel = remember(namaSampel) { URLDecoder.decode(namaSampel, StandardCharsets.UTF_8.toString()) }
    val decodedJumlahKg = remember(jumlahKg) { URLDecoder.decode(jumlahKg, StandardCharsets.UTF_8.toString()) }
    val decodedSelectedTests = remember(selectedTests) { URLDecoder.decode(selectedTests, StandardCharsets.UTF_8.toString()) }
    val decodedTanggalPengujian = remember(tanggalPengujian) { URLDecoder.decode(tanggalPengujian, StandardCharsets.UTF_8.toString()) }

    // Runs once when the screen enters composition. The PPL lookup is skipped in OC mode because
    // only general mode shows and uses the NPP. Its empty callback works because results arrive
    // through the observed pplRequest state, which recomposes the card.
    LaunchedEffect(Unit) {
        if (userProfile == null) authViewModel.fetchUserProfile()
        if (!isOc && pplRequest == null) {
            queueViewModel.checkForExistingPplRequest {}
        }
    }

    Scaffold(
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
            Spacer(Modifier.height(40.dp))
            Text("LABORATORIUM", fontSize = 28.sp, color = Color.Black, fontWeight = FontWeight.Bold)
            Text(
                text = if (isOc) "Official Control (OC)" else "Uji Sampel Umum",
                fontSize = 18.sp,
                color = Color.Gray
            )
            Spacer(Modifier.height(24.dp))

            Text("Informasi data pengujian sampel :", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF0F0F0))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // Shows "-" until the profile has loaded, and the submit check rejects a blank
                    // email anyway.
                    InfoRow("Email", userProfile?.email ?: "-", 140.dp)
                    if (isOc) {
                        InfoRow("NIP", nip ?: "-", 140.dp)
                    } else {
                        InfoRow("NPP", pplRequest?.ticketNumber ?: "-", 140.dp)
                    }
                    InfoRow("Nama Sampel", decodedNamaSampel, 140.dp)
                    InfoRow("Pengujian", decodedSelectedTests, 140.dp)
                    InfoRow("Jumlah (Kg)", decodedJumlahKg, 140.dp)
                    InfoRow("Tanggal Pengujian", decodedTanggalPengujian, 140.dp)
                }
            }

            Spacer(Modifier.height(10.dp))
            Text("NB: Sampel harus dikirim tepat waktu sesuai dengan jadwal pengujian yang kamu ambil", fontSize = 12.sp, color = Color.Gray)

            Spacer(Modifier.height(30.dp))
            // Keeps the confirm button below the content, with the fixed spacer above guaranteeing
            // a minimum gap.
            Spacer(Modifier.weight(1f))

            // Submission requires a signed-in uid, a non-blank profile email and, in general mode,
            // a non-blank NPP. Without all of these, only a toast is shown and Firestore is never
            // touched.
            Button(
                onClick = {
                    val currentUser = auth.currentUser
                    val userId = currentUser?.uid
                    val email = userProfile?.email
                    val nppForUser = if (!isOc) pplRequest?.ticketNumber ?: "" else ""

                    if (userId != null && !email.isNullOrBlank() && (isOc || nppForUser.isNotBlank())) {
                        isSubmitting = true
                        
                        // Local helper shared by both modes. It stores the record with ticketId as
                        // the document id, so set() replaces any document that already has that
                        // id.
                        fun saveLab(ticketId: String) {
                            // Every new record starts as "Menunggu Persetujuan" with an empty
                            // lhuUrl. The timestamp is the device clock in epoch milliseconds.
                            val labData = hashMapOf(
                                "uid" to userId,
                                "email" to email,
                                "lpp" to ticketId,
                                "namaSampel" to decodedNamaSampel,
                                "jumlahKg" to decodedJumlahKg,
                                "selectedTests" to decodedSelectedTests,
                                "tanggalPengujian" to decodedTanggalPengujian,
                                "status" to "Menunggu Persetujuan",
                                "lhuUrl" to "",
                                "timestamp" to System.currentTimeMillis(),
                                "isOc" to isOc 
                            )
                            
                            if (isOc) {
                                // The non-null assertion holds because isOc is true only when nip
                                // is non-blank.
                                labData["nip"] = nip!!
                            }

                            val targetCollection = if (isOc) "LabOc" else "LAB"
                            
                            db.collection(targetCollection).document(ticketId).set(labData)
                                .addOnSuccessListener {
                                    isSubmitting = false
                                    Toast.makeText(context, "Pendaftaran Berhasil", Toast.LENGTH_SHORT).show()
                                    // popUpTo(0) pops the back stack before the progress screen
                                    // opens with this ticket id and mode.
                                    navController.navigate(Screen.LabUjiSampelProgress.createRoute(ticketId, isOc)) {
                                        popUpTo(0)
                                    }
                                }
                                .addOnFailureListener { e ->
                                    isSubmitting = false
                                    Toast.makeText(context, "Pendaftaran Gagal: ${e.message}", Toast.LENGTH_SHORT).show()
                                }
                        }

                        if (isOc) {
                            // Needs no lookup because uniqueness rests on nip plus the current
                            // milliseconds. For example, nip 12345 at millis 1000 gives
                            // "OC-12345-1000".
                            val generatedId = "OC-$nip-${System.currentTimeMillis()}"
                            saveLab(generatedId)
                        } else {
                            // Fetches all of this user's LAB documents, and the prefix filter is
                            // applied on the client.
                            db.collection("LAB").whereEqualTo("uid", userId).get().addOnSuccessListener { snapshot ->
                                // The new ticket continues after the highest numeric suffix already used for this NPP
                                val registrations = snapshot.documents.filter { it.id.startsWith("$nppForUser-") }
                                // Example: NPP "A-7" with ids "A-7-01" and "A-7-03" gives suffixes
                                // 1 and 3, so the next number is 4 and the id is "A-7-04".
                                // Non-numeric suffixes are dropped, and with none left the number
                                // starts at 1. The %02d format pads only to two digits, so 100
                                // stays "100".
                                val nextNumber = (registrations.mapNotNull { it.id.substringAfterLast("-").toIntOrNull() }.maxOrNull() ?: 0) + 1
                                saveLab(nppForUser + "-" + String.format("%02d", nextNumber))
                            }.addOnFailureListener { e ->
                                isSubmitting = false
                                // A failed lookup writes nothing and re-enables the button.
                                Toast.makeText(context, "Gagal mengecek data: ${e.message}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        Toast.makeText(context, "Gagal: Data tidak lengkap.", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp).height(56.dp),
                enabled = !isSubmitting,
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) {
                // The spinner replaces the label for as long as isSubmitting is true.
                if (isSubmitting) {
                    CircularProgressIndicator(color = Color.White, modifier = Modifier.size(24.dp))
                } else {
                    Text("Konfirmasi Pendaftaran", fontSize = 16.sp)
                }
            }
        }
    }
}
