// Stand-in for Firestore's snapshots (com.google.firebase.firestore.DocumentSnapshot,
// QueryDocumentSnapshot, QuerySnapshot; not the real SDK): read-only views of the in-memory
// store at one moment. toObject maps the fields onto a class's fields by their Java names through
// Gson; a Timestamp is read as its epoch milliseconds (a Date or a Long field).
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.ToNumberPolicy
import java.util.Date

private val gson: Gson = GsonBuilder()
    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
    .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong) })
    .create()

private fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is String -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Timestamp -> JsonPrimitive(value.millis)
    // Absent and null fields are left out, so the class keeps its default value for them.
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> if (v != null) add(k.toString(), toJson(v)) } }
    is List<*> -> JsonArray().apply { value.forEach { add(toJson(it)) } }
    else -> JsonPrimitive(value.toString())
}

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val values: Map<String, Any?>?
) {
    val id: String
        get() = reference.id

    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = values as Map<String, Any>?

    fun exists(): Boolean = values != null

    fun get(field: String): Any? = values?.let { lookup(it, field) }?.takeIf { it !== Missing }

    fun getString(field: String): String? = get(field) as String?

    fun getLong(field: String): Long? = (get(field) as Number?)?.toLong()

    open fun <T> toObject(valueType: Class<T>): T? = values?.let { gson.fromJson(toJson(it), valueType) }
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, values: Map<String, Any?>) :
    DocumentSnapshot(reference, values) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

class QuerySnapshot internal constructor(private val results: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot>
        get() = results

    val isEmpty: Boolean
        get() = results.isEmpty()

    fun size(): Int = results.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = results.iterator()
}
