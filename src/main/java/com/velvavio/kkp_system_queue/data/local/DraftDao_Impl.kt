/*
 * Implements DraftDao on the RoomDatabase passed to the constructor, on the drafts table. Inserts
 * go through an INSERT OR REPLACE adapter and deletes by entity through a DELETE-by-token adapter.
 * The per-user list is a Flow tied to drafts; lookup and delete by token prepare a parameterised
 * statement, which is closed after use.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class DraftDao_Impl(
  __db: RoomDatabase,
) : DraftDao {
  private val __db: RoomDatabase

  /**
   * Set once in init and reused by every insertDraft call. Because of INSERT OR REPLACE, a row
   * that clashes on a primary key or unique column is overwritten instead of raising a constraint
   * error.
   */
  private val __insertAdapterOfDraftEntity: EntityInsertAdapter<DraftEntity>

  /**
   * Used by deleteDraft. It matches on token alone, so the other fields of the passed entity do
   * not affect which row is removed.
   */
  private val __deleteAdapterOfDraftEntity: EntityDeleteOrUpdateAdapter<DraftEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDraftEntity = object : EntityInsertAdapter<DraftEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `drafts` (`token`,`uid`,`type`,`timestamp`,`status`,`subStatus`,`userNama`,`userUpi`,`userEmail`,`detailsJson`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column list in createQuery: index 4 is timestamp, bound
      // as a Long, and the rest are text. Adding or reordering a column means changing both the
      // query and this method.
      protected override fun bind(statement: SQLiteStatement, entity: DraftEntity) {
        statement.bindText(1, entity.token)
        statement.bindText(2, entity.uid)
        statement.bindText(3, entity.type)
        statement.bindLong(4, entity.timestamp)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.subStatus)
        statement.bindText(7, entity.userNama)
        statement.bindText(8, entity.userUpi)
        statement.bindText(9, entity.userEmail)
        statement.bindText(10, entity.detailsJson)
      }
    }
    this.__deleteAdapterOfDraftEntity = object : EntityDeleteOrUpdateAdapter<DraftEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `drafts` WHERE `token` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DraftEntity) {
        statement.bindText(1, entity.token)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction. Because getAllDrafts watches the drafts
   * table, a successful insert makes that Flow emit again.
   */
  public override suspend fun insertDraft(draft: DraftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDraftEntity.insert(_connection, draft)
  }

  /**
   * Uses the same connection mode as insertDraft. The row count returned by handle is discarded,
   * so deleting a draft whose token has no row completes quietly.
   */
  public override suspend fun deleteDraft(draft: DraftEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfDraftEntity.handle(_connection, draft)
  }

  public override fun getAllDrafts(uid: String): Flow<List<DraftEntity>> {
    // Newest first: drafts with timestamps 200 and 100 come out as 200, then 100. Drafts of other
    // uids never appear.
    val _sql: String = "SELECT * FROM drafts WHERE uid = ? ORDER BY timestamp DESC"
    // createFlow re-runs this block whenever the drafts table is written, including by this DAO's
    // own inserts and deletes, and emits the fresh list. Each run prepares and closes its own
    // statement.
    return createFlow(__db, false, arrayOf("drafts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, uid)
        val _result: MutableList<DraftEntity> = mutableListOf()
        // step returns true while a row is available, so a uid with no drafts yields an empty
        // list, not null.
        while (_stmt.step()) {
          _result.add(readDraft(_stmt))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading a column throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getDraftByToken(token: String): DraftEntity? {
    val _sql: String = "SELECT * FROM drafts WHERE token = ?"
    // Read-only and without a transaction, unlike the writes above.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, token)
        // Only the first matching row is read; no match returns null.
        if (_stmt.step()) readDraft(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteDraftByToken(token: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM drafts WHERE token = ?")
    try {
      _stmt.bindText(1, token)
      // One step executes the DELETE. A token with no row deletes nothing and does not throw.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  // Columns are found by name, so the mapping does not depend on the order of SELECT *.
  private fun readDraft(_stmt: SQLiteStatement): DraftEntity = DraftEntity(
      _stmt.getText(getColumnIndexOrThrow(_stmt, "token")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "uid")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "type")),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "timestamp")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "status")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "subStatus")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "userNama")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "userUpi")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "userEmail")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "detailsJson")))

  public companion object {
    // Empty because every column is bound and read directly as text or Long, so no type converters
    // are needed.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
