/*
 * Room queries on the drafts table: a live list for each user, lookup and deletion by token, and
 * insert-or-replace.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DraftDao {
    /**
     * The Flow emits again whenever the drafts table changes, always listing this uid's drafts
     * newest timestamp first.
     */
    @Query("SELECT * FROM drafts WHERE uid = :uid ORDER BY timestamp DESC")
    fun getAllDrafts(uid: String): Flow<List<DraftEntity>>

    @Query("SELECT * FROM drafts WHERE token = :token")
    suspend fun getDraftByToken(token: String): DraftEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDraft(draft: DraftEntity)

    @Delete
    suspend fun deleteDraft(draft: DraftEntity)

    /**
     * Deletes by key alone, for callers holding only the token; an unknown token deletes nothing.
     */
    @Query("DELETE FROM drafts WHERE token = :token")
    suspend fun deleteDraftByToken(token: String)
}
