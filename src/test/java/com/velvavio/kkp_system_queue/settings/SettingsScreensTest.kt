/*
 * Checks the settings screens against Firestore and the local Room cache. SignedInUser signs a
 * fresh account in and writes its "users" document before MainActivity starts, since RuleChain
 * runs it outside the compose rule. Each test seeds the documents it needs, opens the settings tab
 * through openSettings, works the UI, then reads the stored documents back through usersDoc.
 * Return to the settings menu is detected by the "Mode Gelap" label reappearing.
 */
package com.velvavio.kkp_system_queue.settings

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.velvavio.kkp_system_queue.MainActivity
import com.velvavio.kkp_system_queue.TestApp
import com.velvavio.kkp_system_queue.ThemeManager
import com.velvavio.kkp_system_queue.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = TestApp::class)
class SettingsScreensTest {
    /**
     * The profile starts with an empty NPWP, which the account tests then replace or clear.
     */
    private val user = SignedInUser(npwp = "")
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain runs user's before() before the activity is launched, so the app starts already
     * signed in.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(user).around(composeRule)

    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Reads result on the returned task at once, so it relies on get() being complete when it
     * returns; data!! fails the test if the document is missing.
     */
    private fun usersDoc() = db.collection("users").document(user.nik).get().result.data!!

    /**
     * Finds the editable node whose text includes label, which for these labelled fields is the
     * field's label, and replaces its whole content.
     */
    private fun field(label: String, value: String) =
        composeRule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    private fun openAccount() {
        composeRule.openSettings()
        composeRule.onNodeWithText("Akun").performClick()
        // Waits for the profile name from the seeded document, which shows the account form has
        // loaded its data.
        composeRule.waitForText("Budi Santoso")
    }

    @Test
    fun darkModeSwitchAndSignOut() {
        composeRule.openSettings()
        // There is a single toggleable node on the settings screen, the dark mode switch;
        // ThemeManager is read straight after each click.
        composeRule.onNode(isToggleable()).performClick()
        assertTrue(ThemeManager.isDarkMode())
        composeRule.onNode(isToggleable()).performClick()
        assertFalse(ThemeManager.isDarkMode())

        composeRule.onNodeWithText("Logout").performScrollTo().performClick()
        // Logout leaves settings, so the test waits for "Mode Gelap" to disappear before checking
        // that nobody is signed in.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Mode Gelap").fetchSemanticsNodes().isEmpty() }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun accountSettingsChangesNpwpPhoneAndPasswordAndRefreshesTheCache() {
        val npwp = "NPWP${user.nik}"
        // The "traders" document is keyed by the NPWP itself, and its nama_trader value is
        // expected to be copied into the user's namaTrader.
        db.collection("traders").document(npwp).set(mapOf("nama_trader" to "PT Ikan Segar", "alamat_trader" to "Semarang"))
        openAccount()

        field("NPWP", npwp)
        field("Nomor HP", "0899")
        field("Password Baru (opsional)", "baru123")
        composeRule.onNodeWithText("Simpan").performScrollTo().performClick()

        // Success goes back to the settings menu.
        composeRule.waitForText("Mode Gelap")
        assertEquals(npwp, usersDoc()["npwp"])
        assertEquals("0899", usersDoc()["nomorHp"])
        assertEquals("PT Ikan Segar", usersDoc()["namaTrader"])
        // The local cache is refreshed asynchronously, so the test polls the DAO for up to 10 s
        // instead of reading it once.
        val dao = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).userProfileDao()
        composeRule.waitUntil(10_000) { runBlocking { dao.getProfileByUid(user.uid)?.npwp } == npwp }

