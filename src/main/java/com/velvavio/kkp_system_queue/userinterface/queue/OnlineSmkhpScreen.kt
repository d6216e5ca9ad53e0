/*
 * Online SMKHP request form: the user picks a No. Aju from the unexpired entries of the profile's
 * noAjuList, a registration date and writes what is requested (ajuan). Sending calls
 * registerOnlineSmkhp; on Success the ticket's progress opens on OnlineProcessScreen. The form
 * frame, date field and result handling (OnlineForm.kt) are shared with OnlineCsScreen.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.userinterface.auth.AuthViewModel
import com.velvavio.kkp_system_queue.userinterface.profile.parseAjuDate
import java.util.Date

@Composable
fun OnlineSmkhpScreen(
    navController: NavController,
    queueViewModel: QueueViewModel = viewModel(),
    authViewModel: AuthViewModel = viewModel()
) {
    val userProfile by authViewModel.userProfile
    var selectedNoAju by remember { mutableStateOf("") }
    var tanggal by remember { mutableStateOf("") }
    var ajuan by remember { mutableStateOf("") }
    var isAjuDropdownExpanded by remember { mutableStateOf(false) }

    // Only No. Aju entries whose expiry parses and has not passed can be chosen.
    val filteredAjuList = remember(userProfile) {
        userProfile?.noAjuList?.filter { aju ->
            val expiredDate = parseAjuDate(aju.expiredAju)
            expiredDate != null && !expiredDate.before(Date())
        }?.map { it.noAju } ?: emptyList()
    }
    val isFormValid = selectedNoAju.isNotBlank() && tanggal.isNotBlank() && ajuan.isNotBlank()

    OnlineForm(navController, queueViewModel, authViewModel, "SMKHP Online", isFormValid, onSend = { profile ->
        queueViewModel.registerOnlineSmkhp(selectedNoAju, tanggal, ajuan, profile)
    }) {
        OnlineFormLabel("No. Aju :")
        Box {
            OnlineFormField(selectedNoAju, "Pilih nomor aju", Icons.Default.Edit, Modifier.clickable { isAjuDropdownExpanded = true })
            DropdownMenu(expanded = isAjuDropdownExpanded, onDismissRequest = { isAjuDropdownExpanded = false }) {
                filteredAjuList.forEach { aju ->
                    DropdownMenuItem(text = { Text(aju) }, onClick = { selectedNoAju = aju; isAjuDropdownExpanded = false })
                }
            }
        }
        OnlineDateField(tanggal) { tanggal = it }
        OnlineFormLabel("Ajuan :")
        OutlinedTextField(
            value = ajuan,
            onValueChange = { ajuan = it },
            modifier = Modifier.fillMaxWidth().height(140.dp),
            placeholder = { Text("Tuliskan ajuan Anda", color = Color.Gray) },
            shape = RoundedCornerShape(10.dp)
        )
    }
}
