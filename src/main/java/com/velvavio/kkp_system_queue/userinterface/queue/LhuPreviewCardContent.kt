/*
 * Renders a lab test report preview as Compose UI: a title whose subtitle depends on isOc,
 * label-value rows read from the labData map, a results table, a fixed conclusion and notes, and a
 * right-aligned signature block. labData is a MutableState read during composition, so the card
 * can draw with fallbacks while it is null and recompose when a map is assigned.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the inputs for one card; labData is shared state that another owner may replace.
 */
internal class LhuPreviewCardContent(
    private val isOc: Boolean,
    private val decodedLpp: String,
    private val labData: MutableState<Map<String, Any>?>
) {
    /**
     * Emits content into the caller's column, redrawing every row from the current labData value
     * on each recomposition.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(24.dp).fillMaxWidth()) {
            Text("LAPORAN HASIL UJI", fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Text(if(isOc) "OFFICIAL CONTROL" else "LABORATORIUM UMUM", fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(32.dp))

            // Falls back to decodedLpp both when labData is null and when the map has no "lpp"
            // key.
            LhuInfoRow("Nomor LPP", ": ${labData.value?.get("lpp") ?: decodedLpp}", 120.dp)
            LhuInfoRow("Nama Sampel", ": ${labData.value?.get("namaSampel") ?: "-"}", 120.dp)
            LhuInfoRow("Tgl Pengujian", ": ${labData.value?.get("tanggalPengujian") ?: "-"}", 120.dp)
            // The issue date is the device's current time formatted with Indonesian month names,
            // not a value from labData, so it changes across days.
            LhuInfoRow("Tgl Terbit", ": ${SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date())}", 120.dp)
            LhuInfoRow("Petugas", ": ${labData.value?.get("namaPetugas") ?: "-"}", 120.dp)
            LhuInfoRow("Jumlah", ": ${labData.value?.get("jumlahKg") ?: "-"}", 120.dp)
            Spacer(Modifier.height(24.dp))

            // Receives the raw map, possibly null, so the table must handle the no-data case
            // itself.
            TableLayoutMobile(labData.value)
            Spacer(Modifier.height(24.dp))

            // This conclusion is fixed text and does not depend on the test values.
            Text("Kesimpulan: Berdasarkan pengujian yang dilakukan, sampel dinyatakan memenuhi syarat mutu.", fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
            
            Spacer(Modifier.height(16.dp))
            Text("Catatan:", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text("1. Hasil uji berlaku untuk sampel yang diperiksa.", fontSize = 11.sp)
            Text("2. Parameter yang tampil mengikuti data pengujian.", fontSize = 11.sp)
            Text("3. Laporan ini tidak boleh digandakan tanpa izin.", fontSize = 11.sp)
            
            Spacer(Modifier.height(48.dp))
            // Signature block aligned to the right edge
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                // The fixed 200dp width keeps the signature lines left-aligned with each other
                // while the block sits at the right edge.
                Column(modifier = Modifier.width(200.dp)) {
                    Text("Semarang, ${SimpleDateFormat("dd MMMM yyyy", Locale("id", "ID")).format(Date())}", fontSize = 12.sp)
                    Text("Penanggung jawab,", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(60.dp))
                    // The safe cast means a non-String value also falls back, unlike the other
                    // rows, which print any value.
                    Text(text = labData.value?.get("namaPenanggungJawab") as? String ?: "RINA WIJAYA, M.Si", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, textDecoration = TextDecoration.Underline)
                    Text("NIP. ${labData.value?.get("nipPenanggungJawab") ?: "19850101 201001 2 001"}", fontSize = 12.sp)
                }
            }
        }
    }
}
