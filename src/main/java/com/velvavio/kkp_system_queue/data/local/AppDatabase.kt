/*
 * Builds the app's single encrypted Room database for drafts, the user profile and cached history.
 * getDatabase creates it once under a lock and opens it through a SQLCipher helper factory. If the
 * first open throws, it deletes the file and builds an empty replacement. All table access goes
 * through the three DAO accessors.
 */
package com.velvavio.kkp_system_queue.data.local

import android.content.Context
import android.util.Base64
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import java.security.SecureRandom

@Database(entities = [DraftEntity::class, UserProfileEntity::class, HistoryEntity::class], version = 5, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun draftDao(): DraftDao
    abstract fun userProfileDao(): UserProfileDao
    abstract fun historyDao(): HistoryDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Returns the cached instance without locking; otherwise the build runs while holding
            // the companion object's monitor, unless a thread that held it first has built one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val dbName = "kkp_queue_database"
                
                // Ensure SQLCipher lib is loaded
                try {
                    // A load failure is only logged, so the build still proceeds and any real
                    // problem shows up when the database is opened.
                    System.loadLibrary("sqlcipher")
                } catch (e: UnsatisfiedLinkError) {
                    android.util.Log.e("AppDatabase", "Failed to load sqlcipher library", e)
                }

                // Each install makes its own random key once and keeps it in its private settings.
                val prefs = context.getSharedPreferences("kkp_queue_database_key", Context.MODE_PRIVATE)
                val passphrase = Base64.decode(prefs.getString("key", null) ?: Base64.encodeToString(
                    ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP
                ).also { prefs.edit().putString("key", it).commit() }, Base64.NO_WRAP)
                val factory = SupportOpenHelperFactory(passphrase)
                
                // Schema changes drop and recreate the database
                val builder = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    dbName
                )
                    .openHelperFactory(factory)
                    .fallbackToDestructiveMigration()
                
                // Forcing writableDatabase here makes opening, decryption and the schema check
                // happen now, inside this try, rather than on the first DAO call.
                try {
                    // Try to build and open to trigger any initialization errors
                    val db = builder.build()
                    db.openHelper.writableDatabase
                    INSTANCE = db
                    db
                } catch (e: Exception) {
                    // If it fails (e.g. file is not a database or encryption mismatch), 
                    // delete the existing file and try to create a fresh one.
                    android.util.Log.e("AppDatabase", "Database encryption mismatch or corrupted. Deleting...", e)
                    // Deleting the file discards every local draft, profile and history row. The
                    // rebuilt database is not opened here, so a second failure only appears on
                    // first use.
                    context.deleteDatabase(dbName)
                    val db = builder.build()
                    INSTANCE = db
                    db
                }
            }
        }
    }
}
