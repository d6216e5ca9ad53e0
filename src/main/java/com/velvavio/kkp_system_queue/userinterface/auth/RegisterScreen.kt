/*
 * Registration form: NIK, Nama, Email, NPWP (optional), Nomor HP and Password go to
 * AuthViewModel.register. A successful registration leaves the new account signed in, so Success
 * opens Dashboard and drops the login route from the back stack; Error shows the message.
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
fun RegisterScreen(navController: NavController, authViewModel: AuthViewModel = viewModel()) {
    // Each field is its own remembered state and is lost when this screen leaves composition. NPWP
    // alone has no asterisk in its label, and it is sent even when left empty.
    var nik by remember { mutableStateOf("") }
    var nama by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var npwp by remember { mutableStateOf("") }
    var nomorHp by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val authState by authViewModel.authState

    // Keyed on authState, like LoginScreen's effect. Register opens on top of Login, so with the
    // stack [Login, Register] this navigation pops both and leaves [Dashboard].
    LaunchedEffect(authState) {
        if (authState is AuthState.Success) {
            navController.navigate(Screen.Dashboard.route) { popUpTo(Screen.Login.route) { inclusive = true } }
            authViewModel.resetState()
        }
    }

    Scaffold { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Spacer(modifier = Modifier.height(24.dp))
            Text("Buat Akun", color = Color.Black, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(value = nik, onValueChange = { nik = it }, label = { Text("NIK*") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            OutlinedTextField(value = nama, onValueChange = { nama = it }, label = { Text("Nama*") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email*") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            OutlinedTextField(value = npwp, onValueChange = { npwp = it }, label = { Text("NPWP") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            OutlinedTextField(value = nomorHp, onValueChange = { nomorHp = it }, label = { Text("Nomor HP*") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            // Masking is display-only; password holds the plain text that register receives.
            OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Password*") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
            (authState as? AuthState.Error)?.let { Text(it.message, color = Color.Red, fontSize = 14.sp) }
            // Loading replaces the button with a spinner, so the form cannot be submitted twice
            // while one registration is pending.
            if (authState is AuthState.Loading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF2057A6)) }
            } else {
                // All six arguments are Strings passed by position, so their order must keep
                // matching register's parameters; swapping two of them would still compile. Values
                // go as typed, untrimmed.
                Button(onClick = { authViewModel.register(nik, nama, email, npwp, nomorHp, password) }, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(26.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2057A6))) {
                    Text("Daftar", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Pops back to Login when this screen was opened from its Buat Akun link.
            TextButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Sudah punya akun? Masuk", color = Color(0xFF2057A6)) }
        }
    }
}
