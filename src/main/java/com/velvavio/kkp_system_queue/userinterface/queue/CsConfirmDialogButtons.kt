/*
 * Renders the two action buttons for the Customer Service booking step, and each button sends the
 * form's complaint, date and time to QueueViewModel.saveQueueToken. The caller passes in its own
 * Compose state objects, and the buttons read them only when clicked, so the values saved are
 * whatever those states hold at that moment. Both buttons first set showConfirmDialog to false and
 * then save.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile
import java.util.Calendar

/**
 * The form fields arrive as MutableState rather than plain strings so that a click reads their
 * current values. The calendar is read only by the KIRIM button, to get the appointment time.
 */
class CsConfirmDialogButtons(
    private val draftToken:String?,
    private val queueViewModel: QueueViewModel,
    private val userProfile: State<UserProfile?>,
    private val context:Context,
    private val calendar:Calendar,
    private val showConfirmDialog:MutableState<Boolean>,
    private val keluhan:MutableState<String>,
    private val tanggalUI:MutableState<String>,
    private val jam:MutableState<String>
)  {

    /**
     * Being an invoke operator, an instance is called like a composable function, as in
     * CsConfirmDialogButtons(...)(), from inside the caller's composition.
     */
    @Composable
    operator fun invoke() {
        // Both buttons use weight 1f, so they split the row's width equally around the 8dp gap.
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {

            // SIMPAN saves a draft (isDraft = true) under the existing draft token. With no existing
            // draft, the token becomes "DRAFT-CS-" plus the current millis, for example
            // DRAFT-CS-123456. The toast text also depends on whether draftToken was null.
            Button(
                onClick = {
                    showConfirmDialog.value = false
                    // Kita gunakan draftToken yang sudah ada atau buat placeholder baru
                    val tokenToUse = draftToken ?: "DRAFT-CS-${System.currentTimeMillis()}"

                    queueViewModel.saveQueueToken(
                        token = tokenToUse,
                        category = "Customer Service",
                        details = mapOf(
                            "keluhan" to keluhan.value,
                            "tanggal" to tanggalUI.value,
                            "jam" to jam.value
                        ),
                        userProfile = userProfile.value,
                        isDraft = true
                    )
                    Toast.makeText(context, if (draftToken != null) "Draft diperbarui" else "Draft disimpan", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFF9800)
                )
            ) {
                Text("SIMPAN", fontWeight = FontWeight.Bold)
            }


            // KIRIM submits a ticket with an empty token, and passes the existing draftToken
            // along so the draft is removed. It adds status "inactive" and deadline, taken from
            // calendar.timeInMillis, to the details. This button shows no toast.
            Button(
                onClick = {
                    showConfirmDialog.value = false
                    // Simpan timestamp Calendar yang dipilih user
                    val selectedMillis = calendar.timeInMillis

                    queueViewModel.saveQueueToken(
                        token = "",
                        category = "Customer Service",
                        details = mapOf(
                            "keluhan" to keluhan.value,
                            "tanggal" to tanggalUI.value,
                            "jam" to jam.value,
                            "status" to "inactive",
                            "deadline" to selectedMillis
                        ),
                        userProfile = userProfile.value,
                        isDraft = false,
                        originalDraftToken = draftToken
                    )
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ColorBlueSea
                )
            ) {
                Text("KIRIM",  fontWeight = FontWeight.Bold)
            }
        }
    }

}
