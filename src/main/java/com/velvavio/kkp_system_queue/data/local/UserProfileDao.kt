/*
 * Room reads and writes user_profile rows. An insert replaces any existing row that has the same
 * uid. A lookup returns that one profile, or null.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateProfile(profile: UserProfileEntity)

    @Query("SELECT * FROM user_profile WHERE uid = :uid LIMIT 1")
    suspend fun getProfileByUid(uid: String): UserProfileEntity?
}
