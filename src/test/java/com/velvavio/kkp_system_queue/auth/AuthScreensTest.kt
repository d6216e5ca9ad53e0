/*
 * Robolectric tests of the sign-up, sign-in and password-reset flows against FirebaseAuth and
 * FirebaseFirestore, as the test application sets them up. Each test starts signed out on Login
 * and builds its email and ids from System.nanoTime, so repeated runs do not collide. The tests
 * fill fields by their labels and then check both the screen and the stored account or profile.
 * The helpers below block by polling through the compose rule, either for a text to appear or for
 * a Firebase Task to complete.
 */
package com.velvavio.kkp_system_queue.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class AuthScreensTest {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every use fetches FirebaseAuth.getInstance() again rather than holding one
     * reference.
     */
    private val auth get() = FirebaseAuth.getInstance()

    // After the splash, nobody being signed in, the app shows Login.
    @Before fun startSignedOut() {
        // Signing out before waiting matters: the splash routes by the current user, and "Buat
        // Akun" is the sign-up link found on Login.
        auth.signOut()
        waitForText("Buat Akun")
    }

    /**
     * Polls for up to 10 s and succeeds as soon as any node shows the text; otherwise waitUntil
     * fails with a timeout.
     */
    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    // The dashboard's register card button.
    private fun waitForDashboard() = waitForText("Daftar Sekarang")
    /**
     * Polls isComplete for up to 5 s, then returns result; reading result from a failed Task
     * throws, so a failing Firebase call fails the test here.
     */
    private fun <T> Task<T>.done(): T { composeRule.waitUntil(5_000) { isComplete }; return result }
    /**
     * Requiring a set-text action picks the input field rather than a label or button with the
     * same text; it is scrolled into view before typing.
     */
    private fun field(label: String) = composeRule.onNode(hasText(label) and hasSetTextAction()).performScrollTo()
    private fun click(text: String) = composeRule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
    /**
     * Creating the account signs it in, so signing out afterwards returns to the signed-out Login
     * screen that the tests drive.
     */
    private fun newAccount(email: String) { auth.createUserWithEmailAndPassword(email, "rahasia123").done(); auth.signOut() }

    @Test fun registerWithTraderNpwpSignsInAndOpensDashboard() {
        val id = System.nanoTime().toString()
        val email = "daftar$id@contoh.id"
        // The trader document is keyed by the NPWP the form will enter; the test then expects
        // nama_trader and alamat_trader to be copied into the profile as namaTrader and
        // alamatTrader.
        FirebaseFirestore.getInstance().collection("traders").document("npwp$id")
            .set(mapOf("nama_trader" to "PT Ikan Segar", "alamat_trader" to "Jl. Dermaga 2, Semarang")).done()

        click("Buat Akun")
        field("NIK*").performTextInput("nik$id")
        field("Nama*").performTextInput("Budi")
        field("Email*").performTextInput(email)
        field("NPWP").performTextInput("npwp$id")
        field("Nomor HP*").performTextInput("0812")
        field("Password*").performTextInput("rahasia123")
        click("Daftar")

        waitForDashboard()
        assertEquals(email, auth.currentUser?.email)
        // The profile document's id is the NIK typed into the form, not the auth uid.
        val profile = FirebaseFirestore.getInstance().collection("users").document("nik$id").get().done()
        assertEquals("PT Ikan Segar", profile.getString("namaTrader"))
        assertEquals("Jl. Dermaga 2, Semarang", profile.getString("alamatTrader"))
    }

    @Test fun signInRefusesEmptyFieldAndWrongPasswordThenOpensDashboard() {
        val email = "masuk${System.nanoTime()}@contoh.id"
        newAccount(email)

        // Only Email is filled here, so the first press of Masuk must show the empty-field
        // message.
        field("Email").performTextInput(email)
        click("Masuk")
        composeRule.onNodeWithText("Email dan Password tidak boleh kosong").assertExists()

        // The expected error text is taken from FirebaseAuth itself for the same wrong password,
        // so the check does not depend on its exact wording.
        val wrong = auth.signInWithEmailAndPassword(email, "salah").exception!!.localizedMessage!!
        field("Password").performTextInput("salah")
        click("Masuk")
        waitForText(wrong)
        assertEquals(null, auth.currentUser)

        // Replacement clears the wrong password; plain text input would append to it.
        field("Password").performTextReplacement("rahasia123")
        click("Masuk")
        waitForDashboard()
        assertEquals(email, auth.currentUser?.email)
    }

    @Test fun passwordResetForKnownEmailShowsConfirmation() {
        val email = "lupa${System.nanoTime()}@contoh.id"
        newAccount(email)

        click("Lupa Sandi")
        composeRule.onNode(hasText("Email") and hasSetTextAction()).performTextInput(email)
        composeRule.onNodeWithText("Kirim").performClick()
        // The confirmation text includes the address, which shows the dialog used the typed email.
        waitForText("Email reset password telah dikirim ke $email")
    }
}
