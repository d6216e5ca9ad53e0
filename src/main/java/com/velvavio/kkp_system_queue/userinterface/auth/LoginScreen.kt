/*
 * Sign-in screen and the app's landing page when nobody is signed in. Email and password go to
 * AuthViewModel.login; on Success it opens Dashboard and drops itself from the back stack, on
 * Error it shows the view model's message. Links lead to ForgotPassword and Register.
 */
package com.velvavio.kkp_system_queue.userinterface.auth

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen

@Composable
fun LoginScreen(navController: NavController, authViewModel: AuthViewModel = viewModel()) {
    var email by remember { mutableStateOf("") }
    // Both values are kept in plain text with remember. PasswordVisualTransformation below only
    // masks what is drawn; password still holds the typed characters.
    var password by remember { mutableStateOf("") }
    val authState by authViewModel.authState

    // Keyed on authState, so the effect restarts on every state change and acts only when the new
    // state is Success.
    LaunchedEffect(authState) {
        if (authState is AuthState.Success) {
            // popUpTo Login with inclusive removes Login from the back stack, so Back on Dashboard
            // does not return to this form.
            navController.navigate(Screen.Dashboard.route) { popUpTo(Screen.Login.route) { inclusive = true } }
            authViewModel.resetState()
        }
    }

    Scaffold { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp).verticalScroll(rememberScrollState())) {
            Spacer(modifier = Modifier.height(48.dp))
            Text("Masuk", color = Color.Black, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(32.dp))
            OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            Spacer(modifier = Modifier.height(16.dp))
            OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            TextButton(onClick = { navController.navigate(Screen.ForgotPassword.route) }, modifier = Modifier.align(Alignment.End)) { Text("Lupa Sandi", color = Color(0xFF2057A6)) }
            (authState as? AuthState.Error)?.let { Text(it.message, color = Color.Red, fontSize = 14.sp) }
            Spacer(modifier = Modifier.height(16.dp))
            // Only Error prints a message above; RequiresCustomerService has no branch on this
            // screen. Loading swaps the button for a spinner, so login cannot be sent twice while
            // one attempt is pending.
            if (authState is AuthState.Loading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF2057A6)) }
            } else {
                // Email and password are sent exactly as typed, without trimming.
                Button(onClick = { authViewModel.login(email, password) }, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(26.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))) {
                    Text("Masuk", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Register is pushed on top of Login; its back link pops back here.
            TextButton(onClick = { navController.navigate(Screen.Register.route) }, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Buat Akun", color = Color(0xFF2057A6)) }
        }
    }
}
