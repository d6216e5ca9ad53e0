/*
 * Colours, font and small pieces the profile screen draws: its top bar, the NPWP warning banner,
 * the card of one counter queue and the status badge of a PPL card.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.R
import com.velvavio.kkp_system_queue.data.model.Queue
import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * Same blue as the literal Color(0xFF2057A6) that the auth and dashboard screens use, so changing
 * it here does not recolour those screens.
 */
val ActiveBlue = Color(0xFF2057A6)
/**
 * Same value as the background of the dashboard's announcement cards.
 */
val SegmentedColor = Color(0xFFD1E4FF)
/**
 * One font file backs every weight. A Bold request, such as ProfileTopBar's, is served from this
 * file, and Compose synthesises the bold by default.
 */
val Poppins = FontFamily(Font(R.font.poppins))

/**
 * Title of the profile tab; its bottom bar has no Settings tab, so the settings page opens from here.
 */
@Composable
fun ProfileTopBar(navController: NavController) {
    // weight(1f) lets the title take all the leftover width, which pushes the settings button to
    // the end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Profil", fontFamily = Poppins, fontWeight = FontWeight.Bold, fontSize = 20.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = { navController.navigate(Screen.Settings.route) }) {
            Icon(Icons.Default.Settings, contentDescription = "Pengaturan")
        }
    }
}

@Composable
fun NPWPStatusInfo(message: String, backgroundColor: Color, contentColor: Color, borderColor: Color) {
    // The same shape goes to border and background so both round the same corners. Padding comes
    // last, so it insets only the icon and text.
    val shape = RoundedCornerShape(16.dp)
    Row(
        modifier = Modifier.fillMaxWidth().border(1.dp, borderColor, shape).background(backgroundColor, shape).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No contentDescription: the icon is decorative and the message carries the meaning.
        Icon(Icons.Default.Warning, contentDescription = null, tint = contentColor)
        Spacer(Modifier.width(12.dp))
        Text(message, color = contentColor, fontFamily = Poppins, fontSize = 14.sp)
    }
}

/**
 * One counter queue: a standby ("inactive") queue opens its QR confirmation, any other its waiting
 * page, as ProfileScreenBoxContent routes them; onClick runs before that.
 */
@Composable
fun QueueInfoCard(queue: Queue, navController: NavController, onClick: () -> Unit) {
    // Exact, case-sensitive match: a status of "Inactive" or an empty status counts as not standby
    // and opens the waiting page.
    val isStandby = queue.status == "inactive"
    Card(
        modifier = Modifier.fillMaxWidth().clickable {
            // The caller's onClick runs before navigate, in the same click.
            onClick()
            // Both routes are built from type and token, so the target screen gets the same two
            // values either way.
            navController.navigate(
                if (isStandby) Screen.QueueConfirmation.createRoute(queue.type, queue.token)
                else Screen.QueueWaiting.createRoute(queue.type, queue.token)
            )
        },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        if (isStandby) {
            // StandbyQueueRow(queue) returns something called with the Card's ColumnScope as this,
            // so it lays out inside the card's column.
            StandbyQueueRow(queue)(this)
        } else {
            Column(modifier = Modifier.padding(20.dp)) {
                Text("Antrian ${queue.type}", color = Color.Black, fontWeight = FontWeight.Bold, fontFamily = Poppins)
                Text("Token: ${queue.token}", color = Color.Gray, fontSize = 12.sp, fontFamily = Poppins)
            }
        }
    }
}

@Composable
fun ProfileStatusBadge(text: String, color: Color) {
    // Only the text is coloured and padded; no background or border is drawn here.
    Text(
        text,
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
