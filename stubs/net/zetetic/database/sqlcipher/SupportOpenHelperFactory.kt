// Stand-in for SQLCipher's net.zetetic.database.sqlcipher.SupportOpenHelperFactory (not the real
// library, whose native code cannot load in the JVM that Robolectric runs): it hands every open on
// to androidx.sqlite's FrameworkSQLiteOpenHelperFactory, so the passphrase is ignored and the local
// database is NOT encrypted.
package net.zetetic.database.sqlcipher

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

@Suppress("UNUSED_PARAMETER")
class SupportOpenHelperFactory(passphrase: ByteArray) :
    SupportSQLiteOpenHelper.Factory by FrameworkSQLiteOpenHelperFactory()
