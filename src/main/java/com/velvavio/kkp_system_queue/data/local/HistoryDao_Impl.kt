/*
 * Implements HistoryDao on a RoomDatabase by preparing SQLite statements on connections that Room
 * supplies. Inserts go through one reusable adapter that binds each HistoryEntity field in column
 * order. Deletes and reads prepare a fresh statement on every call. Reads are wrapped in a Flow
 * tied to history_cache, so writes through insertHistory or deleteHistoryByUid make the query run
 * again.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class HistoryDao_Impl(
  __db: RoomDatabase,
) : HistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHistoryEntity: EntityInsertAdapter<HistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfHistoryEntity = object : EntityInsertAdapter<HistoryEntity>() {
      // OR REPLACE makes a row that collides with an existing key overwrite it, matching the
      // interface's REPLACE strategy; there are sixteen placeholders, one for each bound field.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `history_cache` (`token`,`uid`,`type`,`timestamp`,`status`,`subStatus`,`userNama`,`userUpi`,`userEmail`,`nomorHp`,`nik`,`npwp`,`rating`,`comment`,`queueNo`,`detailsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes are 1-based and follow the column list above, so adding a column means
      // changing both the SQL and every index after it.
      protected override fun bind(statement: SQLiteStatement, entity: HistoryEntity) {
        statement.bindText(1, entity.token)
        statement.bindText(2, entity.uid)
        statement.bindText(3, entity.type)
        statement.bindLong(4, entity.timestamp)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.subStatus)
        statement.bindText(7, entity.userNama)
        statement.bindText(8, entity.userUpi)
        statement.bindText(9, entity.userEmail)
        statement.bindText(10, entity.nomorHp)
        statement.bindText(11, entity.nik)
        statement.bindText(12, entity.npwp)
        // SQLite has no separate int type, so rating and queueNo are widened to Long here and
        // narrowed back with toInt when read.
        statement.bindLong(13, entity.rating.toLong())
        statement.bindText(14, entity.comment)
        statement.bindLong(15, entity.queueNo.toLong())
        statement.bindText(16, entity.detailsJson)
      }
    }
  }

  /**
   * The false flag marks the work as not read-only and the true flag wraps the whole list in one
   * transaction, so a failure part way leaves none of the list written.
   */
  public override suspend fun insertHistory(historyList: List<HistoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfHistoryEntity.insert(_connection, historyList)
  }

  public override fun getAllHistory(uid: String): Flow<List<HistoryEntity>> {
    val _sql: String = "SELECT * FROM history_cache WHERE uid = ? ORDER BY timestamp DESC"
    // createFlow watches history_cache: the block below runs on first collection and again
    // whenever that table changes, emitting a fresh list each time.
    return createFlow(__db, false, arrayOf("history_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      val _result: MutableList<HistoryEntity> = mutableListOf()
      try {
        _stmt.bindText(_argIndex, uid)
        // Indexes are looked up by name once, before stepping, and a missing column throws instead
        // of reading the wrong field.
        val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSubStatus: Int = getColumnIndexOrThrow(_stmt, "subStatus")
        val _columnIndexOfUserNama: Int = getColumnIndexOrThrow(_stmt, "userNama")
        val _columnIndexOfUserUpi: Int = getColumnIndexOrThrow(_stmt, "userUpi")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfNomorHp: Int = getColumnIndexOrThrow(_stmt, "nomorHp")
        val _columnIndexOfNik: Int = getColumnIndexOrThrow(_stmt, "nik")
        val _columnIndexOfNpwp: Int = getColumnIndexOrThrow(_stmt, "npwp")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfQueueNo: Int = getColumnIndexOrThrow(_stmt, "queueNo")
        val _columnIndexOfDetailsJson: Int = getColumnIndexOrThrow(_stmt, "detailsJson")
        // Each step advances one row; rows arrive newest first from ORDER BY timestamp DESC, and a
        // uid with no rows yields an empty list.
        while (_stmt.step()) {
          val _item: HistoryEntity
          val _tmpToken: String
          _tmpToken = _stmt.getText(_columnIndexOfToken)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpSubStatus: String
          _tmpSubStatus = _stmt.getText(_columnIndexOfSubStatus)
          val _tmpUserNama: String
          _tmpUserNama = _stmt.getText(_columnIndexOfUserNama)
          val _tmpUserUpi: String
          _tmpUserUpi = _stmt.getText(_columnIndexOfUserUpi)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpNomorHp: String
          _tmpNomorHp = _stmt.getText(_columnIndexOfNomorHp)
          val _tmpNik: String
          _tmpNik = _stmt.getText(_columnIndexOfNik)
          val _tmpNpwp: String
          _tmpNpwp = _stmt.getText(_columnIndexOfNpwp)
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpComment: String
          _tmpComment = _stmt.getText(_columnIndexOfComment)
          val _tmpQueueNo: Int
          _tmpQueueNo = _stmt.getLong(_columnIndexOfQueueNo).toInt()
          val _tmpDetailsJson: String
          _tmpDetailsJson = _stmt.getText(_columnIndexOfDetailsJson)
          _item = HistoryEntity(_tmpToken,_tmpUid,_tmpType,_tmpTimestamp,_tmpStatus,_tmpSubStatus,_tmpUserNama,_tmpUserUpi,_tmpUserEmail,_tmpNomorHp,_tmpNik,_tmpNpwp,_tmpRating,_tmpComment,_tmpQueueNo,_tmpDetailsJson)
          _result.add(_item)
        }
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
      _result
    }
  }

  public override suspend fun deleteHistoryByUid(uid: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM history_cache WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, uid)
      // A single step runs the DELETE; every row for the uid goes at once, and an unknown uid
      // deletes nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed because every HistoryEntity field maps directly to a text or
   * integer column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
