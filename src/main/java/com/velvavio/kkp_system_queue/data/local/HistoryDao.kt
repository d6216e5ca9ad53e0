/*
 * Declares Room access to history_cache: a batch upsert, a live per-user read and a per-user wipe.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {
    /**
     * A conflicting row overwrites the stored one instead of aborting the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(historyList: List<HistoryEntity>)

    /**
     * Results come newest first.
     */
    @Query("SELECT * FROM history_cache WHERE uid = :uid ORDER BY timestamp DESC")
    fun getAllHistory(uid: String): Flow<List<HistoryEntity>>

    @Query("DELETE FROM history_cache WHERE uid = :uid")
    suspend fun deleteHistoryByUid(uid: String)
}
