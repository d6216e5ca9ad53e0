/*
 * Builds the scrolling profile page: a heading, an initials avatar, the user's name and email, an
 * optional NPWP warning card, cards for active PPL requests and for active and standby queues, a
 * details card and a logout button. The NPWP flags, both queues and the initials are fixed when
 * the instance is constructed. Name, email and the PPL list are read from State holders while
 * composing, so changes to those holders recompose only the parts that read them. Tapping a queue
 * card navigates through the NavController to a route built from that queue's type and token. The
 * logout button only writes true into the shared logout-dialog state. The instance is drawn by
 * calling it like a composable function, passing the enclosing BoxScope.
 */
package com.velvavio.kkp_system_queue.userinterface.profile

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.velvavio.kkp_system_queue.data.model.PplRequest
import com.velvavio.kkp_system_queue.data.model.Queue
import com.velvavio.kkp_system_queue.navigation.Screen
import com.velvavio.kkp_system_queue.userinterface.auth.UserProfile

/**
 * Scrollable content of the profile screen shown inside its pull-to-refresh box.
 */
internal class ProfileScreenBoxContent(
    private val scrollState: ScrollState,
    private val isNpwpEmpty: Boolean,
    private val isNpwpInvalid: Boolean,
    private val activeQueue: Queue?,
    private val navController: NavController,
    private val standbyQueue: Queue?,
    private val initials: String,
    private val userProfileState: State<UserProfile?>,
    private val activePplsState: MutableState<List<PplRequest>>,
    private val showChangeAjuDialogState: MutableState<Boolean>,
    private val showLogoutDialogState: MutableState<Boolean>
) {
    /**
     * Lays out every element in one full-size column that is centred horizontally and scrolls
     * vertically. The scroll position is held in the ScrollState supplied at construction, so it
     * survives recomposition for as long as the caller keeps passing the same ScrollState object.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxScope
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(
                modifier = Modifier.height(height = 20.dp)
            )
            // Only the heading is pushed to the start edge; ColumnScope.align overrides the
            // column's centre alignment for this one child.
            Text(
                text = "Akun",
                modifier = Modifier.align(Alignment.Start),
                color = Color.Black,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier.height(height = 32.dp)
            )
            // The avatar is a 100dp box. The clip comes before the background in the chain, so the
            // fill is painted inside the circle. With the order reversed, a full square would be
            // painted.
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(shape = CircleShape)
                    .background(
                        color = SegmentedColor
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The initials are a fixed constructor string and are not derived from
                // userProfileState here. They change only when a new instance is built with a
                // different value.
                Text(
                    text = initials,
                    color = ActiveBlue,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(
                modifier = Modifier.height(height = 16.dp)
            )
            // Reading userProfileState.value here subscribes this composition to that State.
            // While it holds null, the name line shows loading text and the email line a short
            // ellipsis. Both lines update once a profile is set.
            Text(
                text = userProfileState.value?.nama ?: "Memuat...",
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = userProfileState.value?.email ?: "...",
                color = Color.Gray,
                fontSize = 16.sp
            )
            Spacer(
                modifier = Modifier.height(height = 32.dp)
            )
            // The two NPWP cards exclude each other and the empty check is tested first. With
            // isNpwpEmpty = true and isNpwpInvalid = true, only the missing-data card appears.
            // With both false, no warning is shown at all.
            if (isNpwpEmpty) {
                // The bottom padding in the card's own modifier lies outside the card's surface,
                // so it gives a 20dp gap below the card. Every optional block on this page uses
                // this same gap.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp),
                    shape = RoundedCornerShape(size = 24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFE0B2)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(all = 20.dp)
                    ) {
                        Text(
                            text = "Kartu Peringatan NPWP",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(
                            modifier = Modifier.height(height = 8.dp)
                        )
                        Text(
                            text = "Kelengkapan data diri diperlukan untuk mendapatkan akses pengurusan dokumen pemasukan barang di KKP Semarang.",
                            fontSize = 14.sp
                        )
                    }
                }
            } else if (isNpwpInvalid) {
                // This warning uses a different container colour from the missing-data card. Its
                // message is split into a short statement at 14sp and a longer instruction at
                // 13sp.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp),
                    shape = RoundedCornerShape(size = 24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFCCBC)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(all = 20.dp)
                    ) {
                        Text(
                            text = "Kartu Peringatan NPWP",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(
                            modifier = Modifier.height(height = 8.dp)
                        )
                        Text(
                            text = "NPWP anda sudah tidak berlaku.",
                            fontSize = 14.sp
                        )
                        Text(
                            text = "Update terlebih dahulu NPWP anda agar NPWP yang terdaftar di dalam sistem sama berlakunya dengan NPWP asli.",
                            fontSize = 13.sp
                        )
                    }
                }
            }
            // The PPL section is drawn only when the list in activePplsState has at least one
            // element. Because the list is read from a MutableState, replacing it recomposes this
            // block, which can add or remove the section.
            if (!activePplsState.value.isEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                ) {
                    // Each request gets a PplInfoCard with the same NavController, followed by a
                    // 12dp spacer, including after the last card. For two requests the layout is
                    // card, 12dp, card, 12dp, then the column's 20dp bottom padding, leaving 32dp
                    // before the next block.
                    for (ppl in activePplsState.value) {
                        PplInfoCard(navController, ppl)
                        Spacer(
                            modifier = Modifier.height(height = 12.dp)
                        )
                    }
                }
            }
            // activeQueue is a private constructor val, so Kotlin smart-casts it to non-null
            // inside this block and inside the click lambda. That lets its type and token be read
            // without null checks.
            if (activeQueue != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                        .clickable {
                            // Tapping the card navigates to the queue-waiting route.
                            // Screen.QueueWaiting.createRoute builds that route from the active
                            // queue's type and token, in that order.
                            navController.navigate(
                                route = Screen.QueueWaiting.createRoute(
                                    activeQueue.type,
                                    activeQueue.token
                                )
                            )
                        },
                    shape = RoundedCornerShape(size = 24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFE3F2FD)
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(all = 18.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon box has a rounded clip but no background of its own, so the
                        // card's container colour shows behind the icon.
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(shape = RoundedCornerShape(size = 12.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null
                            )
                        }
                        Spacer(
                            modifier = Modifier.width(width = 12.dp)
                        )
                        Column(
                            modifier = Modifier.weight(weight = 1f),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Aktif Mendesak",
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp
                            )
                            Spacer(
                                modifier = Modifier.height(height = 2.dp)
                            )
                            // The subtitle shows the queue type exactly as its toString() returns
                            // it, with no formatting or lookup added here.
                            Text(
                                text = activeQueue.type.toString(),
                                fontSize = 13.sp,
                                color = Color.Gray
                            )
                        }
                    }
                }
            }
            // The standby card repeats the active card's layout, but it routes to the confirmation
            // screen and shows an info icon instead. It relies on the same smart cast of a
            // constructor val. When both queues are non-null, both cards appear, with the active
            // one above.
            if (standbyQueue != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                        .clickable {
                            // The confirmation route is built from the standby queue's type and
                            // token, mirroring the waiting route above.
                            navController.navigate(
                                route = Screen.QueueConfirmation.createRoute(
                                    standbyQueue.type,
                                    standbyQueue.token
                                )
                            )
                        },
                    shape = RoundedCornerShape(size = 24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFF5F5F5)
                    )
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(all = 18.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = null,
                            modifier = Modifier.size(size = 24.dp)
                        )
                        Spacer(
                            modifier = Modifier.width(width = 14.dp)
                        )
                        Column(
                            modifier = Modifier.weight(weight = 1f),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Antrean Pertama Anda",
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp
                            )
                            Spacer(
                                modifier = Modifier.height(height = 2.dp)
                            )
                            Text(
                                text = standbyQueue.type.toString(),
                                fontSize = 13.sp,
                                color = Color.Gray
                            )
                        }
                    }
                }
            }

            // The details card is always drawn, whether or not a profile has loaded. Where the
            // header shows loading text for a missing profile, this card shows a dash in each
            // field.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(size = 24.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFFFDF2E9)
                )
            ) {
                // The State is read once into a local, so the name and the email shown in this
                // card come from the same profile object within a single composition.
                val currentUserProfile = userProfileState.value
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(all = 20.dp)
                ) {
                    Text(
                        text = "Nama",
                        fontSize = 13.sp,
                        color = Color.Gray
                    )
                    Text(
                        text = currentUserProfile?.nama ?: "-",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(
                        modifier = Modifier.height(height = 12.dp)
                    )
                    Text(
                        text = "Email",
                        fontSize = 13.sp,
                        color = Color.Gray
                    )
                    Text(
                        text = currentUserProfile?.email ?: "-",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // These two 24dp spacers stack into a 48dp gap between the details card and the logout
            // button.
            Spacer(
                modifier = Modifier.height(height = 24.dp)
            )
            Spacer(
                modifier = Modifier.height(height = 24.dp)
            )

            // Pressing the button does not sign the user out by itself. It only writes true into
            // showLogoutDialogState, a MutableState shared with the code that created this
            // instance, and any composition reading that state reacts on its next recomposition.
            Button(
                onClick = {
                    showLogoutDialogState.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height = 52.dp),
                shape = RoundedCornerShape(size = 26.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFEF5350)
                )
            ) {
                // The icon and the label sit in a row inside the button's content slot, centred
                // vertically, with an 8dp gap between them.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                        contentDescription = null,
                        modifier = Modifier.size(size = 18.dp)
                    )
                    Spacer(
                        modifier = Modifier.width(width = 8.dp)
                    )
                    Text(
                        text = "Logout",
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp
                    )
                }
            }
            // The 40dp bottom spacer is part of the scrollable content. When the page is scrolled
            // to the end, the logout button therefore stays clear of the screen's bottom edge.
            Spacer(
                modifier = Modifier.height(height = 40.dp)
            )
        }
    }

    /**
     * Writes true into whichever MutableState it is given, not necessarily into
     * showChangeAjuDialogState, so the caller decides which flag is flipped. Calling it again
     * while the value is already true leaves the value unchanged.
     */
    private fun setChangeAjuDialogShown(
        showChangeAjuDialog: MutableState<Boolean>
    ) {
        showChangeAjuDialog.value = true
    }
}
