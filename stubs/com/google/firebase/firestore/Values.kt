// Stand-in for Firestore's small types (com.google.firebase.firestore.FieldValue, SetOptions,
// ServerTimestamp, FirebaseFirestoreException, EventListener, ListenerRegistration; not the real
// SDK), and the in-memory store's value rules: whole numbers are kept as Long, other numbers as
// Double, Dates and server timestamps as Timestamp, maps as nested maps, and any other object
// (a Kotlin data class) as the map of its fields.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.util.Date

/** The only value the sources use, serverTimestamp(): it is stored as the time of the write. */
class FieldValue private constructor() {
    companion object {
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

/** The only option the sources use, merge(): nested maps are merged field by field. */
class SetOptions private constructor() {
    companion object {
        fun merge(): SetOptions = SetOptions()
    }
}

/** A null Date field marked with it is stored as the time of the write. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp

class FirebaseFirestoreException internal constructor(message: String) : FirebaseException(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

internal fun encode(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Timestamp -> value
    is Double, is Float -> value.toDouble()
    is Number -> value.toLong()
    is Char, is Enum<*> -> value.toString()
    is Date -> Timestamp(value.time)
    is FieldValue -> Timestamp(System.currentTimeMillis())
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to encode(v) }
    is Iterable<*> -> value.map { encode(it) }
    is Array<*> -> value.map { encode(it) }
    else -> {
        val fields = LinkedHashMap<String, Any?>()
        var type: Class<*>? = value.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                val v = field.get(value)
                fields[field.name] = if (v == null && field.isAnnotationPresent(ServerTimestamp::class.java)) {
                    Timestamp(System.currentTimeMillis())
                } else encode(v)
            }
            type = type.superclass
        }
        fields
    }
}

@Suppress("UNCHECKED_CAST")
internal fun encodeDocument(data: Any): Map<String, Any?> = encode(data) as Map<String, Any?>

/** Marks a field that a document does not have (a stored null is a value). */
internal object Missing

/** Reads a field; a dotted path goes into nested maps. */
internal fun lookup(data: Map<String, Any?>, path: String): Any? {
    var value: Any? = data
    for (part in path.split('.')) {
        val map = value as? Map<*, *> ?: return Missing
        if (!map.containsKey(part)) return Missing
        value = map[part]
    }
    return value
}

/** A copy of data with the field at a dotted path set, nested maps copied along the way. */
@Suppress("UNCHECKED_CAST")
internal fun withField(data: Map<String, Any?>, path: List<String>, value: Any?): Map<String, Any?> =
    LinkedHashMap(data).apply {
        this[path[0]] = if (path.size == 1) value
        else withField(data[path[0]] as? Map<String, Any?> ?: emptyMap(), path.drop(1), value)
    }

@Suppress("UNCHECKED_CAST")
internal fun merged(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> =
    LinkedHashMap(old).apply {
        for ((key, value) in new) {
            val before = old[key]
            this[key] = if (before is Map<*, *> && value is Map<*, *>) {
                merged(before as Map<String, Any?>, value as Map<String, Any?>)
            } else value
        }
    }

/** Orders values of one kind; values of different kinds order by kind, as null < Boolean < number < Timestamp < String. */
internal fun compareValues(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        else -> 5
    }
    val byKind = rank(a).compareTo(rank(b))
    if (byKind != 0) return byKind
    return when (a) {
        is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is Boolean -> a.compareTo(b as Boolean)
        is Timestamp -> a.compareTo(b as Timestamp)
        is String -> a.compareTo(b as String)
        else -> if (a == b) 0 else a.hashCode().compareTo(b.hashCode())
    }
}

internal fun sameKind(a: Any?, b: Any?): Boolean =
    (a is Number && b is Number) || (a is String && b is String) || (a is Timestamp && b is Timestamp) || (a is Boolean && b is Boolean)
