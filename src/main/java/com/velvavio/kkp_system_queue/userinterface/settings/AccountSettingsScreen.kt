/*
 * Lets the signed-in user change the NPWP, phone number and password through
 * AuthViewModel.updateAccountData, and answers with what the view model reports: a success
 * message (then back), an error, or a request to contact Customer Service when the NPWP is unknown.
 */
package com.velvavio.kkp_system_queue.userinterface.settings

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthState
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.profile.ProfileInfoColumn

/**
 * The editable fields start empty and are only filled once the profile has loaded.
 */
@Composable
fun AccountSettingsScreen(
    navController: NavController,
    authViewModel: AuthViewModel = viewModel()
) {
    val context = LocalContext.current
    val userProfile by authViewModel.userProfile
    // authState drives four outcomes on this screen: a success toast with going back, the error
    // text, the Customer Service dialog, and disabling the save button while loading.
    val authState by authViewModel.authState

    var npwp by remember { mutableStateOf("") }
    var nomorHp by remember { mutableStateOf("") }
    // An empty password field means the password is left unchanged; see the save button.
    var newPassword by remember { mutableStateOf("") }

    // updateAccountData needs a loaded profile, so fetch it on opening.
    LaunchedEffect(Unit) { authViewModel.fetchUserProfile() }
    // Prefill once per account.
    LaunchedEffect(userProfile?.nik) {
        // Keyed on nik, so later updates to the same account's profile do not overwrite what the
        // user has typed. A null profile fills nothing.
        userProfile?.let {
            npwp = it.npwp
            nomorHp = it.nomorHp
        }
    }

    // The effect runs only when authState changes, so one Success shows one toast and one pop.
    // resetState is called before leaving the screen.
    LaunchedEffect(authState) {
        val state = authState
        if (state is AuthState.Success) {
            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
            authViewModel.resetState()
            navController.popBackStack()
        }
    }

    // The dialog is shown for as long as the state stays RequiresCustomerService. Every way out of
    // it, including dismissing it, calls resetState, and "Hubungi CS" also opens the CS
    // registration form.
    if (authState is AuthState.RequiresCustomerService) {
        AlertDialog(
            onDismissRequest = { authViewModel.resetState() },
            title = { Text("NPWP Tidak Ditemukan") },
            text = { Text("NPWP tidak terdaftar pada data trader. Silakan hubungi Customer Service untuk memperbarui data Anda.") },
            confirmButton = {
                TextButton(onClick = {
                    authViewModel.resetState()
                    navController.navigate(Screen.CsRegistration.createRoute())
                }) { Text("Hubungi CS") }
            },
            dismissButton = { TextButton(onClick = { authViewModel.resetState() }) { Text("Batal") } }
        )
    }

    Scaffold(topBar = { SettingsTopBar("Akun", navController) }) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Name and email fall back to "-" while the profile is missing.
            Text(userProfile?.nama ?: "-")
            Text(userProfile?.email ?: "-", color = Color.Gray)
            // ProfileInfoColumn gets the state holder rather than its value, and its result is
            // invoked with this Column's scope, so it lays out as part of this column.
            ProfileInfoColumn(authViewModel.userProfile)(this)

            OutlinedTextField(value = npwp, onValueChange = { npwp = it }, label = { Text("NPWP") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = nomorHp, onValueChange = { nomorHp = it }, label = { Text("Nomor HP") }, modifier = Modifier.fillMaxWidth())
            // The text is masked on screen only; the value is kept as typed.
            OutlinedTextField(
                value = newPassword,
                onValueChange = { newPassword = it },
                label = { Text("Password Baru (opsional)") },
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )

            (authState as? AuthState.Error)?.let { Text(it.message, color = Color.Red, modifier = Modifier.padding(top = 8.dp)) }

            Spacer(Modifier.height(16.dp))
            // A blank password becomes null, so only a non-blank one is sent. NPWP and phone
            // number are sent as typed. Disabling the button while loading prevents a second
            // update while one is still running.
            Button(
                onClick = { authViewModel.updateAccountData(npwp, nomorHp, newPassword.ifBlank { null }) },
                enabled = authState !is AuthState.Loading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Simpan") }
        }
    }
}
