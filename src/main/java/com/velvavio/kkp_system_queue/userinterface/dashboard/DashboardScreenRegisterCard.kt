/*
 * Renders the body of a dashboard registration card. The body is a padded, horizontally centered
 * Column holding a rounded Surface, a bold heading, a gray caption and a full-width button. It is
 * a ColumnScope extension so it can be passed wherever a ColumnScope content lambda is expected,
 * such as a Card's content. The NavController is used only by the button's click handler. Tapping
 * the button navigates to the route of Screen.Queue.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.navigation.Screen

/**
 * The ColumnScope receiver is the caller's and is not read. The Column built here supplies its own
 * scope to the children.
 */
@Composable
internal fun ColumnScope.DashboardScreenRegisterCard(navController: NavController) {
    // 20dp padding on every side; a 360dp-wide parent leaves 320dp for the children.
    // Children stack from the top, and each is centered across the width unless it sets its own
    // alignment.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // align(Start) overrides the Column's centering, so this 8dp-rounded Surface sits at the
        // left edge while the texts and button stay centered.
        Surface(
            modifier = Modifier.align(Alignment.Start),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFD1E4FF)
        ) {
            Text(
                text = "Pendaftaran Baru",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color(0xFF2057A6),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Gives 16dp of space between the Surface and the heading.
        Spacer(modifier = Modifier.height(16.dp))
        // The heading is 18sp, bold, black and centered; the embedded newline forces at least two
        // lines whatever the width.
        Text(
            text = "AYO Daftarkan\nBadan Usahamau Disini",
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The caption is 13sp, gray and centered, and sits directly under the heading with no
        // spacer between them.
        Text(
            text = "Pendaftaran baru yang dapat kamu gunakan langsung di aplikasi.",
            color = Color.Gray,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
        // Gives another 16dp of space, this time above the button.
        Spacer(modifier = Modifier.height(16.dp))
        // fillMaxWidth is applied before the 48dp height, so the button spans the Column's inner
        // width (320dp in the example above) at a fixed height.
        // Only the container color is given; the remaining color slots stay at their default
        // values.
        Button(
            // Navigation happens only when the button is clicked, never during composition.
            onClick = { navController.navigate(Screen.Queue.route) },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))
        ) {
            Text(text = "Daftar Sekarang")
        }
    }
}
