/*
 * Implements UserProfileDao on the RoomDatabase passed to the constructor. Writes go through an
 * insert adapter, which binds the nine profile fields to an INSERT OR REPLACE statement. Reads
 * prepare a parameterised SELECT and turn the first matching row into a UserProfileEntity. Every
 * query runs inside performSuspending, and each statement is closed after use.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class UserProfileDao_Impl(
  __db: RoomDatabase,
) : UserProfileDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserProfileEntity: EntityInsertAdapter<UserProfileEntity> =
      object : EntityInsertAdapter<UserProfileEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `user_profile` (`uid`,`nama`,`nik`,`email`,`npwp`,`noAjuList`,`nomorHp`,`namaTrader`,`alamatTrader`) VALUES (?,?,?,?,?,?,?,?,?)"

    // Positions 1 to 9 must follow the column list in createQuery. If only one side is reordered,
    // values are stored in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: UserProfileEntity) {
      statement.bindText(1, entity.uid)
      statement.bindText(2, entity.nama)
      statement.bindText(3, entity.nik)
      statement.bindText(4, entity.email)
      statement.bindText(5, entity.npwp)
      statement.bindText(6, entity.noAjuList)
      statement.bindText(7, entity.nomorHp)
      statement.bindText(8, entity.namaTrader)
      statement.bindText(9, entity.alamatTrader)
    }
  }

  init {
    this.__db = __db
  }

  /**
   * This runs as a write inside a transaction. Because of OR REPLACE, saving a profile whose uid
   * already exists overwrites that row instead of failing.
   */
  public override suspend fun insertOrUpdateProfile(profile: UserProfileEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserProfileEntity.insert(_connection, profile)
  }

  public override suspend fun getProfileByUid(uid: String): UserProfileEntity? {
    val _sql: String = "SELECT * FROM user_profile WHERE uid = ? LIMIT 1"
    // This runs as a read outside a transaction. Since uid is the primary key, at most one row can
    // match, so LIMIT 1 never drops a real result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        // Columns are found by name, so the mapping does not depend on the order of SELECT *. A
        // missing column throws before any row is read.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfNama: Int = getColumnIndexOrThrow(_stmt, "nama")
        val _columnIndexOfNik: Int = getColumnIndexOrThrow(_stmt, "nik")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfNpwp: Int = getColumnIndexOrThrow(_stmt, "npwp")
        val _columnIndexOfNoAjuList: Int = getColumnIndexOrThrow(_stmt, "noAjuList")
        val _columnIndexOfNomorHp: Int = getColumnIndexOrThrow(_stmt, "nomorHp")
        val _columnIndexOfNamaTrader: Int = getColumnIndexOrThrow(_stmt, "namaTrader")
        val _columnIndexOfAlamatTrader: Int = getColumnIndexOrThrow(_stmt, "alamatTrader")
        val _result: UserProfileEntity?
        if (_stmt.step()) {
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpNama: String
          _tmpNama = _stmt.getText(_columnIndexOfNama)
          val _tmpNik: String
          _tmpNik = _stmt.getText(_columnIndexOfNik)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpNpwp: String
          _tmpNpwp = _stmt.getText(_columnIndexOfNpwp)
          val _tmpNoAjuList: String
          _tmpNoAjuList = _stmt.getText(_columnIndexOfNoAjuList)
          val _tmpNomorHp: String
          _tmpNomorHp = _stmt.getText(_columnIndexOfNomorHp)
          val _tmpNamaTrader: String
          _tmpNamaTrader = _stmt.getText(_columnIndexOfNamaTrader)
          val _tmpAlamatTrader: String
          _tmpAlamatTrader = _stmt.getText(_columnIndexOfAlamatTrader)
          _result =
              UserProfileEntity(_tmpUid,_tmpNama,_tmpNik,_tmpEmail,_tmpNpwp,_tmpNoAjuList,_tmpNomorHp,_tmpNamaTrader,_tmpAlamatTrader)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even if a column lookup or getText throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This returns an empty list because every column is a plain String, so no type converters are
     * involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
