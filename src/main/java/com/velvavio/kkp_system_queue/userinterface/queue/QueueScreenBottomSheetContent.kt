/*
 * Shows the role choice inside a bottom sheet and acts on the pick through state and navigation
 * that the caller owns. The caller passes in the coroutine scope, the sheet state, the nav
 * controller and two MutableState flags, and reads those flags to show or drop the sheet and the
 * Umum dialog. Picking OC hides the sheet with its animation first and then navigates to the OC
 * lab registration route. Picking Umum swaps the sheet for the dialog straight away.
 */
package com.velvavio.kkp_system_queue.userinterface.queue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.navigation.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own, and both flags are shared with the caller, which must observe them
 * for the sheet and dialog to react.
 */
@OptIn(ExperimentalMaterial3Api::class)
class QueueScreenBottomSheetContent(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val navController: NavController,
    private val showBottomSheet: MutableState<Boolean>,
    // State to control visibility of the Umum dialog
    private val showUmumDialog: MutableState<Boolean>
) {

    /**
     * Declared as a ColumnScope extension, so it can only be called where a ColumnScope receiver
     * is in scope.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Ambil Role",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(16.dp))

            // OC Card Data
            val ocCardColor = Color(0xFF64B5F6)
            val ocIcon = Icons.Default.Groups
            val ocOnClick: () -> Unit = {
                scope.launch { QueueScreenHideSheet(sheetState).run() }.invokeOnCompletion {
                    // If the hide was cancelled and the sheet still shows, nothing happens, so
                    // navigation never fires under a visible sheet.
                    if (!sheetState.isVisible) {
                        showBottomSheet.value = false
                        navController.navigate(Screen.LabRegistrationOC.createRoute())
                    }
                }
            }
            RoleCard(
                title = "OC (Official Control)",
                description = "Ambil antrian jika kamu merupakan bagian dari Official Control BPPMHKP Semarang",
                backgroundColor = ocCardColor,
                icon = ocIcon,
                onClick = ocOnClick
            )

            Spacer(Modifier.height(16.dp))

            // Umum Card Data
            val umumCardColor = Color(0xFF4DB6AC)
            val umumIcon = Icons.Default.Person
            // Unlike the OC path, this neither calls nor waits on sheetState.hide(), and both
            // flags change in the same click.
            val umumOnClick: () -> Unit = {
                // Set Umum dialog to visible and hide bottom sheet
                showBottomSheet.value = false // Hide the bottom sheet immediately
                showUmumDialog.value = true // Show the Umum dialog
            }
            RoleCard(
                title = "Umum",
                description = "Ambil antrian jika kamu bukan merupakan bagian OC BPPMHKP Semarang",
                backgroundColor = umumCardColor,
                icon = umumIcon,
                onClick = umumOnClick
            )
        }
    }
}
