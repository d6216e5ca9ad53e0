/*
 * Implements AppDatabase for Room. It supplies the SQL that creates and drops the three tables and
 * checks on open that tables on disk have exactly the expected columns. It also binds the DAO
 * implementations to this instance. Room drives the open delegate: createAllTables runs for a new
 * file, dropAllTables before a destructive rebuild, onValidateSchema decides whether an existing
 * file is accepted, and onOpen starts change tracking. The same three table names appear in the
 * CREATE statements, the validator, the invalidation tracker and clearAllTables, and they must
 * stay in step with one another and with the entity classes.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy uses synchronized initialisation by default, so each DAO is built once per database
   * instance, even if several threads ask first at the same time.
   */
  private val _draftDao: Lazy<DraftDao> = lazy {
    DraftDao_Impl(this)
  }

  private val _userProfileDao: Lazy<UserProfileDao> = lazy {
    UserProfileDao_Impl(this)
  }

  private val _historyDao: Lazy<HistoryDao> = lazy {
    HistoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 5 must equal the version in AppDatabase's @Database annotation. The first string is
    // the identity hash that createAllTables also writes into room_master_table, and Room compares
    // it with the stored hash on later opens to detect a schema change.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "14a832347919e1ecc1e5e58be337f3ea", "e24048de80ced66ed4b4a21bf96c4d7a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL with no default, so each insert must supply every field. token
        // is the primary key, which is why DraftDao's REPLACE insert overwrites a draft that has
        // the same token instead of adding a second row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `drafts` (`token` TEXT NOT NULL, `uid` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `subStatus` TEXT NOT NULL, `userNama` TEXT NOT NULL, `userUpi` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `detailsJson` TEXT NOT NULL, PRIMARY KEY(`token`))")
        // One row per uid. noAjuList is a TEXT column, matching the String that Converters
        // produces from a List<NoAjuItem>.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_profile` (`uid` TEXT NOT NULL, `nama` TEXT NOT NULL, `nik` TEXT NOT NULL, `email` TEXT NOT NULL, `npwp` TEXT NOT NULL, `noAjuList` TEXT NOT NULL, `nomorHp` TEXT NOT NULL, `namaTrader` TEXT NOT NULL, `alamatTrader` TEXT NOT NULL, PRIMARY KEY(`uid`))")
        // Repeats the draft columns and adds contact, rating, comment and queue-number fields.
        // rating and queueNo are INTEGER NOT NULL, so a missing value must be stored as some
        // number, never null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `history_cache` (`token` TEXT NOT NULL, `uid` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `subStatus` TEXT NOT NULL, `userNama` TEXT NOT NULL, `userUpi` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `nomorHp` TEXT NOT NULL, `nik` TEXT NOT NULL, `npwp` TEXT NOT NULL, `rating` INTEGER NOT NULL, `comment` TEXT NOT NULL, `queueNo` INTEGER NOT NULL, `detailsJson` TEXT NOT NULL, PRIMARY KEY(`token`))")
        // Room's bookkeeping table keeps one fixed-id row holding the identity hash. INSERT OR
        // REPLACE keeps it at one row if creation runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14a832347919e1ecc1e5e58be337f3ea')")
      }

      // Used by the destructive fallback set in AppDatabase: the three tables are dropped and
      // createAllTables rebuilds them empty. room_master_table is not dropped but is rewritten by
      // the INSERT OR REPLACE above.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `drafts`")
        connection.execSQL("DROP TABLE IF EXISTS `user_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `history_cache`")
      }

      // No seed rows are inserted, so a new or rebuilt database starts with all three tables
      // empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts invalidation tracking on every open, so Flow queries such as DraftDao.getAllDrafts
      // emit again after writes to their tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before any migration, Room's full-text-search sync triggers are removed; none of the three
      // tables here is an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, builds the expected column map and compares it with what read() finds on
      // disk. The first mismatch returns a failed result that shows both. A failed result makes
      // Room throw during opening, which reaches the catch around writableDatabase in
      // AppDatabase.getDatabase.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsDrafts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 for the key,
        // 0 otherwise), default value (none) and origin. Each must agree with the CREATE statement
        // above or validation fails.
        _columnsDrafts.put("token", TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("uid", TableInfo.Column("uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("subStatus", TableInfo.Column("subStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("userNama", TableInfo.Column("userNama", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("userUpi", TableInfo.Column("userUpi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("userEmail", TableInfo.Column("userEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrafts.put("detailsJson", TableInfo.Column("detailsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The empty sets mean the on-disk table is expected to have no foreign keys and no
        // indices.
        val _foreignKeysDrafts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDrafts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDrafts: TableInfo = TableInfo("drafts", _columnsDrafts, _foreignKeysDrafts,
            _indicesDrafts)
        val _existingDrafts: TableInfo = read(connection, "drafts")
        // For example, an older file whose drafts table lacks detailsJson has a different column
        // map, so it fails here before user_profile is even read.
        if (!_infoDrafts.equals(_existingDrafts)) {
          return ValidationResult(false, """
              |drafts(com.velvavio.kkp_system_queue.data.local.DraftEntity).
              | Expected:
              |""".trimMargin() + _infoDrafts + """
              |
              | Found:
              |""".trimMargin() + _existingDrafts)
        }
        // The same check for user_profile, whose only key column is uid.
        val _columnsUserProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserProfile.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("nama", TableInfo.Column("nama", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("nik", TableInfo.Column("nik", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("npwp", TableInfo.Column("npwp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("noAjuList", TableInfo.Column("noAjuList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("nomorHp", TableInfo.Column("nomorHp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("namaTrader", TableInfo.Column("namaTrader", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserProfile.put("alamatTrader", TableInfo.Column("alamatTrader", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserProfile: TableInfo = TableInfo("user_profile", _columnsUserProfile,
            _foreignKeysUserProfile, _indicesUserProfile)
        val _existingUserProfile: TableInfo = read(connection, "user_profile")
        if (!_infoUserProfile.equals(_existingUserProfile)) {
          return ValidationResult(false, """
              |user_profile(com.velvavio.kkp_system_queue.data.local.UserProfileEntity).
              | Expected:
              |""".trimMargin() + _infoUserProfile + """
              |
              | Found:
              |""".trimMargin() + _existingUserProfile)
        }
        // history_cache must have all sixteen columns NOT NULL, including the INTEGER rating and
        // queueNo, with token as the only key column.
        val _columnsHistoryCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHistoryCache.put("token", TableInfo.Column("token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("uid", TableInfo.Column("uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("subStatus", TableInfo.Column("subStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("userNama", TableInfo.Column("userNama", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("userUpi", TableInfo.Column("userUpi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("userEmail", TableInfo.Column("userEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("nomorHp", TableInfo.Column("nomorHp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("nik", TableInfo.Column("nik", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("npwp", TableInfo.Column("npwp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("comment", TableInfo.Column("comment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("queueNo", TableInfo.Column("queueNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistoryCache.put("detailsJson", TableInfo.Column("detailsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHistoryCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHistoryCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHistoryCache: TableInfo = TableInfo("history_cache", _columnsHistoryCache,
            _foreignKeysHistoryCache, _indicesHistoryCache)
        val _existingHistoryCache: TableInfo = read(connection, "history_cache")
        if (!_infoHistoryCache.equals(_existingHistoryCache)) {
          return ValidationResult(false, """
              |history_cache(com.velvavio.kkp_system_queue.data.local.HistoryEntity).
              | Expected:
              |""".trimMargin() + _infoHistoryCache + """
              |
              | Found:
              |""".trimMargin() + _existingHistoryCache)
        }
        // Reached only when all three tables match exactly.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Declares no shadow tables or views. Writes to the three listed tables notify observers, so a
   * table left off this list would never refresh its Flow queries.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "drafts", "user_profile",
        "history_cache")
  }

  /**
   * Empties all three tables but keeps their structure. false signals no foreign-key handling,
   * which matches the schema declaring none.
   */
  public override fun clearAllTables() {
    super.performClear(false, "drafts", "user_profile", "history_cache")
  }

  /**
   * Gathers, for each DAO, the converter classes its implementation reports needing, so Room can
   * check that they are provided.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DraftDao::class, DraftDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserProfileDao::class, UserProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HistoryDao::class, HistoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations or specs are declared, so a version change relies on the destructive
   * fallback set in AppDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the single lazily built DAO held in the fields above.
   */
  public override fun draftDao(): DraftDao = _draftDao.value

  public override fun userProfileDao(): UserProfileDao = _userProfileDao.value

  public override fun historyDao(): HistoryDao = _historyDao.value
}
