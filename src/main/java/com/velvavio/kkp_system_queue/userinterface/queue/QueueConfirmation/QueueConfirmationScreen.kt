/*
 * Shows the confirmation ticket for a queue entry and moves the user on to the waiting screen once
 * the entry is called. The category comes from the route in URL-encoded form and is decoded first.
 * The queue number must be non-null, and it then drives the ticket code, the QR image and the
 * status subscription in the view model. A launched effect watches the observed status and
 * navigates away when it reads "active". generateTransparentQrCode turns the queue number into a
 * bitmap that has white modules on a transparent background.
 */
package com.velvavio.kkp_system_queue.userinterface.queue.QueueConfirmation

import android.graphics.Bitmap
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HistoryToggleOff
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MeetingRoom
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.queue.QueueViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.net.URLDecoder

/**
 * Both effects below are keyed, so observation restarts only when the queue number or category
 * changes, and the navigation check reruns only when the observed status changes.
 */
@Composable
fun QueueConfirmationScreen(
    navController: NavController,
    category: String,
    queueNumber: String?,
    viewModel: QueueViewModel = viewModel()
) {
    // --- 1. NULL SAFETY CHECK ---
    if (queueNumber == null) {
        // Keyed on Unit, so the pop is launched once and not on every recomposition while
        // queueNumber stays null.
        LaunchedEffect(Unit) { navController.popBackStack() }
        // Returning here means nothing below runs without a queue number, and Kotlin smart-casts
        // queueNumber to a non-null String for the rest of the function.
        return
    }

    // Category arrives URL-encoded in the route
    val decodedCategory = remember(category) {
        try {
            // Decoding reverses the route encoding, so "Customer+Service" or "Customer%20Service"
            // both become "Customer Service".
            URLDecoder.decode(category, "UTF-8")
        } catch (e: Exception) {
            // If decoding throws, for example on a malformed percent escape, only plus signs are
            // turned into spaces and any other escapes are left as they are.
            category.replace("+", " ")
        }
    }

    // Ticket code: category prefix plus the last four digits of the queue number
    val ticketCode = remember(decodedCategory, queueNumber) {
        // The branches are tried in order and the first match wins. "SMKHP" and the lab names need
        // an exact case-insensitive match. The C branch is a substring test, so any category whose
        // text contains "cs" or "customer" in any case gets "C".
        val prefix = when {
            decodedCategory.equals("SMKHP", ignoreCase = true) -> "A"
            decodedCategory.equals("Laboratorium", ignoreCase = true) ||
                decodedCategory.equals("LAB", ignoreCase = true) -> "B"
            decodedCategory.contains("Customer", ignoreCase = true) ||
                decodedCategory.contains("CS", ignoreCase = true) -> "C"
            else -> "Q"
        }
        // Only the digit characters after the last '-' are kept, so a value like "Q-20240512"
        // gives "20240512" and a ticket "A-20310307-007" gives its number "007".
        val digits = queueNumber.substringAfterLast('-').filter { it.isDigit() }
        // Longer runs keep their last four digits ("20240512" becomes "0512"). Shorter runs are
        // left-padded with zeros ("7" becomes "0007", no digits becomes "0000"), so a prefix of
        // "A" gives "A0512" or "A0007".
        val lastDigits = if (digits.length >= 4) digits.takeLast(4) else digits.padStart(4, '0')
        prefix + lastDigits
    }

    // 5. Generate QR Code
    val qrBitmap = remember(queueNumber) {
        // The QR code encodes the raw queue number, not the ticket code, at 512×512 pixels. It is
        // remembered per queue number because building it sets every pixel one by one. The result
        // can be null if encoding fails.
        generateTransparentQrCode(queueNumber, 512)
    }

    // rememberSaveable keeps the expanded or collapsed state across configuration changes such as
    // rotation.
    val isExpanded = rememberSaveable { mutableStateOf(false) }

    // --- OBSERVE DATA ---
    val queueData by viewModel.currentQueueData

    // --- 2. REAL-TIME LISTENER ---
    LaunchedEffect(queueNumber, decodedCategory) {
        // The category passed here is the decoded one, so the view model never sees the
        // URL-encoded form.
        viewModel.observeQueueStatus(queueNumber, decodedCategory)
    }

    // --- 3. AUTO NAVIGATE TO "CALLED" SCREEN ---
    // If queue status changes to "active", redirect to Waiting Screen
    LaunchedEffect(queueData?.status) {
        // The status is converted with toString so that non-String values can still be compared. A
        // missing status gives null, and the nullable equals then returns false, so nothing
        // happens until data arrives.
        if (queueData?.status?.toString().equals("active", ignoreCase = true)) {
            // The waiting route is built from the same decoded category and queue number that this
            // screen observes.
            val waitingRoute = Screen.QueueWaiting.createRoute(decodedCategory, queueNumber)
            navController.navigate(waitingRoute) {
                // Popping the current destination inclusively removes this confirmation screen
                // from the back stack, so pressing back from the waiting screen does not come back
                // here.
                navController.currentDestination?.let { currentDestination ->
                    popUpTo(currentDestination.id) {
                        inclusive = true
                    }
                }
                // Single-top prevents a second waiting screen from stacking if this effect fires
                // again for the same status.
                launchSingleTop = true
            }
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar(
                containerColor = Color.White,
                tonalElevation = 8.dp
            ) {
                // --- NAV BAR COLORS ---
                val navIconColor = Color.Black
                // Every bottom item uses the same size and tint and is never marked selected, so
                // no tab appears highlighted on this screen.
                val navIconSize = 20.dp

                NavigationBarItem(
                    selected = false,
                    onClick = {
                        navController.navigate(Screen.Dashboard.route) {
                            // Popping to the graph start with saveState, together with
                            // restoreState, keeps one copy of each tab and brings back its earlier
                            // state instead of building a new stack each time.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.Home,
                            contentDescription = "Home",
                            modifier = Modifier.size(navIconSize),
                            tint = navIconColor
                        )
                    },
                    label = null,
                    colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
                )
                NavigationBarItem(
                    selected = false,
                    onClick = {
                        navController.navigate(Screen.QueueHistory.route) {
                            // This uses the same tab-switch pattern as Home, so leaving through
                            // any bar item drops this screen's entries above the start
                            // destination.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.HistoryToggleOff,
                            contentDescription = "Statistics",
                            modifier = Modifier.size(navIconSize),
                            tint = navIconColor
                        )
                    },
                    label = null,
                    colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
                )
                NavigationBarItem(
                    selected = false,
                    onClick = {
                        navController.navigate(Screen.Queue.route) {
                            // The reservation tab uses the same save, single-top and restore
                            // options, so state is preserved the same way for every tab.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.MeetingRoom,
                            contentDescription = "Reservasi",
                            modifier = Modifier.size(navIconSize),
                            tint = navIconColor
                        )
                    },
                    label = null,
                    colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
                )
                NavigationBarItem(
                    selected = false,
                    onClick = {
                        navController.navigate(Screen.Profile.route) {
                            // The profile tab follows the same pattern. Changing the options on
                            // one item alone would make that tab's back-stack behavior differ from
                            // the others.
                            popUpTo(navController.graph.startDestinationId) { saveState = true }
                            launchSingleTop = true
                            restoreState = true
                        }
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Default.Person,
                            contentDescription = "Profil",
                            modifier = Modifier.size(navIconSize),
                            tint = navIconColor
                        )
                    },
                    label = null,
                    colors = NavigationBarItemDefaults.colors(indicatorColor = Color.Transparent)
                )
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .statusBarsPadding()
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.height(40.dp))

            Text(
                text = decodedCategory.uppercase(),
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )

            Spacer(modifier = Modifier.height(24.dp))

            // THE TICKET CARD
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
                    .clickable { isExpanded.value = !isExpanded.value },
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF7FFFD4))
            ) {
                // The card's click handler flips isExpanded, and animateContentSize smooths the
                // size change when this content grows or shrinks. The QR bitmap may be null here.
                with(QueueConfirmationContent(isExpanded, decodedCategory, navController, qrBitmap)) { Content() }
            }

            // STATUS TEXT
            Spacer(modifier = Modifier.height(16.dp))
            // The label falls back to "WAITING" until a status arrives. The blue colour requires
            // the exact lowercase "active", while the navigation check above ignores case.
            Text(
                text = "Status: ${queueData?.status?.toString()?.uppercase() ?: "WAITING"}",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = if (queueData?.status == "active") Color.Blue else Color.Gray
            )
        }
    }
}

/**
 * This returns null instead of throwing, so callers must handle a missing image.
 */
fun generateTransparentQrCode(text: String, size: Int): Bitmap? {
    return try {
        val writer = MultiFormatWriter()
        // The encoder can throw for text it cannot encode. That exception falls into the catch
        // below.
        val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size)

        // ARGB_8888 carries an alpha channel, which the transparent pixels need.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // A true matrix cell is a dark module. It is painted white, and light cells are
                // left transparent, so the code shows as white modules over whatever colour lies
                // behind it.
                val isBlackPixel = bitMatrix[x, y]

                bitmap.setPixel(
                    x,
                    y,
                    if (isBlackPixel) android.graphics.Color.WHITE else android.graphics.Color.TRANSPARENT
                )
            }
        }

        bitmap
    } catch (e: Exception) {
        // Any failure, whether in encoding or in creating the bitmap, yields null rather than a
        // partial image.
        null
    }
}
