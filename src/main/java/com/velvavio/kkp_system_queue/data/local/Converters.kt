/*
 * Converts a List<NoAjuItem> to and from a Gson JSON string, so Room can keep the list in one TEXT
 * column.
 */
package com.velvavio.kkp_system_queue.data.local

import androidx.room.TypeConverter
import com.velvavio.kkp_system_queue.userinterface.auth.NoAjuItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    @TypeConverter
    fun fromNoAjuItemList(value: List<NoAjuItem>): String {
        val gson = Gson()
        return gson.toJson(value)
    }

    @TypeConverter
    fun toNoAjuItemList(value: String): List<NoAjuItem> {
        val type = object : TypeToken<List<NoAjuItem>>() {}.type
        // Gson yields null for an empty string or JSON null; the elvis operator turns that into an
        // empty list.
        return Gson().fromJson(value, type) ?: emptyList()
    }
}
