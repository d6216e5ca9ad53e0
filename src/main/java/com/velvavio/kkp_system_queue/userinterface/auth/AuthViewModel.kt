/*
 * Drives sign-in, registration, password reset and profile edits, and publishes each outcome
 * through Compose state that the UI observes. Each public action validates its input, sets
 * authState to Loading, and then calls Firebase Auth and Firestore, either by awaiting in a
 * coroutine or through success and failure listeners. Every path ends by setting Success, Error or
 * RequiresCustomerService. The signed-in user's profile comes from the Firestore "users"
 * collection, where documents are keyed by NIK. It is also mirrored into a local DAO keyed by
 * Firebase UID, so it can still be shown when the server cannot be reached; isOfflineMode marks
 * that case.
 */
package com.velvavio.kkp_system_queue.userinterface.auth

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.velvavio.kkp_system_queue.data.local.AppDatabase
import com.velvavio.kkp_system_queue.data.local.toEntity
import com.velvavio.kkp_system_queue.data.local.toUserProfile
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both Firebase instances are created lazily, on their first use in init or in an action.
     */
    private val auth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val db: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Local store for the profile, read and written by Firebase UID; it is the fallback source
     * whenever Firestore yields nothing.
     */
    private val userProfileDao = AppDatabase.getDatabase(application).userProfileDao()

    /**
     * Only this class writes the backing mutable states; the UI gets the read-only State views
     * below them.
     */
    private val _authState = mutableStateOf<AuthState>(AuthState.Idle)
    val authState: State<AuthState> = _authState

    private val _userProfile = mutableStateOf<UserProfile?>(null)
    val userProfile: State<UserProfile?> = _userProfile

    // State untuk mengecek apakah saat ini aplikasi sedang dalam mode Offline
    private val _isOfflineMode = mutableStateOf(false)
    val isOfflineMode: State<Boolean> = _isOfflineMode

    /**
     * Runs only when a Firebase user is already signed in at construction. It shows the cached
     * profile without contacting Firestore and leaves isOfflineMode untouched; nothing refreshes
     * the profile from the server here.
     */
    init {
        // Coba ambil data profil dari lokal saat baru dibuka
        auth.currentUser?.uid?.let { uid ->
            viewModelScope.launch {
                val cachedProfile = userProfileDao.getProfileByUid(uid)
                if (cachedProfile != null) {
                    _userProfile.value = cachedProfile.toUserProfile()
                }
            }
        }
    }

    /**
     * Blank fields are rejected before any network call, and no Loading state is shown for them.
     */
    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _authState.value = AuthState.Error("Email dan Password tidak boleh kosong")
            return
        }

        _authState.value = AuthState.Loading
        viewModelScope.launch {
            try {
                // Sign-in must finish before fetchUserProfile, because that method returns at once
                // when currentUser is null.
                auth.signInWithEmailAndPassword(email, password).await()

                // Ambil data terbaru dari Server Firebase
                fetchUserProfile()

                // fetchUserProfile catches its own exceptions, so Success is set even when the
                // profile came only from the cache or was not found at all.
                _authState.value = AuthState.Success("Login Berhasil")
            } catch (e: Exception) {
                _authState.value = AuthState.Error(e.localizedMessage ?: "Login Gagal")
            }
        }
    }

    /**
     * Runs a callback chain: an NIK uniqueness check in "users", then an optional trader lookup by
     * NPWP in "traders", then createUser. NPWP is the one optional field; every branch ends in a
     * state assignment.
     */
    fun register(nik: String, nama: String, email: String, npwp: String, nomorHp: String, password: String) {
        if (nik.isBlank() || nama.isBlank() || email.isBlank() || nomorHp.isBlank() || password.isBlank()) {
            _authState.value = AuthState.Error("Mohon lengkapi semua data wajib yang ditandai (*)")
            return
        }

        _authState.value = AuthState.Loading

        // Validasi apakah NIK sudah terdaftar
        db.collection("users").document(nik).get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    _authState.value = AuthState.Error("NIK sudah terdaftar")
                } else {
                    // Jika NPWP diisi, validasi ke dokumen "traders" untuk sinkronisasi nama dan alamat penjual
                    if (npwp.isNotBlank()) {
                        // A missing trader document and a failed read both give an empty trader
                        // name and address, and registration still continues.
                        db.collection("traders").document(npwp).get()
                            .addOnSuccessListener { traderDoc ->
                                // Ambil nama_trader & alamat_trader jika ditemukan
                                val namaTrader = if (traderDoc.exists()) traderDoc.getString("nama_trader") ?: "" else ""
                                val alamatTrader = if (traderDoc.exists()) traderDoc.getString("alamat_trader") ?: "" else ""

                                createUser(nik, nama, email, npwp, nomorHp, password, namaTrader, alamatTrader)
                            }
                            .addOnFailureListener {
                                // Gagal baca trader, tetap bisa buat user tapi nama/alamat trader kosong
                                createUser(nik, nama, email, npwp, nomorHp, password, "", "")
                            }
                    } else {
                        // Tidak ada npwp, simpan data seperti biasa
                        createUser(nik, nama, email, npwp, nomorHp, password, "", "")
                    }
                }
            }
            .addOnFailureListener {
                // A failed NIK read stops registration before any Auth account is created.
                _authState.value = AuthState.Error("Gagal memvalidasi NIK")
            }
    }

    /**
     * The password goes only to Firebase Auth; the Firestore document stores profile fields plus a
     * creation timestamp in epoch milliseconds.
     */
    private fun createUser(
        nik: String, nama: String, email: String,
        npwp: String, nomorHp: String, password: String,
        namaTrader: String, alamatTrader: String
    ) {
        // Buat akun di Firebase Auth dengan Email dan Password
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { authTask ->
            if (authTask.isSuccessful) {
                // A successful createUserWithEmailAndPassword leaves the new account signed in, so
                // currentUser here is that account.
                val uid = auth.currentUser?.uid

                // Simpan data ke koleksi "users" di Firestore (Tanpa Password)
                val userData = hashMapOf(
                    "uid" to uid,
                    "nik" to nik,
                    "nama" to nama,
                    "email" to email,
                    "npwp" to npwp,
                    "nomorHp" to nomorHp,
                    "namaTrader" to namaTrader,
                    "alamatTrader" to alamatTrader,
                    "createdAt" to System.currentTimeMillis()
                )

                // Gunakan NIK sebagai ID Dokumen
                db.collection("users").document(nik).set(userData)
                    .addOnSuccessListener { _authState.value = AuthState.Success("Registrasi Berhasil") }
                    .addOnFailureListener { e -> _authState.value = AuthState.Error("Firestore: ${e.localizedMessage}") }
            } else {
                _authState.value = AuthState.Error("Auth: ${authTask.exception?.localizedMessage}")
            }
        }
    }

    /**
     * Returns without touching any state if nobody is signed in or the account has no email. It
     * looks the profile up by email first and then by uid. Any exception falls through to the
     * local cache.
     */
    suspend fun fetchUserProfile() {
        val firebaseUser = auth.currentUser ?: return
        val email = firebaseUser.email ?: return

        try {
            // JALUR 1: Coba ambil dari Firestore berdasarkan field 'email'
            var querySnapshot = db.collection("users")
                .whereEqualTo("email", email)
                .get()
                .await()

            // JALUR 2: Fallback ke UID jika field email di Firestore kosong/berbeda
            if (querySnapshot.isEmpty) {
                querySnapshot = db.collection("users")
                    .whereEqualTo("uid", firebaseUser.uid)
                    .get()
                    .await()
            }

            if (!querySnapshot.isEmpty) {
                // When several documents match, the first one in the query result is used.
                val doc = querySnapshot.documents[0]
                var profile = doc.toObject(UserProfile::class.java)
                if (profile != null) {
                    // A document whose nik field is blank takes its document ID as the NIK, since
                    // register uses the NIK as the ID. For example, ID "X" with nik "" gives nik =
                    // "X".
                    if (profile.nik.isBlank()) {
                        profile = profile.copy(nik = doc.id)
                    }
                    // Map Firebase UID ke objek profil
                    profile = profile.copy(uid = firebaseUser.uid)
                }

                // If toObject returns null, the profile is cleared but the mode is still set to
                // online, and nothing is cached.
                _userProfile.value = profile
                _isOfflineMode.value = false

                // Simpan cadangan ke lokal HP
                profile?.let { userProfileDao.insertOrUpdateProfile(it.toEntity()) }
            } else {
                // Berhasil terhubung ke server tapi dokumen user-nya benar-benar tidak ada di Firestore
                // Maka kita baca cadangannya saja dari HP
                val cachedProfile = userProfileDao.getProfileByUid(firebaseUser.uid)
                // With no cached row, both the profile and the mode keep their previous values.
                if (cachedProfile != null) {
                    _userProfile.value = cachedProfile.toUserProfile()
                    _isOfflineMode.value = true // Kita berada di mode darurat
                }
            }
        } catch (e: Exception) {
            // JALUR 3: Koneksi Terputus/Offline Mode (Melakukan Lookup ke Penyimpanan Lokal)
            val cachedProfile = userProfileDao.getProfileByUid(firebaseUser.uid)
            // Network errors, query failures and mapping exceptions all reach this path alike.
            if (cachedProfile != null) {
                _userProfile.value = cachedProfile.toUserProfile()
                _isOfflineMode.value = true
            }
        }
    }

    fun forgotPassword(email: String) {
        if (email.isBlank()) {
            _authState.value = AuthState.Error("Email tidak boleh kosong")
            return
        }

        _authState.value = AuthState.Loading
        // Only a blank email is checked locally; any other problem arrives as the task's
        // exception.
        auth.sendPasswordResetEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                _authState.value = AuthState.Success("Email reset password telah dikirim ke $email")
            } else {
                _authState.value = AuthState.Error(task.exception?.localizedMessage ?: "Gagal mengirim email")
            }
        }
    }

    /**
     * Needs a loaded profile. Without an NIK it returns before setting Loading. Trader data is
     * looked up again only when the NPWP is non-blank and differs from the stored one. An unknown
     * NPWP sets RequiresCustomerService and writes nothing.
     */
    fun updateAccountData(npwp: String, nomorHp: String, newPassword: String?) {
        val user = auth.currentUser
        val nik = _userProfile.value?.nik ?: return

        _authState.value = AuthState.Loading

        if (npwp.isNotBlank() && npwp != _userProfile.value?.npwp) {
            db.collection("traders").document(npwp).get()
                .addOnSuccessListener { traderDoc ->
                    if (traderDoc.exists()) {
                        // NPWP ditemukan, lanjut simpan dengan sinkronisasi nama dan alamat trader
                        val namaTrader = traderDoc.getString("nama_trader") ?: ""
                        val alamatTrader = traderDoc.getString("alamat_trader") ?: ""
                        performUpdate(nik, npwp, nomorHp, newPassword, namaTrader, alamatTrader, user)
                    } else {
                        // JIKA TIDAK ADA: Minta perwakilan Tim CS untuk menghubungi
                        _authState.value = AuthState.RequiresCustomerService
                    }
                }
                .addOnFailureListener {
                    _authState.value = AuthState.Error("Gagal memvalidasi NPWP. Cek koneksi internet.")
                }
        } else {
            // Jika NPWP tidak diubah (atau dikosongkan), lanjut simpan langsung
            val currentNamaTrader = if (npwp == _userProfile.value?.npwp) _userProfile.value?.namaTrader ?: "" else ""
            val currentAlamatTrader = if (npwp == _userProfile.value?.npwp) _userProfile.value?.alamatTrader ?: "" else ""
            performUpdate(nik, npwp, nomorHp, newPassword, currentNamaTrader, currentAlamatTrader, user)
        }
    }

    /**
     * Writes only these four fields with update, which fails if the NIK document does not exist. A
     * password change is attempted only after the profile write succeeds, which is why its error
     * message says the profile was already updated.
     */
    private fun performUpdate(nik: String, npwp: String, nomorHp: String, newPassword: String?, namaTrader: String, alamatTrader: String, user: FirebaseUser?) {
        val updates = hashMapOf<String, Any>(
            "npwp" to npwp,
            "nomorHp" to nomorHp,
            "namaTrader" to namaTrader,
            "alamatTrader" to alamatTrader
        )

        db.collection("users").document(nik).update(updates)
            .addOnSuccessListener {
                // Muat ulang profil dan cache lokalnya, agar layar lain membaca data yang baru
                viewModelScope.launch { fetchUserProfile() }
                if (!newPassword.isNullOrBlank()) {
                    user?.updatePassword(newPassword)?.addOnCompleteListener { passwordTask ->
                        if (passwordTask.isSuccessful) {
                            _authState.value = AuthState.Success("Profil dan Password berhasil diperbarui")
                        } else {
                            _authState.value = AuthState.Error("Profil terupdate, tapi gagal ganti password: ${passwordTask.exception?.localizedMessage}")
                        }
                    } ?: run { _authState.value = AuthState.Error("Profil terupdate, tapi gagal ganti password") }
                } else {
                    _authState.value = AuthState.Success("Profil berhasil diperbarui")
                }
            }
            .addOnFailureListener { e ->
                _authState.value = AuthState.Error("Gagal memperbarui profil: ${e.localizedMessage}")
            }
    }

    /**
     * Only the Firebase session and the in-memory state are reset; the local cached profile and
     * isOfflineMode keep their values.
     */
    fun logout() {
        auth.signOut()
        _userProfile.value = null
        _authState.value = AuthState.Idle
    }

    /**
     * Returns authState to Idle without touching the profile or the offline flag.
     */
    fun resetState() {
        _authState.value = AuthState.Idle
    }
}
