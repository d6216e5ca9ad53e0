/*
 * Password reset: the email goes to AuthViewModel.forgotPassword, and the Success or Error message
 * it sets is shown under the field. A button leads back to Login.
 */
package com.velvavio.kkp_system_queue.userinterface.auth

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

@Composable
fun ForgotPasswordScreen(navController: NavController, authViewModel: AuthViewModel = viewModel()) {
    // Kept with remember, so the typed address survives recomposition but starts empty each time
    // this screen enters composition.
    var email by remember { mutableStateOf("") }
    // Read through the State delegate, so every change the view model makes to authState
    // recomposes this screen. The default viewModel() gives the instance owned by the current
    // ViewModelStoreOwner.
    val authState by authViewModel.authState

    Scaffold { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp)) {
            Spacer(modifier = Modifier.height(48.dp))
            Text("Lupa Sandi", color = Color.Black, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            Text("Masukkan email terdaftar untuk menerima tautan reset password.", color = Color.Gray, fontSize = 14.sp)
            Spacer(modifier = Modifier.height(24.dp))
            OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            Spacer(modifier = Modifier.height(16.dp))
            // Binding state lets each branch smart-cast and read message. Idle, Loading and
            // RequiresCustomerService show nothing here.
            when (val state = authState) {
                is AuthState.Success -> Text(state.message, color = Color(0xFF2E7D32), fontSize = 14.sp)
                is AuthState.Error -> Text(state.message, color = Color.Red, fontSize = 14.sp)
                else -> {}
            }
            Spacer(modifier = Modifier.height(16.dp))
            // While Loading, the button is replaced by a spinner, so a second request cannot be
            // sent until the state changes.
            if (authState is AuthState.Loading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF2057A6)) }
            } else {
                // The address is sent exactly as typed; no trimming or check happens on this
                // screen.
                Button(onClick = { authViewModel.forgotPassword(email) }, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(26.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))) {
                    Text("Kirim", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Pops this screen, which returns to Login when it was opened from Login's link.
            TextButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Kembali ke Login", color = Color(0xFF2057A6)) }
        }
    }
}