        val auth = FirebaseAuth.getInstance()
        // Signing out and back in with "baru123" checks that the password was changed in Auth, not
        // just in the form.
        auth.signOut()
        assertTrue(auth.signInWithEmailAndPassword(user.email, "baru123").isSuccessful)
    }

    @Test
    fun accountSettingsAsksForCustomerServiceOnUnknownNpwpAndSavesABlankOne() {
        db.collection("users").document(user.nik).update(mapOf<String, Any>("npwp" to "555", "namaTrader" to "PT Lama", "alamatTrader" to "Kendal"))
        openAccount()
        // Waits until the form shows the stored NPWP 555, so the replacement below is not
        // overwritten by a late load.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasSetTextAction() and hasText("555")).fetchSemanticsNodes().isNotEmpty() }

        field("NPWP", "999-tidak-ada")
        composeRule.onNodeWithText("Simpan").performScrollTo().performClick()
        composeRule.waitForText("NPWP Tidak Ditemukan")
        composeRule.onNodeWithText("Batal").performClick()
        // Cancelling the not-found dialog must leave the stored NPWP unchanged.
        assertEquals("555", usersDoc()["npwp"])

        // The view model saves a cleared NPWP straight away, without trader data.
        field("NPWP", "")
        composeRule.onNodeWithText("Simpan").performScrollTo().performClick()
        composeRule.waitForText("Mode Gelap")
        assertEquals("", usersDoc()["npwp"])
        assertEquals("", usersDoc()["namaTrader"])
    }

    @Test
    fun notificationSettingsShowsPermissionAndAnnouncements() {
        // A document id and heading tied to the NIK make this run's announcement distinct from
        // those of other runs.
        db.collection("notification").document("N-${user.nik}").set(
            mapOf("heading" to "Libur ${user.nik}", "Keterangan" to "Layanan tutup", "status" to true, "timestamp" to System.currentTimeMillis(), "timestop" to "")
        )
        composeRule.openSettings()
        composeRule.onNodeWithText("Notifikasi").performClick()

        composeRule.waitForText("Libur ${user.nik}")
        // The test's app setup has granted notification permission, so the screen is expected to
        // show it as allowed.
        composeRule.onNodeWithText("Notifikasi diizinkan").assertExists()
    }

    @Test
    fun queueHistoryListsTheCacheAndOpensADetail() {
        // SMKHP entries come from "history" and lab entries from "historyLab"; both are keyed to
        // user.uid so they appear for this account only.
        db.collection("history").document("R-${user.nik}").set(
            mapOf("uid" to user.uid, "type" to "SMKHP", "status" to "Selesai", "subStatus" to "Selesai", "timestamp" to 5L, "name" to "Budi Santoso", "noAju" to "AJU-${user.nik}")
        )
        db.collection("historyLab").document("L-${user.nik}").set(
            mapOf("uid" to user.uid, "status" to "Selesai", "timestamp" to 4L, "lpp" to "LPP-${user.nik}", "namaSampel" to "Bandeng",
                "jumlahKg" to "5", "selectedTests" to "Salmonella", "tanggalPengujian" to "10/03/2031")
        )
        composeRule.openSettings()
        composeRule.onNodeWithText("Riwayat Antrian").performClick()

        composeRule.waitForText("Antrian SMKHP")
        composeRule.onNodeWithText("Antrian SMKHP").performClick()
        composeRule.onNodeWithText("Lihat Detail").performClick()

        composeRule.waitForText("AJU-${user.nik}")
        composeRule.onNodeWithText("Nomor SMKHP (No Aju)").assertExists()
        // No "Lihat Detail" button remains once the detail view is open.
        composeRule.onAllNodesWithText("Lihat Detail").assertCountEquals(0)

        // A finished lab test shows its sample data through the card's laboratory branch.
        composeRule.onNodeWithContentDescription("Kembali").performClick()
        composeRule.onNodeWithText("Antrian Laboratorium").performScrollTo().performClick()
        composeRule.onNodeWithText("Lihat Detail").performScrollTo().performClick()
        composeRule.waitForText("LPP-${user.nik}")
        listOf("Nama Sampel", "Bandeng", "Nomor LPP (No Aju)", "Jumlah", "5 Kg", "Jenis Pengujian", "Salmonella", "Tanggal Uji", "10/03/2031")
            .forEach { composeRule.onNodeWithText(it).assertExists() }
        // The laboratory detail shows sample data and no "Nama Pengguna" row.
        composeRule.onAllNodesWithText("Nama Pengguna").assertCountEquals(0)
    }
}
