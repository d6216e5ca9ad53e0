/*
 * Shows a fixed help screen of frequently asked questions grouped by category, with each answer
 * hidden until its question is tapped. AllQuestionsScreen takes the category and question data from
 * questionCategories(), then turns it into one LazyColumn: a header row for each category, followed by one
 * QuestionCard for each of that category's questions. Each QuestionCard keeps its own expanded
 * flag, so cards open and close independently of one another. The top bar hands the NavController
 * to BackNavIcon, and nothing else on the screen uses navigation.
 */
package com.velvavio.kkp_system_queue.userinterface.questions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.queue.BackNavIcon

/**
 * The FAQ data, shared by QuestionsScreen and AllQuestionsScreen.
 */
internal fun questionCategories(): List<QuestionCategory> {
    // A plain local list with no remember, so the whole structure is rebuilt on every call. Its
    // order is the display order. Six categories hold 3, 3, 4, 2, 3 and 3 questions, so
    // AllQuestionsScreen emits 1 spacer, 6 headers, 18 cards and 1 spacer, which is 26 lazy items.
    return listOf(
        QuestionCategory(
            category = "Akun & Profil",
            questions = listOf(
                Question(
                    question = "Bagaimana cara membuat akun?",
                    answer = "Buka aplikasi, pilih 'Buat Akun' di halaman login. Isi nama lengkap, email, nomor HP, dan password. Setelah berhasil, Anda bisa langsung masuk ke dashboard."
                ),
                Question(
                    question = "Lupa kata sandi?",
                    answer = "Klik 'Lupa Sandi' di halaman login. Masukkan email terdaftar, dan kami akan mengirimkan tautan untuk mengatur ulang kata sandi Anda."
                ),
                Question(
                    question = "Bagaimana cara mengubah data profil?",
                    answer = "Masuk ke menu 'Profil' atau 'Pengaturan' > 'Akun'. Anda dapat memperbarui NIK, NPWP, dan Nama Trader/Perusahaan di sana."
                )
            )
        ),
        QuestionCategory(
            category = "Antrian Fisik & Status",
            questions = listOf(
                Question(
                    question = "Apa perbedaan status 'Inactive' dan 'Active'?",
                    answer = "'Inactive' berarti Anda sudah terdaftar tapi belum melakukan Scan QR di lokasi. 'Active' berarti Anda sudah di lokasi dan sedang menunggu dipanggil ke loket."
                ),
                Question(
                    question = "Mengapa antrian saya tiba-tiba hilang?",
                    answer = "Sistem menghapus antrian otomatis jika sudah melewati batas waktu (1 menit setelah jadwal) tanpa ada aktivasi Scan QR. Hal ini dilakukan untuk menjaga efisiensi urutan antrian."
                ),
                Question(
                    question = "Berapa lama saya harus menunggu di lokasi?",
                    answer = "Waktu tunggu tergantung pada jumlah antrian aktif di depan Anda. Anda dapat melihat jumlah antrian yang sedang diproses di Dashboard."
                )
            )
        ),
        QuestionCategory(
            category = "Layanan Laboratorium (PPL)",
            questions = listOf(
                Question(
                    question = "Apa itu PPL?",
                    answer = "PPL (Permohonan Pengujian Laboratorium) adalah tahap awal sebelum mendaftarkan sampel. Anda harus mendapatkan tiket PPL yang disetujui admin sebelum lanjut ke pendaftaran uji sampel."
                ),
                Question(
                    question = "Mengapa status PPL saya 'Menunggu'?",
                    answer = "Admin perlu memverifikasi kapasitas laboratorium dan jadwal petugas. Harap tunggu hingga status berubah menjadi 'Dapat Digunakan'."
                ),
                Question(
                    question = "Apa itu Lab Official Control (OC)?",
                    answer = "Lab OC ditujukan untuk pengujian resmi terkait ekspor/impor yang memerlukan pengawasan ketat dari otoritas kompeten."
                ),
                Question(
                    question = "Kapan saya bisa mengambil LHU fisik?",
                    answer = "Jika status antrian sudah berubah menjadi 'Ambil LHU fisik di BPPMHKP Semarang', silakan datang ke kantor dengan membawa bukti pendaftaran."
                )
            )
        ),
        QuestionCategory(
            category = "Layanan Online (SMKHP & CS)",
            questions = listOf(
                Question(
                    question = "Bagaimana cara mengikuti konsultasi online?",
                    answer = "Setelah mendaftar SMKHP atau CS Online, cek detail antrian Anda secara berkala. Admin akan menyertakan 'Link Meeting' (Zoom/Meet) dan jam pertemuan di sana."
                ),
                Question(
                    question = "Apa yang harus disiapkan untuk layanan online?",
                    answer = "Pastikan koneksi internet stabil dan aplikasi meeting (seperti Zoom atau Google Meet) sudah terinstal di HP Anda."
                )
            )
        ),
        QuestionCategory(
            category = "Fitur Draft",
            questions = listOf(
                Question(
                    question = "Kenapa harus menggunakan Draft?",
                    answer = "Fitur ini memungkinkan Anda menyimpan formulir yang belum selesai diisi tanpa kehilangan data jika aplikasi tertutup secara tidak sengaja."
                ),
                Question(
                    question = "Apakah Draft aman jika saya ganti HP?",
                    answer = "Tidak. Draft disimpan di memori internal HP Anda (Local Storage). Jika Anda ganti perangkat atau hapus data aplikasi, draft tersebut akan hilang."
                ),
                Question(
                    question = "Mengapa draft saya terhapus otomatis?",
                    answer = "Sama seperti antrian, draft yang melewati batas tanggal pendaftaran yang ditentukan akan dibersihkan oleh sistem."
                )
            )
        ),
        QuestionCategory(
            category = "Kendala Teknis",
            questions = listOf(
                Question(
                    question = "Kamera tidak terbuka saat Scan QR?",
                    answer = "Masuk ke Pengaturan HP > Aplikasi > KKP System Queue > Izin, lalu pastikan izin 'Kamera' sudah diperbolehkan."
                ),
                Question(
                    question = "Aplikasi tidak memberikan notifikasi?",
                    answer = "Pastikan 'Optimasi Baterai' untuk aplikasi ini dimatikan agar sistem Android tidak menghentikan proses latar belakang yang mengirimkan pengingat antrian."
                ),
                Question(
                    question = "Data tidak diperbarui?",
                    answer = "Tarik layar ke bawah (Swipe down) pada dashboard untuk menyegarkan data atau pastikan koneksi internet Anda aktif."
                )
            )
        )
    )
}

