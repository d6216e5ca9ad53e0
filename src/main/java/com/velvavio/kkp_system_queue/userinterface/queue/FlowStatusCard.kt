/*
 * Pieces of OnlineProcessScreen: its colours, the animated process-status card and the text
 * helper its card titles pass through.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared accent colour used by the send and submit buttons in these screens and by the selected
 * items of the online bottom bar.
 */
val ColorBlueSea = Color(0xFF2057A6)
/**
 * Background of the SMKHP card in the online services dialog.
 */
val ColorTealLight = Color(0xFF499389)
val ColorDeepBlue = Color(0xFF1E3A8A)
/**
 * Background of the Customer Service card in the online services dialog.
 */
val ColorLightSea = Color(0xFF5999D1)

// How the card's icon moves while the process runs.
enum class FlowAnimationType { DOCUMENT }

// The card texts are shown as given.
fun getEncryptedValue(value: String): String = value

/**
 * The pulse runs the icon's alpha from 1f down to 0.4f over 900 ms, then back over another 900 ms,
 * so one full cycle takes 1.8 s. For any type other than DOCUMENT the target equals the start
 * value, so the alpha stays at 1f and the icon is drawn fully opaque.
 */
@Composable
fun FlowStatusCard(
    @DrawableRes icon: Int,
    title: String,
    description: String,
    accentColor: Color,
    animationType: FlowAnimationType,
    modifier: Modifier = Modifier
) {
    // DOCUMENT: the icon pulses, as a document being worked on.
    val pulse by rememberInfiniteTransition(label = "flow").animateFloat(
        initialValue = 1f,
        targetValue = if (animationType == FlowAnimationType.DOCUMENT) 0.4f else 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "pulse"
    )
    // The container is the accent colour at 12% alpha, so each card's tint follows accentColor.
    // The caller's modifier applies to this card only.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = accentColor.copy(alpha = 0.12f))
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The circle is 56 dp at 20% accent alpha. The 32 dp icon centred in it leaves 12 dp
            // on each side.
            Box(
                modifier = Modifier.size(56.dp).background(accentColor.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Only the icon takes the pulse alpha. The circle and both texts stay steady.
                Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(32.dp).alpha(pulse))
            }
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = accentColor)
                // The description uses a fixed dark colour whatever the accent, while the title
                // above takes accentColor.
                Text(description, fontSize = 14.sp, color = Color(0xFF1E293B))
            }
        }
    }
}
