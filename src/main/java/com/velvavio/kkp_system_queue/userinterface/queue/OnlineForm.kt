/*
 * The frame shared by OnlineSmkhpScreen and OnlineCsScreen: fields, send button, bottom bar, the
 * registration date picker, and the handling of the registration result.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile
import java.util.Calendar
import java.util.Locale

/**
 * Frame of both online forms: title, the fields, the send button (enabled only when the form is
 * valid and nothing is loading) and the bottom bar. On Success it opens the ticket's progress, on
 * Error it shows the message; either way the state is reset so it is handled once.
 */
@Composable
internal fun OnlineForm(
    navController: NavController,
    queueViewModel: QueueViewModel,
    authViewModel: AuthViewModel,
    title: String,
    isFormValid: Boolean,
    onSend: (UserProfile) -> Unit,
    fields: @Composable ColumnScope.() -> Unit
) {
    // The context is read here because the Toast inside LaunchedEffect runs outside composition.
    val context = LocalContext.current
    // Reading through the delegate makes this form recompose, and restart the effect below,
    // whenever the view model's queue state changes.
    val queueState by queueViewModel.queueState
    val userProfile by authViewModel.userProfile

    LaunchedEffect(Unit) {
        if (authViewModel.userProfile.value == null) {
            authViewModel.fetchUserProfile()
        }
    }

    // Keyed on queueState, so the block restarts for every new state value, including whatever
    // value resetState leaves. That run does nothing unless the value is Success or Error.
    LaunchedEffect(queueState) {
        // The state is copied to a local val because Kotlin cannot smart-cast a delegated
        // property. The is checks below need that cast to reach token and message.
        val state = queueState
        if (state is QueueState.Success) {
            navController.navigate(Screen.OnlineProcess.createRoute(state.token))
            // Resetting after navigating keeps the same Success from being handled again when the
            // form re-enters composition and this effect starts over.
            queueViewModel.resetState()
        } else if (state is QueueState.Error) {
            // Errors use LENGTH_LONG, unlike the short toasts elsewhere in the queue screens. The
            // reset that follows stops the same message from showing twice.
            Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
            queueViewModel.resetState()
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = Color.White, tonalElevation = 8.dp) {
                // with(...) supplies the dispatch receiver for the member extension
                // RowScope.Content, while NavigationBar's content lambda supplies the RowScope.
                with(OnlineNavigationBarContent(navController)) { Content() }
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            Text(title, fontSize = 32.sp, fontWeight = FontWeight.Bold, color = Color.Black)
            // The caller's fields run in this Column's scope, so they stack between the title and
            // the send button and scroll along with them.
            fields()
            Spacer(modifier = Modifier.height(32.dp))
            // A click does nothing while no profile is loaded, because let runs onSend only with a
            // non-null value. The button is also disabled during Loading, which blocks repeat
            // sends.
            Button(
                onClick = { userProfile?.let(onSend) },
                enabled = isFormValid && queueState !is QueueState.Loading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorBlueSea)
            ) {
                // The label gets the State object rather than the delegated value, so it reads
                // queueState itself when it composes.
                with(OnlineFormButtonLabel(isFormValid, queueViewModel.queueState)) { Label() }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * The 16 dp above and 8 dp below set the gap from the previous field and to the field under the
 * label.
 */
@Composable
internal fun OnlineFormLabel(text: String) {
    Spacer(modifier = Modifier.height(16.dp))
    Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
    Spacer(modifier = Modifier.height(8.dp))
}

// A read-only field that opens a picker when tapped.
@Composable
internal fun OnlineFormField(value: String, placeholder: String, icon: ImageVector, modifier: Modifier) {
    // enabled = false keeps the keyboard and focus away. The disabled colours are set to black
    // text and a light grey border so the field does not look greyed out, and taps are left to the
    // clickable modifier the caller passes.
    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = modifier.fillMaxWidth(),
        enabled = false,
        placeholder = { Text(placeholder, color = Color.Gray) },
        leadingIcon = { Icon(icon, contentDescription = null, tint = Color.Gray) },
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(disabledTextColor = Color.Black, disabledBorderColor = Color.LightGray)
    )
}

// Registration date, stored as dd/MM/yyyy like the other forms.
@Composable
internal fun OnlineDateField(tanggal: String, onPicked: (String) -> Unit) {
    val context = LocalContext.current
    // The calendar is remembered, so the picker reopens on the last date chosen. It starts at
    // today, from Calendar.getInstance().
    val calendar = remember { Calendar.getInstance() }
    OnlineFormLabel("Tanggal Registrasi :")
    OnlineFormField(tanggal, "Pilih tanggal pendaftaran", Icons.Default.DateRange, Modifier.clickable {
        // A new dialog is built on each tap, seeded with the calendar's year, month and day.
        DatePickerDialog(context, { _, y, m, d ->
            calendar.set(y, m, d)
            // DatePickerDialog months are zero-based, hence m + 1. Picking 5 March 2025 gives y =
            // 2025, m = 2, d = 5 and the text 05/03/2025.
            onPicked(String.format(Locale.getDefault(), "%02d/%02d/%04d", d, m + 1, y))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    })
}
