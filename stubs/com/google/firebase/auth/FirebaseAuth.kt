// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth, FirebaseUser, AuthResult; not
// the real SDK): accounts live in memory for the life of the process. Results come as real
// play-services Tasks that are already complete; their listeners run on the main looper.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

class AuthResult internal constructor()

class FirebaseUser internal constructor(val uid: String, val email: String?, internal var password: String) {
    val displayName: String? = null

    fun updatePassword(password: String): Task<Void> {
        synchronized(FirebaseAuth.getInstance()) { this.password = password }
        return Tasks.forResult(null)
    }
}

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, FirebaseUser>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = accounts[email] ?: return Tasks.forException(FirebaseException("No account is registered with the email $email."))
        if (user.password != password) return Tasks.forException(FirebaseException("The password is wrong for $email."))
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    /** A new account is signed in at once. */
    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in accounts) return Tasks.forException(FirebaseException("The email $email is already used by another account."))
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), email, password)
        accounts[email] = user
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in accounts) Tasks.forResult(null)
        else Tasks.forException(FirebaseException("No account is registered with the email $email."))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance
    }
}
