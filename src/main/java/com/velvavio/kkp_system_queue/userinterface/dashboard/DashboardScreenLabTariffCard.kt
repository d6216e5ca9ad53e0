/*
 * Renders the body of a dashboard card that points users to laboratory testing tariffs. The body
 * is a Column with 20dp padding and centered children: a left-aligned rounded Surface, a bold
 * two-line heading, a gray description and a full-width button. It is a ColumnScope extension so
 * it can act as a ColumnScope content lambda. The NavController is read only inside the click
 * handler; a click navigates to the route of Screen.LabTariff.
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
 * The receiver is not read, because children are placed in the Column created below.
 */
@Composable
internal fun ColumnScope.DashboardScreenLabTariffCard(navController: NavController) {
    // 20dp padding on all sides; inside a 400dp-wide parent the children get 360dp.
    // Top arrangement with center-horizontal alignment: children go top to bottom and are centered
    // unless they set their own alignment.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Surface is pinned to the start edge with 8dp corners while every other child stays
        // centered.
        Surface(
            modifier = Modifier.align(Alignment.Start),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFD1E4FF)
        ) {
            Text(
                text = "Tarif LAB",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color(0xFF2057A6),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Leaves 24dp between the Surface and the heading.
        Spacer(modifier = Modifier.height(24.dp))
        // The heading is 20sp, bold and black with a 28sp line height. The newline splits it into
        // two lines, so the heading occupies at least 56sp of height.
        Text(
            text = "Takut Mahal\nYuk Cek Tarif pengujian LAB!",
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp
        )
        // Leaves 12dp between the heading and the description.
        Spacer(modifier = Modifier.height(12.dp))
        // The description is 14sp and gray with a 20sp line height; a wrap to three lines would
        // take about 60sp.
        Text(
            text = "Temukan informasi biaya setiap layanan pengujian laboratorium dengan mudah di aplikasi.",
            color = Color.Gray,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp
        )
        // Leaves 24dp above the button.
        Spacer(modifier = Modifier.height(24.dp))
        // The button fills the inner width (360dp in the example above) at a fixed 52dp height.
        // Only the container color is set; the content and disabled colors keep their defaults.
        Button(
            // Navigation to the Screen.LabTariff route runs only on click, not while composing.
            onClick = { navController.navigate(Screen.LabTariff.route) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))
        ) {
            Text(text = "Cek Tarif")
        }
    }
}