/**
 * Screen entry point, which takes the NavController only so the top bar's navigation icon can use
 * it.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun AllQuestionsScreen(navController: NavController) {
    val questionCategories = questionCategories()

    // Scaffold measures the top bar and passes its height in as padding. The LazyColumn applies
    // that padding first and the 16dp side inset second, so the first row starts below the bar
    // instead of underneath it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Daftar Pertanyaan", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    BackNavIcon(navController).Content()
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.White,
                    navigationIconContentColor = Color.Black,
                    titleContentColor = Color.Black
                )
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
        ) {
            // The top gap is its own lazy item rather than content padding, so it scrolls away
            // with the list.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // This loop runs inside the LazyColumn builder. Each category adds its header item and
            // then its question items before the next category starts, and that keeps every
            // question directly under its own title.
            questionCategories.forEach { category ->
                item {
                    /* Kategori Judul */
                    CategoryTitle(category = category)
                }
                // Items are created by count and looked up by index, with no key given, so Compose
                // identifies each card by its position in the list.
                items(category.questions.size) { index ->
                    val item = category.questions[index]
                    // Only the two strings reach the card. The card's expanded state is created
                    // inside it with remember, so that state lasts only while the item stays in
                    // composition. A card scrolled out of the composed window starts collapsed
                    // again when it returns.
                    QuestionCard(item.question, item.answer)
                }
            }
            // The bottom gap leaves space under the last card so it is not flush with the screen
            // edge when scrolled to the end.
            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * A question card whose tap handler switches the answer between hidden and shown. Only the
 * question row is drawn while the card is collapsed.
 */
@Composable
internal fun QuestionCard(question: String, answer: String) {
    // Each card holds its own state and starts collapsed, so opening one card leaves every other
    // card unchanged.
    var isExpanded by remember { mutableStateOf(false) }
    // The whole card surface is the tap target, and each tap negates isExpanded.
    // animateContentSize smooths the height change of the card itself as its content grows or
    // shrinks.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .clickable { isExpanded = !isExpanded },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.5f))
    ) {
        // The question row sits above the answer area inside a single 16dp inner padding, so both
        // line up on the same left edge.
        Column(modifier = Modifier.padding(16.dp)) {
            /* Bagian Judul Pertanyaan */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text all the width the icon does not use. Long questions
                // wrap onto more lines instead of pushing the 20dp icon out of the row.
                Text(
                    text = question,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The icon mirrors isExpanded, showing Remove when open and Add when closed.
                // contentDescription is null, so accessibility services treat it as decoration,
                // and the question text carries the meaning.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.Remove else Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF2057A6)
                )
            }

            /* Bagian Jawaban (Muncul saat diklik) */
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                // AnimatedVisibility composes the answer only while it is visible or animating.
                // After the shrink animation ends, AnswerText leaves composition until the card is
                // opened again.
                AnswerText(answer = answer)
            }
        }
    }
}

/**
 * Header row naming one FAQ category above its questions.
 */
@Composable
fun CategoryTitle(category: QuestionCategory) {
    Text(
        text = category.category,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
        color = Color(0xFF2057A6),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * The answer under an expanded question.
 */
@Composable
fun AnswerText(answer: String) {
    Text(
        text = answer,
        modifier = Modifier.padding(top = 8.dp),
        color = Color.DarkGray,
        style = MaterialTheme.typography.bodyMedium
    )
}
