/*
 * Shows the user's profile as a column of label and value rows: name, email, phone, address and
 * NPWP. The values are read from a State holding a nullable UserProfile, so the column recomposes
 * when that state changes.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile

@Composable
fun LabRegistrationOCScreenProfileColumn(userProfile: State<UserProfile?>,) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The value falls back to "-" when the profile is null or the field itself is null. For
        // example, before a profile is set, all five rows show "-".
        InfoRow("Nama", userProfile.value?.nama ?: "-")
        InfoRow("Email", userProfile.value?.email ?: "-")
        InfoRow("No.Telfon", userProfile.value?.nomorHp ?: "-")
        InfoRow("Alamat", userProfile.value?.alamatTrader ?: "-")
        InfoRow("NPWP", userProfile.value?.npwp ?: "-")
    }
}
