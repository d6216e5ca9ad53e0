/*
 * The help screen opened from the lab form header: the first question of each FAQ category, each
 * expandable like on AllQuestionsScreen, and a button that opens the full list by category.
 */
package com.velvavio.kkp_system_queue.userinterface.questions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.queue.BackNavIcon

/**
 * Takes only the NavController, used by the back icon and the button; the questions come from
 * questionCategories.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun QuestionsScreen(navController: NavController) {
    // Takes the first question of every category; first() throws NoSuchElementException if a
    // category has no questions. The list is recomputed on each recomposition because it is not
    // remembered.
    val topQuestions = questionCategories().map { it.questions.first() }

    // The title and back icon colours are set explicitly, so they stay black on the white bar
    // whatever the theme supplies.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Bantuan", fontWeight = FontWeight.Bold) },
                navigationIcon = { BackNavIcon(navController).Content() },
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
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The heading is a list item, so it scrolls with the questions instead of staying
            // fixed.
            item {
                Text(
                    text = "Pertanyaan Populer",
                    modifier = Modifier.padding(top = 16.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // One card per category, in questionCategories order. No key is given, so rows are
            // identified by position.
            items(topQuestions) { item -> QuestionCard(item.question, item.answer) }
            item {
                // navigate pushes AllQuestions on top of this screen, so the back arrow there
                // returns here.
                Button(
                    onClick = { navController.navigate(Screen.AllQuestions.route) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))
                ) {
                    Text("Lihat Semua Pertanyaan", color = Color.White)
                }
            }
        }
    }
}
