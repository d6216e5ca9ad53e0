/*
 * Shows an approval button in a row, and only when editing is allowed. Pressing it sets the status
 * field of one Firestore document: isOc picks the collection and decodedLpp gives the document id.
 * After the write succeeds, it shows a toast and navigates back.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.firebase.firestore.FirebaseFirestore

class LhuPreviewActions(
    private val canEdit: Boolean,
    private val db: FirebaseFirestore,
    private val isOc: Boolean,
    private val decodedLpp: String,
    private val context: Context,
    private val navController: NavController
) {
    @Composable
    fun RowScope.Content() {
        // When canEdit is false, nothing is emitted.
        if (canEdit) {
            Button(
                onClick = remember(db, isOc, decodedLpp, context, navController) { {
                    // For example, isOc=false with decodedLpp "X1" updates LAB/X1. Firestore's
                    // update fails if that document does not exist.
                    db.collection(if (isOc) "LabOc" else "LAB").document(decodedLpp)
                        .update("status", "Ambil LHU fisik di BPPMHKP Semarang")
                        .addOnSuccessListener {
                            Toast.makeText(context, "LHU Disetujui", Toast.LENGTH_SHORT).show()
                            navController.popBackStack()
                        }
                        .addOnFailureListener {
                            Toast.makeText(context, "Gagal memperbarui status", Toast.LENGTH_SHORT).show()
                        }
                } },
                modifier = Modifier
                    .padding(end = 8.dp)
                    .height(36.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF2E7D32)
                ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
            ) {
                Text("PILIH", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            }
        }
    }
}
