package com.velvavio.kkp_system_queue.settings

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.rules.ExternalResource

/**
 * Signs a fresh account in on the stand-ins before MainActivity starts, with its "users" document
 * keyed by NIK as registration writes it.
 */
class SignedInUser(private val npwp: String = "") : ExternalResource() {
    private val id = System.nanoTime().toString()
    val email = "user$id@contoh.id"
    val nik = "33$id"
    lateinit var uid: String

    override fun before() {
        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        auth.createUserWithEmailAndPassword(email, "rahasia1")
        uid = auth.currentUser!!.uid
        FirebaseFirestore.getInstance().collection("users").document(nik).set(
            mapOf(
                "uid" to uid, "nik" to nik, "nama" to "Budi Santoso", "email" to email, "npwp" to npwp,
                "nomorHp" to "0811", "namaTrader" to "", "alamatTrader" to "", "createdAt" to 1L
            )
        )
    }
}

/** From the dashboard a signed-in user lands on, the bottom bar's Pengaturan tab. */
fun ComposeTestRule.openSettings() {
    waitUntil(10_000) { onAllNodesWithText("Pengaturan").fetchSemanticsNodes().isNotEmpty() }
    onAllNodesWithText("Pengaturan")[0].performClick()
    waitUntil(10_000) { onAllNodesWithText("Mode Gelap").fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
