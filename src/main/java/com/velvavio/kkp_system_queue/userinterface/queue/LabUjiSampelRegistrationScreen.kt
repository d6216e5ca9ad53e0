/*
 * Compose screen where a user enters a lab sample test request (sample name, weight in kg, one or
 * more test types and a date) and then moves to a confirmation route that carries those four
 * values. The profile comes from AuthViewModel and the NPP request from QueueViewModel; both are
 * read as Compose state, so the screen redraws when either ViewModel updates them. A one-time
 * effect asks both ViewModels to load their data. Whether the request's status is exactly "active"
 * decides the banner shown, whether the inputs are enabled, and, together with the filled fields,
 * whether the continue button works.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Science
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import java.util.Calendar

/**
 * Both ViewModels default to viewModel(), which returns the instance scoped to the current
 * ViewModelStoreOwner, so callers can also pass in instances shared with other screens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabUjiSampelRegistrationScreen(
    navController: NavController,
    authViewModel: AuthViewModel = viewModel(),

    queueViewModel: QueueViewModel = viewModel()
) {
    // Delegated reads of State objects: when either value changes, this composable recomposes and
    // every value derived below is computed again.
    val userProfile by authViewModel.userProfile
    val pplRequest by queueViewModel.pplRequest

    // Form fields use plain remember, so they survive recomposition but are reset when the screen
    // leaves composition or the configuration changes.
    var namaSampel by remember { mutableStateOf("") }
    var jumlahKg by remember { mutableStateOf("") }
    var tanggalPengujian by remember { mutableStateOf("") }
    // A snapshot state list, so each add or remove from a checkbox recomposes the screen and
    // updates both the checked marks and isFormValid.
    val selectedTests = remember { mutableStateListOf<String>() }

    val context = LocalContext.current
    // A new Calendar is created on each recomposition, so the date picker always opens on the
    // current date rather than on the last date picked.
    val calendar = Calendar.getInstance()

    // The comparison is exact: a null request, or a status such as "pending" or "Active", gives
    // false.
    val hasNpp = pplRequest?.status == "active"

    // Whitespace-only text counts as blank, so a field holding only spaces keeps the button
    // disabled; hasNpp is checked last and blocks submission even when every field is filled.
    val isFormValid = namaSampel.isNotBlank() && jumlahKg.isNotBlank() && tanggalPengujian.isNotBlank() && selectedTests.isNotEmpty() && hasNpp

    // These strings are stored verbatim in selectedTests, so changing their wording also changes
    // what is sent to the confirmation route.
    val testOptions = listOf(
        "Angka Lempeng Total (ALT)", "Coliform", "Coliform Produk Kerang",
        "Escherichia Coli", "Escherichia Coli Produk Kerang", "Salmonella",
        "Sensori", "Formalin"
    )

    // The Unit key runs this once per entry into composition. The profile is fetched only when it
    // is missing. The request check always runs, and its empty callback means its result reaches
    // this screen only through the pplRequest state.
    LaunchedEffect(Unit) {
        if (userProfile == null) authViewModel.fetchUserProfile()

        queueViewModel.checkForExistingPplRequest { }
    }

    Scaffold(
        bottomBar = { LabBottomNavigation(navController) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(40.dp))
            Text("LABORATORIUM", color = Color.Black, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Uji Sampel", color = Color.Gray, fontSize = 18.sp)
            Spacer(Modifier.height(24.dp))

            // The first branch covers a request that exists but is not active; the second covers
            // no request at all. When the request is active, neither banner is shown.
            if (!hasNpp && pplRequest != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))
                ) {
                    Text(
                        text = "Permintaan NPP Anda belum aktif. Silakan periksa detail lebih lanjut di Dashboard.",
                        modifier = Modifier.padding(16.dp),
                        color = Color.Gray,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else if (pplRequest == null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF8D7DA))
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Anda belum memiliki Nomor Pendaftaran Pelaku (NPP). Anda harus memiliki NPP aktif untuk mendaftar uji sampel.",
                            color = Color.Red,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // This button is the only way forward from this screen when the user has
                        // no request.
                        Button(
                            onClick = { navController.navigate(Screen.LabNppRegistration.route) },
                            colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                        ) {
                            Text("Daftarkan NPP Sekarang")
                        }
                    }
                }
            }

            // A read-only summary: the name and phone show "Loading..." until userProfile is
            // non-null, and Instansi, Jabatan and Alamat are always shown as "-".
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFBE9E7))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Isi Formulir Ini (Auto-filled)", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    InfoRow("Nama Pemohon", userProfile?.nama ?: "Loading...")
                    InfoRow("Instansi", "-")
                    InfoRow("Jabatan", "-")
                    InfoRow("Alamat", "-")
                    InfoRow("Nomor Pemohon", userProfile?.nomorHp ?: "Loading...")
                    InfoRow("NPP", pplRequest?.ticketNumber ?: "Belum ada NPP")
                }
            }

            Spacer(Modifier.height(24.dp))

            // Like every input below, this field is enabled only while hasNpp is true, so nothing
            // can be typed until the request is active.
            OutlinedTextField(
                value = namaSampel,
                onValueChange = { namaSampel = it },
                label = { Text("Nama Sampel (Wajib)") },
                placeholder = { Text("Pilih atau Isi Sendiri") },
                modifier = Modifier.fillMaxWidth(),
                enabled = hasNpp,
                shape = RoundedCornerShape(12.dp),
                leadingIcon = { Icon(Icons.Default.Science, contentDescription = null, tint = Color.LightGray) }
            )
            Spacer(Modifier.height(16.dp))
            // The Number keyboard type only chooses the soft keyboard. The value is not filtered,
            // so pasted or non-digit text is stored unchanged.
            OutlinedTextField(
                value = jumlahKg,
                onValueChange = { jumlahKg = it },
                label = { Text("Jumlah (Wajib) (Kg)") },
                placeholder = { Text("Isi Angka Saja") },
                modifier = Modifier.fillMaxWidth(),
                enabled = hasNpp,
                shape = RoundedCornerShape(12.dp),
                leadingIcon = { Icon(Icons.Default.Scale, contentDescription = null, tint = Color.LightGray) },
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number)
            )
            Spacer(Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF0F0F0))
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("Jenis Pengujian (bisa pilih lebih dari 1) (Wajib)", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Spacer(Modifier.height(8.dp))
                    // Each checkbox reads its state from the list. Checking it appends the exact
                    // option string and unchecking it removes that string, so normal toggling
                    // never creates duplicates.
                    testOptions.forEach { test ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = selectedTests.contains(test),
                                onCheckedChange = { isChecked ->
                                    if (isChecked) selectedTests.add(test)
                                    else selectedTests.remove(test)
                                },
                                enabled = hasNpp
                            )
                            Text(test, fontSize = 14.sp)
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))

            // The DatePickerDialog callback gives a zero-based month, hence the +1. Day and month
            // are not zero-padded: dayOfMonth 5 with month 2 gives "5/3/" followed by the year.
            // The dialog object is rebuilt on every recomposition of this Column.
            val datePickerDialog = DatePickerDialog(context, { _, year, month, dayOfMonth ->
                tanggalPengujian = "$dayOfMonth/${month + 1}/$year"
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

            // readOnly together with a no-op onValueChange means only the picker callback can set
            // this value.
            OutlinedTextField(
                value = tanggalPengujian,
                onValueChange = {},
                label = { Text("Tanggal Pengambilan / Pengujian (Wajib)") },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                enabled = hasNpp,
                shape = RoundedCornerShape(12.dp),
                trailingIcon = { LabUjiSampelDatePickerButton(hasNpp, datePickerDialog) },
                leadingIcon = { Icon(Icons.Default.CalendarToday, contentDescription = null, tint = Color.LightGray) }
            )

            Spacer(Modifier.height(32.dp))

            // The tests are joined with commas in the order they were checked. For example,
            // checking Salmonella and then Formalin gives "Salmonella,Formalin". All four values
            // are passed to createRoute exactly as typed or picked.
            Button(
                onClick = {
                    val selectedType = selectedTests.joinToString(",")

                    navController.navigate(Screen.LabUjiSampelConfirmation.createRoute(namaSampel, jumlahKg, selectedType, tanggalPengujian))
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp).height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea),
                shape = RoundedCornerShape(28.dp),
                enabled = isFormValid
            ) {
                Text("Lanjutkan", color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
