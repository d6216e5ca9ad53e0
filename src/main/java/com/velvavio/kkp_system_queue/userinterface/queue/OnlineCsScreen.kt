/*
 * Online Customer Service request form: the user writes what is needed (kebutuhan) and picks a
 * registration date. Sending calls registerOnlineCs; the frame and result handling are in
 * OnlineForm.kt.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel

/**
 * Both field values live in remember state local to this screen, so they are lost once it leaves
 * composition. The view models default to viewModel() instances.
 */
@Composable
fun OnlineCsScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    var kebutuhan by remember { mutableStateOf("") }
    var tanggal by remember { mutableStateOf("") }
    // This is recomputed on every recomposition. Whitespace-only text such as "   " fails
    // isNotBlank, so the send button stays disabled until both fields hold real content.
    val isFormValid = kebutuhan.isNotBlank() && tanggal.isNotBlank()

    // The onSend lambda reads kebutuhan and tanggal when it runs, so it sends the values current
    // at the click. OnlineForm calls it only with a non-null profile.
    OnlineForm(navController, queueViewModel, authViewModel, "CS Online", isFormValid, onSend = { profile ->
        queueViewModel.registerOnlineCs(kebutuhan, tanggal, profile)
    }) {
        OnlineFormLabel("Kebutuhan :")
        OutlinedTextField(
            value = kebutuhan,
            onValueChange = { kebutuhan = it },
            modifier = Modifier.fillMaxWidth().height(140.dp),
            placeholder = { Text("Tuliskan kebutuhan Anda", color = Color.Gray) },
            shape = RoundedCornerShape(10.dp)
        )
        // The picker callback writes a dd/MM/yyyy string into tanggal, which makes isFormValid
        // re-evaluate.
        OnlineDateField(tanggal) { tanggal = it }
    }
}
