/*
 * Lab NPP (Nomor Pengajuan Pendaftaran) request form. It shows the signed-in user's account data,
 * which the request copies, and sends it through QueueViewModel.createPplRequest; the new ticket
 * then opens on the PPL waiting screen in place of this form.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel

/**
 * Both view models default to viewModel(), which returns the instance held by the nearest
 * ViewModelStoreOwner. Callers can pass their own instances to share state with other screens.
 */
@Composable
fun LabNppRegistrationScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    // The context is captured during composition because the onError callback runs outside it and
    // can't read LocalContext there.
    val context = LocalContext.current
    // Locks the button from the request until one of its callbacks reports back.
    var isSubmitting by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // A profile already held by this AuthViewModel is reused, and only a null value triggers
        // the fetch.
        if (authViewModel.userProfile.value == null) authViewModel.fetchUserProfile()
    }

    // The content column is padded by the Scaffold's paddingValues, so it sits between the top bar
    // and the lab bottom navigation instead of under them.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, tonalElevation = 4.dp) {
                LabRegistrationOCScreenLogoRow(navController = navController)
            }
        },
        bottomBar = { LabBottomNavigation(navController = navController) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(24.dp))
            Text("LABORATORIUM", color = Color.Black, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Nomor Pengajuan Pendaftaran (NPP)", color = Color.Gray, fontSize = 18.sp)
            Spacer(Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFBE9E7))
            ) {
                // The State holder itself is passed, not its value, so the profile is read inside
                // the column and the card can change once fetchUserProfile fills it in.
                LabRegistrationOCScreenProfileColumn(authViewModel.userProfile)
            }

            // The profile sent is authViewModel.userProfile.value as it stands at the moment of
            // the click, which is still null if the fetch above has not finished.
            Spacer(Modifier.height(32.dp))

            // The waiting screen replaces this form, so Back from it does not return here.
            Button(
                onClick = {
                    isSubmitting = true
                    queueViewModel.createPplRequest(
                        authViewModel.userProfile.value,
                        onComplete = { ticketNumber ->
                            isSubmitting = false
                            navController.navigate(Screen.PplWaiting.createRoute(ticketNumber)) {
                                // inclusive = true pops the form's own entry as well as the
                                // entries above it. The waiting route is built from the
                                // ticketNumber that onComplete received.
                                popUpTo(Screen.LabNppRegistration.route) { inclusive = true }
                            }
                        },
                        onError = { message ->
                            isSubmitting = false
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    )
                },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) {
                // The label does not change while a request is pending. Only enabled =
                // !isSubmitting changes, so the button keeps its disabled look until one of the
                // callbacks clears the flag.
                Text("Ajukan NPP", fontSize = 16.sp)
            }
        }
    }
}
