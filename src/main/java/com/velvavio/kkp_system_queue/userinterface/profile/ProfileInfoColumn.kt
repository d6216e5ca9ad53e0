/*
 * Shows a user profile as a padded column of label and value items, run through invoke with the
 * enclosing ColumnScope. It reads userProfile.value during composition, so a new
 * profile in that State recomposes the column. NIK, phone number and NPWP always appear, showing
 * "-" when the profile or the field is null. The trader name and address rows appear only when
 * they are non-blank.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile

/**
 * Lambda untuk menampilkan informasi profil pengguna
 */
class ProfileInfoColumn(private val userProfile: State<UserProfile?>) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        columnScope.run {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Tampilkan NIK
                ProfileInfoItem("NIK", userProfile.value?.nik ?: "-")

                // Tampilkan Nomor HP
                ProfileInfoItem("Nomor HP", userProfile.value?.nomorHp ?: "-")

                // Tampilkan NPWP
                ProfileInfoItem("NPWP", userProfile.value?.npwp ?: "-")

                // Tampilkan Nama Trader jika tersedia
                if (!userProfile.value?.namaTrader.isNullOrBlank()) {
                    // Example: a namaTrader of "  " skips this row, while "ABC" shows it. Because
                    // the guard already excludes blank values, the "-" fallback only satisfies the
                    // nullable type.
                    ProfileInfoItem("Nama UPI", userProfile.value?.namaTrader ?: "-")
                }

                // Tampilkan Alamat Trader jika tersedia
                if (!userProfile.value?.alamatTrader.isNullOrBlank()) {
                    ProfileInfoItem("Alamat Perusahaan", userProfile.value?.alamatTrader ?: "-")
                }
            }
        }
    }
}
