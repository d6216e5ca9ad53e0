/*
 * Renders the body of one queue history card as a column of label and value rows built from a
 * single Queue. Account rows come first, then a divider, then one of two branches chosen by the
 * queue type. Laboratorium and LabOc queues read their sample data from the details map. Other
 * queues prefer the Queue's own fields and fall back to the matching details keys. Rows with empty
 * values are left out.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.velvavio.kkp_system_queue.data.model.Queue

@Composable
fun QueueHistoryDetailCardContent(queue: Queue) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- AKUN & UPI ---
        val accountEmail = queue.email.ifBlank { queue.userEmail }
        // ifBlank switches to userEmail when email is empty or whitespace, and the row is drawn
        // only if the chosen value is non-empty.
        if (accountEmail.isNotEmpty()) {
            DetailRow(label = "Email Akun", value = accountEmail)
        }
        if (queue.nik.isNotEmpty()) {
            DetailRow(label = "NIK", value = queue.nik)
        }
        if (queue.userUpi.isNotEmpty()) {
            DetailRow(label = "UPI / Perusahaan", value = queue.userUpi)
        }

        // The spacer, divider and spacer are always drawn, even when none of the account rows
        // above appear.
        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider(color = Color(0xFFF1F3F5))
        Spacer(modifier = Modifier.height(8.dp))

        // --- CABANG KONDISI BERDASARKAN JENIS ANTRIAN ---
        if (queue.type == "Laboratorium" || queue.type == "LabOc") {
            // TAMPILAN KHUSUS LABORATORIUM
            DetailRow(
                label = "Nama Sampel",
                value = queue.userNama
            )

            // Data detail lab diambil dari map 'details'
            val details = queue.details
            // Each lab row appears only when its key exists with a non-null value, and the stored
            // value is printed through toString.
            details["lpp"]?.let { DetailRow("Nomor LPP (No Aju)", it.toString()) }
            // A stored 25 is shown as "25 Kg".
            details["jumlahKg"]?.let { DetailRow("Jumlah", "$it Kg") }
            details["selectedTests"]?.let { DetailRow("Jenis Pengujian", it.toString()) }
            details["tanggalPengujian"]?.let { DetailRow("Tanggal Uji", it.toString()) }

        } else {
            // TAMPILAN NON-LABORATORIUM
            // Nama Pengguna
            val userName = queue.name.ifBlank { queue.userNama }
            // Unlike the other rows, this one is always drawn, and it is empty when both name and
            // userNama are blank.
            DetailRow(
                label = "Nama Pengguna",
                value = userName
            )

            // Nomor Antrian
            DetailRow(
                label = "Nomor Antrian",
                value = if (queue.queueNo > 0) queue.queueNo.toString() else "-"
            )

            val details = queue.details

            // 1. Nomor SMKHP (No Aju)
            val noSmkhp = queue.noAju.ifBlank { details["noSmkhp"]?.toString() ?: "" }
            // The Queue field wins, and details["noSmkhp"] is used only when noAju is blank. A
            // missing key becomes an empty string, which hides the row.
            if (noSmkhp.isNotBlank()) {
                DetailRow(
                    label = "Nomor SMKHP (No Aju)",
                    value = noSmkhp
                )
            }

            // 2. Jenis Ajuan
            val ajuan = queue.ajuan.ifBlank { details["ajuan"]?.toString() ?: "" }
            if (ajuan.isNotBlank()) {
                DetailRow(
                    label = "Jenis Ajuan",
                    value = ajuan
                )
            }

            // 3. Kebutuhan
            val kebutuhan = queue.kebutuhan.ifBlank { details["kebutuhan"]?.toString() ?: "" }
            if (kebutuhan.isNotBlank()) {
                DetailRow(
                    label = "Kebutuhan",
                    value = kebutuhan
                )
            }

            // 4. Rencana Datang / Tanggal Registrasi
            val tanggal = queue.tanggalRegistrasi.ifBlank { details["tanggal"]?.toString() ?: "" }
            // The value comes from tanggalRegistrasi or details["tanggal"], but it is labelled
            // Rencana Datang.
            if (tanggal.isNotBlank()) {
                DetailRow(
                    label = "Rencana Datang",
                    value = tanggal
                )
            }

            // 5. Jam
            val jam = queue.timemeet.ifBlank { details["jam"]?.toString() ?: "" }
            // The same fallback rule applies here, from timemeet to details["jam"].
            if (jam.isNotBlank()) {
                DetailRow(
                    label = "Jam",
                    value = jam
                )
            }
        }
    }
}
