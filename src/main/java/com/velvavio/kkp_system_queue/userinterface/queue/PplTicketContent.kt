/*
 * Draws a ticket card for a request held in a Compose State: a top status chip, a filled box with
 * the ticket number, and a bottom status label chip. The request's status string picks one bundle
 * of text, colours and icon, and both chips read from that same bundle so they always match. The
 * request is read through State.value during composition, so the card redraws when the request
 * changes.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvavio.kkp_system_queue.data.model.PplRequest

/**
 * Declared on ColumnScope, so it can only be called from inside a Column's content. The inner
 * Column stacks the parts from top to bottom.
 */
@Composable
internal fun ColumnScope.PplTicketContent(pplRequest: State<PplRequest?>, ticketNumber: String) {
    // Column ini bertindak sebagai kartu utuh (tiket)
    Column(
        modifier = Modifier
            .padding(20.dp), // Padding untuk konten di dalamnya agar tidak menempel ke tepi
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // ── CHIP STATUS ATAS ──
        val status = pplRequest.value?.status ?: "menunggu"
        // Matching is exact and case-sensitive. Only "active" and "ditolak" get their own styles,
        // so a null request, a null status or any other value (for example "Active") falls through
        // to the waiting style.
        val ui = if (status == "active") {
            PplUiComponents("AKTIF", Color(0xFFE3F2FD), Icons.Default.Check, Color(0xFF1E88E5), "Dapat Digunakan", Color(0xFFE3F2FD), Color(0xFF1E88E5))
        } else if (status == "ditolak") {
            PplUiComponents("DITOLAK", Color(0xFFFFEBEE), Icons.Default.EventBusy, Color(0xFFD32F2F), "Pengajuan tidak disetujui. Silakan hubungi petugas.", Color(0xFFFFEBEE), Color(0xFFD32F2F))
        } else {
            PplUiComponents("MENUNGGU PERSETUJUAN", Color(0xFFFFF3E0), Icons.Default.HourglassEmpty, Color(0xFFEF6C00), "Sedang diproses oleh admin", Color(0xFFFFF3E0), Color(0xFFEF6C00))
        }

        // The chip takes its background from ui.topChipColor, and PplTopChipContent lays out its
        // contents from the whole ui bundle.
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = ui.topChipColor,
            content = { PplTopChipContent(ui) }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // ── KOTAK TIKET ──
        val displayTicket = pplRequest.value?.ticketNumber ?: ticketNumber

        // Padding comes after background, so the rounded fill also covers the padded area and the
        // text sits inset within it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF5850FF), RoundedCornerShape(20.dp))
                .padding(horizontal = 16.dp, vertical = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Tiket Kamu..", color = Color.White.copy(alpha = 0.8f), fontSize = 18.sp)
                // Shows the request's own ticket number when the request and that field are
                // non-null, otherwise the ticketNumber argument. Long values wrap centred, 40sp
                // apart.
                Text(
                    text = displayTicket,
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 40.sp
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // ── CHIP LABEL STATUS BAWAH ──
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = ui.statusLabelColor,
            content = { PplStatusChipContent(ui) }
        )
    }
}

/**
 * Content of the top chip: the bundle's icon and text, both in its content colour.
 */
@Composable
internal fun PplTopChipContent(ui: PplUiComponents) {
    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(ui.topChipIcon, contentDescription = null, tint = ui.topChipContentColor, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(ui.topChipText, color = ui.topChipContentColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Content of the bottom chip: the bundle's status label in its text colour.
 */
@Composable
internal fun PplStatusChipContent(ui: PplUiComponents) {
    Text(ui.statusLabelText, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = ui.statusLabelTextColor, fontSize = 13.sp)
}
