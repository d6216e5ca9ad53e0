/*
 * Lists laboratory testing tariffs, opened from the dashboard's tariff card. The tariffs are held
 * in the screen, the way AllQuestionsScreen holds its questions; the back arrow returns to the
 * previous screen.
 */
package com.velvavio.kkp_system_queue.userinterface.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.queue.BackNavIcon

/**
 * Takes only the NavController, which the back arrow uses; no view model or repository is read.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun LabTariffScreen(navController: NavController) {
    // The test names are those offered by the lab sample registration form; the prices are
    // examples until the office's tariff list is entered here.
    val tariffs = listOf(
        TariffItem("Angka Lempeng Total (ALT)", "SNI 2332.3:2015", "per sampel", "Rp75.000", "MIK"),
        TariffItem("Coliform", "SNI 2332.1:2015", "per sampel", "Rp60.000", "MIK"),
        TariffItem("Escherichia Coli", "SNI 2332.1:2015", "per sampel", "Rp60.000", "MIK"),
        TariffItem("Salmonella", "SNI 2332.2:2015", "per sampel", "Rp90.000", "MIK"),
        TariffItem("Sensori", "SNI 2346:2015", "per sampel", "Rp40.000", "ORG")
    )

    // tariffs is created anew on each recomposition because it is not wrapped in remember. It
    // holds five fixed entries, so each rebuild makes only a few small objects.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Tarif Pengujian LAB", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    BackNavIcon(navController).Content()
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Without a key, each card is identified by its position, and the list is fixed in
            // code.
            items(tariffs) { tariff ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(tariff.name, color = Color.Black, fontWeight = FontWeight.SemiBold)
                        // Shows the standard code and category code on one line, for example "SNI
                        // 2332.3:2015 · MIK" for the first entry.
                        Text("${tariff.sni} · ${tariff.categoryCode}", color = Color.Gray, fontSize = 12.sp)
                        // Shows price over unit, for example "Rp75.000 / per sampel". Price and
                        // unit are display strings, so no currency formatting or arithmetic
                        // happens here.
                        Text(
                            "${tariff.price} / ${tariff.unit}",
                            color = Color(0xFF2057A6),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
