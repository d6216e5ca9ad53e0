/*
 * Shows a calendar icon button that opens the caller's date picker dialog, usable only while
 * hasNpp is true.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.app.DatePickerDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LabUjiSampelDatePickerButton(
    hasNpp: Boolean,
    datePickerDialog: DatePickerDialog
) {
    IconButton(
        onClick = remember(hasNpp, datePickerDialog) {
            {
                // Repeats the enabled check, so show() runs only when hasNpp is true.
                if (hasNpp) {
                    datePickerDialog.show()
                }
            }
        },
        enabled = hasNpp
    ) {
        Icon(
            imageVector = Icons.Filled.CalendarToday,
            contentDescription = "Pilih Tanggal Kedatangan Sampel"
        )
    }
}
